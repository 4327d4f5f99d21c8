/*
 * A RecyclerView holder that only wraps a row view. The constructor is private, so rows are always
 * made through create.
 */
package cn.alvarel.alvarel2s.widget.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 加载更多列表的 ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private BaseViewHolder(View itemView) {
        super(itemView);
    }

    public static BaseViewHolder create(View itemView) {
        return new BaseViewHolder(itemView);
    }

    public View getItemView() {
        return itemView;
    }
}
