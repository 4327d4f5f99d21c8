/*
 * Read by ScrollLinearLayoutManager each time it builds a SmoothScroller.
 */
package cn.alvarel.alvarel2s.widget.smoothscroll;

/**
 * 平滑滚动结束时目标项停靠的位置：开头、末尾、居中、刚好可见
 */
public enum SnapType {
    START, END, CENTER, VISIBLE
}
