/*
 * FrameLayout that switches between its own content children and three built-in views for loading,
 * empty and error. The built-in views are added in the constructor, before inflated children.
 * setViewState walks all children and shows only the built-in view for the state, or, for
 * VIEW_STATE_CONTENT, every other child.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 多状态布局：布局中的子 View 是内容，另有加载中、空、出错三种状态视图，同一时间只显示一种
 */
public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_LOADING = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_ERROR = 3;

    private final ProgressBar loadingView;
    private final TextView emptyView;
    private final TextView errorView;
    private int viewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        emptyView = stateText(context, "暂无数据");
        errorView = stateText(context, "加载失败");
        // Only the spinner is centred at wrap size; the two text views get FrameLayout's default
        // full-size params and centre their text.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(emptyView);
        addView(errorView);
        // Hides the three built-in views; children inflated afterwards keep their own visibility,
        // so content shows by default.
        setViewState(VIEW_STATE_CONTENT);
    }

    private static TextView stateText(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    public int getViewState() {
        return viewState;
    }

    /** 出错时显示的文字 */
    public void setErrorText(String text) {
        errorView.setText(text);
    }

    public void setViewState(int state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean show;
            if (child == loadingView) show = state == VIEW_STATE_LOADING;
            else if (child == emptyView) show = state == VIEW_STATE_EMPTY;
            else if (child == errorView) show = state == VIEW_STATE_ERROR;
            else show = state == VIEW_STATE_CONTENT;
            child.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
