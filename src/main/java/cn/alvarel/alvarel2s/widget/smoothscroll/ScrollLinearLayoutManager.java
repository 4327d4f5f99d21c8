/*
 * A linear layout manager whose smooth scrolls always go through a SmoothScroller built with the
 * stored snap type. The snap type set here decides where the target row comes to rest when a
 * scroll ends.
 */
package cn.alvarel.alvarel2s.widget.smoothscroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 平滑滚动到某项时用 SmoothScroller，按 snapType 停靠
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Defaults to VISIBLE. A change only affects scrolls started afterwards, because each scroll
     * builds a new scroller from the value current at that moment.
     */
    private SnapType snapType = SnapType.VISIBLE;

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapType(SnapType snapType) {
        this.snapType = snapType;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        SmoothScroller scroller = new SmoothScroller.Builder()
                .setTargetPosition(position)
                .setSnapType(snapType)
                .build(recyclerView.getContext());
        startSmoothScroll(scroller);
    }
}
