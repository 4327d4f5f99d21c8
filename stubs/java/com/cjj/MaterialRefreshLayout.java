// stubs/: 下拉刷新控件 com.cjj.MaterialRefreshLayout 的简单替代：只有项目用到的成员。
// 内容已在顶部时向下拖动超过 64dp 后松手即开始刷新（回调 onRefresh），finishRefresh 结束刷新
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private float pulled;
    private final int touchSlop;
    private final float threshold;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        setContentOffset(0);
    }

    private boolean canContentScrollUp() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content != null && content.canScrollVertically(-1);
    }

    private void setContentOffset(float offset) {
        if (getChildCount() > 0) getChildAt(0).setTranslationY(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return !refreshing && ev.getY() - downY > touchSlop && !canContentScrollUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pulled = refreshing || canContentScrollUp() ? 0 : Math.max(0, ev.getY() - downY);
                setContentOffset(Math.min(pulled / 2, threshold));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && pulled >= threshold && listener != null) {
                    refreshing = true;
                    // While refreshing, this stub only keeps the first child shifted down by half
                    // the threshold and draws no indicator, unlike the library, which shows a
                    // circular progress view in its header until finishRefresh.
                    setContentOffset(threshold / 2);
                    listener.onRefresh(this);
                } else if (!refreshing) {
                    setContentOffset(0);
                }
                pulled = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
