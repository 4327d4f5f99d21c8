/*
 * Lets subclasses give each position a layout id and bind it, mapping BaseSmoothAdapter's item
 * type and bind hooks onto getLayoutId and bindView.
 */
package cn.alvarel.alvarel2s.adapter;

import cn.alvarel.alvarel2s.widget.smoothscroll.BaseSmoothAdapter;

/**
 * 多布局列表：getLayoutId 按位置返回布局 id，bindView 绑定数据
 */
public abstract class BaseAdapter extends BaseSmoothAdapter {

    public abstract void bindView(BaseViewHolder holder, int position);

    public abstract int getLayoutId(int position);

    /** 不显示加载更多 */
    public boolean isLoadMoreEnabled() {
        return false;
    }

    /** 各位置可用不同布局 */
    public boolean isMultiType() {
        return true;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    protected int getItemType(int position) {
        // The item type is the layout id. When isMultiType is false, every position asks
        // getLayoutId(0), so all rows share one layout.
        return getLayoutId(isMultiType() ? position : 0);
    }
}
