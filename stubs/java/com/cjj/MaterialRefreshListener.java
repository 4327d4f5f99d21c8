// stubs/: 下拉刷新控件 com.cjj.MaterialRefreshLayout 的刷新回调的替代：只有项目用到的 onRefresh
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
