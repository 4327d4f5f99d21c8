/*
 * Wraps a list row view and caches child lookups by id, so each found view is searched for only
 * once per holder.
 */
package cn.alvarel.alvarel2s.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 通用 ViewHolder，缓存查找过的子 View
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public View getView(int viewId) {
        // A missing id stores null, which reads back as a miss, so it is searched again on every
        // call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
