/*
 * setUserVisibleHint and onActivityCreated both route into lazyLoad, whichever of them runs once a
 * view exists. The lazyLoaded flag limits initLazyData to a single call, while onFragmentVisible
 * and onFragmentHidden fire on every later hint change.
 */
package cn.alvarel.alvarel2s;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.alvarel.alvarel2s.widget.LoadingDialog;

/**
 * 懒加载的 Fragment 基类：第一次对用户可见时调用 initLazyData，可见性变化时调用 onFragmentVisible / onFragmentHidden；
 * 提供加载框
 */
public abstract class BaseLazyFragment extends Fragment {
    private boolean lazyLoaded;

    protected abstract void initLazyData();

    protected void onFragmentVisible() {
    }

    protected void onFragmentHidden() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hint may already have been set to true before the view existed, when
        // setUserVisibleHint returned early; this catches that first load.
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With no view, neither lazy loading nor the visibility callbacks run; onActivityCreated
        // picks up the pending load later.
        if (getView() == null) {
            return;
        }
        if (isVisibleToUser) {
            lazyLoad();
            onFragmentVisible();
        } else {
            onFragmentHidden();
        }
    }

    private void lazyLoad() {
        if (!lazyLoaded) {
            lazyLoaded = true;
            initLazyData();
        }
    }

    public void showLoading() {
        new LoadingDialog(getActivity()).show();
    }

    public void showLoading(String message) {
        LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.getDialog().setTitle(message);
        dialog.show();
    }

    /** 关闭本界面的加载框 */
    public void dismissLoading() {
        LoadingDialog.dismissAll(getActivity());
    }
}
