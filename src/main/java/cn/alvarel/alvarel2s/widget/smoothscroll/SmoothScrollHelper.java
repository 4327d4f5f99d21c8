/*
 * The entry point for scrolling a list to a row; the scrolling itself is left to the list's layout
 * manager.
 */
package cn.alvarel.alvarel2s.widget.smoothscroll;

import android.support.v7.widget.RecyclerView;

/**
 * 列表平滑滚动到某项；没有布局管理器、没有数据或位置越界时不动
 */
public class SmoothScrollHelper {

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        // An empty adapter rejects every position: with 0 items, position 0 already fails the
        // check against the item count.
        if (recyclerView.getLayoutManager() == null || recyclerView.getAdapter() == null
                || position < 0 || position >= recyclerView.getAdapter().getItemCount()) {
            return;
        }
        recyclerView.smoothScrollToPosition(position);
    }
}
