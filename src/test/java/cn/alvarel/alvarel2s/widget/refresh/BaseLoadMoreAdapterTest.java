/*
 * Exercises BaseLoadMoreAdapter through a subclass whose content is count text rows. The first
 * test reads item counts and view types with no RecyclerView attached. The second attaches the
 * adapter to a RecyclerView in a Robolectric activity. It scrolls the footer in and out of view,
 * idling the main looper after each move, and counts onLoadMore calls. It expects one call per
 * footer showing until finishLoadMore, none after markNoMoreData, and none with load more off.
 */
package cn.alvarel.alvarel2s.widget.refresh;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseLoadMoreAdapterTest {
    /**
     * View types the adapter is expected to return for its empty, error, loading and footer rows,
     * compared as plain ints.
     */
    private static final int EMPTY = 551, ERROR = 549, LOADING = 550, FOOTER = 552;
    private static final int ROW = android.R.layout.simple_list_item_1;

    private static class Adapter extends BaseLoadMoreAdapter {
        /**
         * Content row count. Tests set it directly and call notifyDataSetChanged once a list is
         * attached.
         */
        int count;
        int loads;

        @Override
        public void bindContentItem(BaseViewHolder holder, int position) {
            ((TextView) holder.getItemView()).setText("第" + position + "行");
        }

        @Override
        public int getContentItemType(int position) {
            return ROW;
        }

        @Override
        public boolean isItemClickable() {
            return false;
        }

        @Override
        public int getContentCount() {
            return count;
        }
    }

    @Test
    public void viewTypesAndCounts() {
        Adapter a = new Adapter();
        // 无内容时只有一行状态视图：加载中优先于出错，出错优先于空；与是否加载更多无关
        assertEquals(1, a.getItemCount());
        assertEquals(EMPTY, a.getItemViewType(0));
        a.setShowError(true);
        assertEquals(ERROR, a.getItemViewType(0));
        a.setLoading(true);
        assertEquals(LOADING, a.getItemViewType(0));
        a.setLoadMoreEnabled(false);
        assertEquals(1, a.getItemCount());
        // 有内容：内容行，开启加载更多时末尾多一行页脚
        a.count = 3;
        // Load more is still off from the step above, so there are three content rows and no
        // footer. Enabling it adds the footer at index 3.
        assertEquals(3, a.getItemCount());
        a.setLoadMoreEnabled(true);
        assertEquals(4, a.getItemCount());
        assertEquals(ROW, a.getItemViewType(2));
        assertEquals(FOOTER, a.getItemViewType(3));
        // 有过内容后加载中、出错已清除，内容再为空时是空视图
        a.count = 0;
        assertEquals(EMPTY, a.getItemViewType(0));
    }

    private static void idle() {
        // Runs queued main-looper work so that layout and binding finish before each assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String footer(RecyclerView list, Adapter a) {
        // The footer is the last adapter position. findViewHolderForAdapterPosition gives null
        // when that row is not laid out, so callers scroll to it first.
        return ((TextView) list.findViewHolderForAdapterPosition(a.getItemCount() - 1).itemView
                .findViewById(R.id.footview_tv)).getText().toString();
    }

    @Test
    public void loadMoreFiresOnceWhenTheFooterShowsUntilFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final Adapter a = new Adapter();
        a.setLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                a.loads++;
            }
        });
        list.setAdapter(a);
        activity.setContentView(list);
        idle();
        assertEquals("只有状态视图时不加载更多", 0, a.loads);

        a.count = 30;
        a.notifyDataSetChanged();
        idle();
        assertEquals("页脚不可见", 0, a.loads);
        // Laying out the footer is expected to call onLoadMore once and show the loading text.
        list.scrollToPosition(30);
        idle();
        assertEquals(1, a.loads);
        assertEquals("加载中...", footer(list, a));
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(30);
        idle();
        assertEquals("未结束加载前不再触发", 1, a.loads);

        // finishLoadMore re-arms the trigger, so the next time the footer is laid out, loads
        // becomes 2.
        a.finishLoadMore();
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(30);
        idle();
        assertEquals(2, a.loads);
        a.markNoMoreData();
        idle();
        assertEquals("已无更多数据", footer(list, a));
        a.finishLoadMore();
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(30);
        idle();
        assertEquals("已无更多数据时不再触发", 2, a.loads);

        // With load more off there is no footer, so position 29 is the last row and reaching it
        // must not load.
        a.setNoMoreData(false);
        a.setLoadMoreEnabled(false);
        a.notifyDataSetChanged();
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(29);
        idle();
        assertEquals("关闭加载更多后滚到最后一行不触发", 2, a.loads);
    }
}
