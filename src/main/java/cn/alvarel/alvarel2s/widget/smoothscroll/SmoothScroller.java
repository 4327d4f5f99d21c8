/*
 * Extends LinearSmoothScroller so that scrolling a RecyclerView to a target position snaps the
 * target to the start, end or center, or just brings it into view. Start and end offsets are
 * applied, and clamping keeps the list from being pulled past its first or last item. On the first
 * seek step it estimates the distance from the average size of the attached children. Beyond 10000
 * pixels it fixes a speed that covers that distance in longDuration, which
 * calculateTimeForScrolling then uses. When the target is laid out, onTargetFound computes the
 * final move through calculateDtToFit and the clamps, and runs it over duration with the
 * interpolator.
 */
package cn.alvarel.alvarel2s.widget.smoothscroll;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 自定义 平滑滚动辅助类
 */
public class SmoothScroller extends LinearSmoothScroller {

    /**
     * Shared marker for no custom speed. calculateTimeForScrolling compares against it by
     * reference, so its zero fields are never divided by.
     */
    private static final ScrollSpeed defaultSpeed = new ScrollSpeed(0, 0);
    private ScrollVectorProvider vectorProvider;
    /**
     * Null until the first seek step, then computed once and kept for the rest of this scroller's
     * run.
     */
    private ScrollSpeed currentSpeed;
    private SnapType snapType = SnapType.VISIBLE;
    private Interpolator interpolator = new DecelerateInterpolator();

    // 滚动时间
    private int duration = 600;
    // 滚动很长时间(当距离超过一定距离时)
    private int longDuration = 500;
    /**
     * Pixels kept between the box start and the view for START and VISIBLE; endOffset does the
     * same at the end for END and VISIBLE.
     */
    private int startOffset;
    private int endOffset;

    public SmoothScroller(Context context) {
        super(context);
    }

    public void setSnapType(SnapType snapType) {
        this.snapType = snapType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setVectorProvider(ScrollVectorProvider vectorProvider) {
        this.vectorProvider = vectorProvider;
    }

    public void setLongDuration(int longDuration) {
        this.longDuration = longDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        // Both calls go through calculateDtToFit and the clamps below. The result is negated
        // because dx is how far the view must move, while update takes the scroll amount. A fixed
        // duration replaces the library's distance-based deceleration time.
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        action.update(-dx, -dy, duration, interpolator);
    }

    @Override
    protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, Action action) {
        if (currentSpeed == null) {
            // Runs only on the first step, while the distance to the target is still largest.
            computeCurrentSpeed();
        }
        super.onSeekTargetStep(dx, dy, state, action);
    }

    private void computeCurrentSpeed() {

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Needs attached children and a scrollable axis; otherwise the default speed is used.
        if (layoutManager != null && layoutManager.getChildCount() > 0
                && layoutManager.getItemCount() > 0
                && (layoutManager.canScrollHorizontally() || layoutManager.canScrollVertically())
        ) {

            int w = 0, h = 0;
            int firstPos = layoutManager.getPosition(layoutManager.getChildAt(0));
            int count = layoutManager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = layoutManager.getChildAt(i);
                w += view.getWidth();
                h += view.getHeight();
            }
            int xDistance = 0;
            int yDistance = 0;
            if (layoutManager.canScrollHorizontally()) {
                // Average child size times the number of positions between the first visible item
                // and the target; e.g. average height 200, first 0, target 100 gives 20000.
                xDistance = Math.abs((w / count) * (firstPos - getTargetPosition()));
            }
            if (layoutManager.canScrollVertically()) {
                yDistance = Math.abs((h / count) * (firstPos - getTargetPosition()));
            }
            // Combines both axes as a straight-line distance. Above 10000 pixels, e.g. 20000, the
            // speed becomes 20000 pixels over longDuration.
            int distance = (int) Math.sqrt(((double) xDistance * xDistance) + ((double) yDistance * yDistance));
            if (distance > 10000) {
                currentSpeed = new ScrollSpeed(distance, longDuration);
            }
        }
        if (currentSpeed == null) {
            currentSpeed = defaultSpeed;
        }
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // snapType replaces the snapPreference the library passes in.
        switch (snapType) {
            case START:
                // Aligns the view start to the box start plus startOffset; e.g. box start 0, view
                // start 300, offset 20 gives -280, leaving the view at 20.
                return boxStart - viewStart + startOffset;
            case END:
                return boxEnd - viewEnd - endOffset;
            case CENTER:
                // Centers the view: box 0 to 1000 and view 300 to 500 give 800 / 2 - 300 = 100, so
                // the view ends at 400 to 600.
                return (boxEnd - boxStart - (viewEnd - viewStart)) / 2 - viewStart + boxStart;
            case VISIBLE:
                // Moves only if the view starts before the padded start or ends after the padded
                // end; a view already inside gets 0.
                final int dtStart = boxStart - viewStart + startOffset;
                if (dtStart > 0) {
                    return dtStart;
                } else {
                    final int dtEnd = boxEnd - viewEnd - endOffset;
                    if (dtEnd < 0) {
                        return dtEnd;
                    }
                }
                return 0;
        }
        // Any snap type not listed falls back to the library's preference-based fit.
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
    }

    @Override
    public int calculateDxToMakeVisible(View view, int snapPreference) {
        // super calls the calculateDtToFit above, so this already reflects snapType. START pulls
        // content backward and is clamped at the end, END is clamped at the start, CENTER is
        // clamped by sign, and VISIBLE is left unclamped.
        int dx = super.calculateDxToMakeVisible(view, snapPreference);
        if (dx != 0) {
            switch (snapType) {
                case START:
                    dx = clampHorizontalToEnd(dx);
                    break;
                case END:
                    dx = clampHorizontalToStart(dx);
                    break;
                case CENTER:
                    if (dx > 0) {
                        dx = clampHorizontalToStart(dx);
                    } else {
                        dx = clampHorizontalToEnd(dx);
                    }
                    break;
                default:
                    break;
            }
        }
        return dx;
    }

    @Override
    public int calculateDyToMakeVisible(View view, int snapPreference) {
        // Same clamping as calculateDxToMakeVisible, on the vertical axis.
        int dy = super.calculateDyToMakeVisible(view, snapPreference);
        if (dy != 0) {
            switch (snapType) {
                case START:
                    dy = clampVerticalToEnd(dy);
                    break;
                case END:
                    dy = clampVerticalToStart(dy);
                    break;
                case CENTER:
                    if (dy > 0) {
                        dy = clampVerticalToStart(dy);
                    } else {
                        dy = clampVerticalToEnd(dy);
                    }
                    break;
                default:
                    break;
            }
        }
        return dy;
    }

    private int clampHorizontalToEnd(int dx) {

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // A layout manager that cannot scroll this axis gets no movement on it.
        if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
            return 0;
        }

        int lastChildIndex = layoutManager.getChildCount() - 1;
        View lastChild = layoutManager.getChildAt(lastChildIndex);
        int lastPosition = layoutManager.getPosition(lastChild);
        // Clamps only when the adapter's last item is attached; otherwise dx passes through
        // unchanged.
        if (lastPosition == layoutManager.getItemCount() - 1) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
            int box = layoutManager.getWidth() - layoutManager.getPaddingRight();
            int right = layoutManager.getDecoratedRight(lastChild);
            // Take into account the margin parameter
            int dxToEnd = box - (right + params.rightMargin);
            // dxToEnd is how far content can still move before the last item's edge meets the
            // padded end. With box 1000 and right edge 1100 it is -100, so a dx of -280 becomes
            // -100.
            if (dx < dxToEnd) {
                dx = dxToEnd;
            }
        }
        return dx;
    }

    private int clampHorizontalToStart(int dx) {

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
            return 0;
        }

        View firstChild = layoutManager.getChildAt(0);
        int firstChildPosition = layoutManager.getPosition(firstChild);
        // Clamps only when position 0 is attached. With left -50, no margin and no padding,
        // dxToStart is 50, so a dx of 200 becomes 50.
        if (firstChildPosition == 0) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
            int left = layoutManager.getDecoratedLeft(firstChild);
            int dxToStart = -(left - params.leftMargin) + layoutManager.getPaddingLeft();
            if (dx > dxToStart) {
                dx = dxToStart;
            }
        }

        return dx;
    }

    private int clampVerticalToEnd(int dy) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || !layoutManager.canScrollVertically()) {
            return 0;
        }

        int lastChildIndex = layoutManager.getChildCount() - 1;
        View lastChild = layoutManager.getChildAt(lastChildIndex);
        int lastPosition = layoutManager.getPosition(lastChild);
        // Vertical counterpart of clampHorizontalToEnd, using the bottom edge, bottom padding and
        // bottom margin.
        if (lastPosition == layoutManager.getItemCount() - 1) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
            int box = layoutManager.getHeight() - layoutManager.getPaddingBottom();
            int bottom = layoutManager.getDecoratedBottom(lastChild);
            int dyToEnd = box - (bottom + params.bottomMargin);
            if (dy < dyToEnd) {
                dy = dyToEnd;
            }
        }
        return dy;
    }

    private int clampVerticalToStart(int dy) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || !layoutManager.canScrollVertically()) {
            return 0;
        }

        View firstChild = layoutManager.getChildAt(0);
        int firstChildPosition = layoutManager.getPosition(firstChild);
        // Vertical counterpart of clampHorizontalToStart, using the top edge, top padding and top
        // margin.
        if (firstChildPosition == 0) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
            int top = layoutManager.getDecoratedTop(firstChild);
            int dyToStart = -(top - params.topMargin) + layoutManager.getPaddingTop();
            if (dy > dyToStart) {
                dy = dyToStart;
            }
        }
        return dy;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (vectorProvider != null) {
            // The provider decides the direction the scroller moves while the target is not yet
            // laid out.
            return vectorProvider.getScrollVector(targetPosition);
        }
        // With no provider the layout manager gives the direction, as the library does.
        return super.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        if (currentSpeed != null && currentSpeed != defaultSpeed) {
            // The fields are floats, so the ratio keeps its fraction; e.g. dx 10000 at speed 20000
            // over 500 gives 250 ms. A result of 0 for small dx falls back to the library's
            // timing.
            final int time = (int) ((dx / currentSpeed.distance) * currentSpeed.duration);
            if (time > 0) {
                return time;
            }
        }
        return super.calculateTimeForScrolling(dx);
    }

    private static class ScrollSpeed {
        public final float duration;
        public final float distance;

        private ScrollSpeed(float distance, float duration) {
            this.distance = distance;
            this.duration = duration;
        }
    }

    /**
     * Supplies the direction toward a target position in place of the layout manager's own vector.
     */
    public interface ScrollVectorProvider {
        PointF getScrollVector(int targetPosition);
    }

    public static class Builder {
        private int targetPosition;
        private ScrollVectorProvider vectorProvider;
        private SnapType snapType;
        /**
         * -1 here, and null in the reference fields, mean unset, so build keeps the scroller's own
         * defaults.
         */
        private int duration = -1;
        private Interpolator interpolator;
        private int longDuration = -1;
        private int startOffset;
        private int endOffset;

        public Builder setSnapType(SnapType snapType) {
            this.snapType = snapType;
            return this;
        }

        public Builder setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
            return this;
        }

        public Builder setVectorProvider(ScrollVectorProvider vectorProvider) {
            this.vectorProvider = vectorProvider;
            return this;
        }

        public SmoothScroller build(Context context) {
            SmoothScroller smoothScroller = new SmoothScroller(context);
            // Defaults to 0 when setTargetPosition was never called.
            smoothScroller.setTargetPosition(targetPosition);
            if (vectorProvider != null) {
                smoothScroller.setVectorProvider(vectorProvider);
            }
            if (snapType != null) {
                smoothScroller.setSnapType(snapType);
            }
            if (duration >= 0) {
                smoothScroller.setDuration(duration);
            }
            if (interpolator != null) {
                smoothScroller.setInterpolator(interpolator);
            }
            if (longDuration >= 0) {
                smoothScroller.setLongDuration(longDuration);
            }
            // Offsets are always copied, as 0 when unset.
            smoothScroller.setStartOffset(startOffset);
            smoothScroller.setEndOffset(endOffset);
            return smoothScroller;
        }

    }

}
