/*
 * Base for lists where every row uses one layout: the item type is always layoutResId, and the
 * count follows the list held by reference.
 */
package cn.alvarel.alvarel2s.adapter;

import java.util.List;

import cn.alvarel.alvarel2s.widget.smoothscroll.BaseSmoothAdapter;

/**
 * 单一布局的列表
 */
public abstract class NormalAdapter<T> extends BaseSmoothAdapter {
    private final List<T> data;
    private final int layoutResId;

    public NormalAdapter(List<T> data, int layoutResId) {
        this.data = data;
        this.layoutResId = layoutResId;
    }

    @Override
    protected int getItemType(int position) {
        return layoutResId;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return data == null ? 0 : data.size();
    }
}
