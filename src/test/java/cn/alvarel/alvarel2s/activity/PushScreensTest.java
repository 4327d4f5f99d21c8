/*
 * Tests screens that are opened from push messages: an announcement with paged replies, an
 * activity detail with tabs, and a refreshable web page. Lists are read by flattening each row's
 * TextViews into one string. Pull-to-refresh is simulated with synthetic touch events, and the
 * server log confirms how many page requests were made.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushScreensTest extends ServerTestBase {

    private RecyclerView openNotice(int id) {
        // Opens the announcement detail for the given notice id and returns its reply list.
        Intent intent = new Intent(app, AnnouncementDetailActivity_.class).putExtra("noticep_id", id).putExtra("function_id", 1);
        return Robolectric.buildActivity(AnnouncementDetailActivity_.class, intent).setup().get()
                .findViewById(R.id.announcementDetail_RecycleView);
    }

    /** 列表某一行显示的文字 */
    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Positions that are not laid out have no holder and read as "", so waitFor keeps polling
        // instead of failing.
        return holder == null ? "" : text(holder.itemView).trim();
    }

    private static String text(View view) {
        // A space follows every text, so a row with "A" and "B" reads "A B " before trim.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** 手指在控件上从上往下拖 */
    private static void pullDown(View view) {
        // Every event shares one timestamp. The finger goes down at y=50, moves in 40 px steps
        // through y=70, 110, ... 450 (ten moves), then lifts at 450, a 400 px downward drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 450; y += 40)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    @Test
    public void announcementShowsNoticeAndRepliesAndLoadsMoreAtTheEnd() throws Exception {
        loginAs("student");
        final RecyclerView list = openNotice(501);
        waitFor(() -> row(list, 1).startsWith("李华"));
        assertTrue(row(list, 0).startsWith("期中考试安排"));
        assertTrue(row(list, 0).contains("王老师"));
        // 12 items: the notice, 10 replies and the footer row.
        assertEquals("通知、10 条回复和页脚", 12, list.getAdapter().getItemCount());
        // 第 2 页失败（登录过期）后，再滚到末尾会再请求
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("token", "expired");
        list.scrollToPosition(11);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        loginAs("student");
        list.scrollToPosition(0);
        waitFor(() -> row(list, 0).startsWith("期中考试安排"));
        list.scrollToPosition(11);
        // After logging in again, scrolling back to the end retries page 2, which adds two
        // replies: 1 + 12 + 1 = 14.
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        list.scrollToPosition(13);
        waitFor(() -> row(list, 13).equals("已无更多数据"));
        assertTrue(row(list, 12).startsWith("许诺"));
        // Two page-2 requests (the failed one and its retry), and no page 3 because the footer
        // reports no more data.
        assertEquals(2, server.log.stream().filter(l -> l.startsWith("notice/reply_list") && l.contains("page=2")).count());
        assertEquals(0, server.log.stream().filter(l -> l.contains("page=3")).count());
    }

    @Test
    public void announcementShowsEmptyAndErrorRowsAndReloadsOnPull() throws Exception {
        loginAs("student");
        final RecyclerView missing = openNotice(999);
        // An id that is not in the data gives a single empty-state row.
        waitFor(() -> row(missing, 0).equals("暂无数据"));

        final RecyclerView otherClass = openNotice(503);
        // A notice for another class gives an error row plus a toast.
        waitFor(() -> row(otherClass, 0).equals("加载失败，下拉重试"));
        assertEquals("无权查看该通知", ShadowToast.getTextOfLatestToast());
        // 通知改为发给本班后下拉刷新
        JsonArray classes = server.data.getAsJsonArray("notices").get(2).getAsJsonObject().getAsJsonArray("class_ids");
        // Adding class "11" to the notice lets the same list reload it successfully on the next
        // pull.
        classes.add("11");
        // The drag goes to the list's parent, which handles the pull gesture.
        pullDown((View) otherClass.getParent());
        waitFor(() -> row(otherClass, 1).equals("已无更多数据"));
        assertTrue(row(otherClass, 0).startsWith("二班家长会"));
    }

    @Test
    public void activityDetailShowsItsTabsAndPages() throws Exception {
        loginAs("student");
        Intent intent = new Intent(app, ActiveMainActivity_.class).putExtra("activity_id", 601).putExtra("type_name", "读书节")
                .putExtra("class_id", "11").putExtra("comment_index_id", 72);
        ActiveMainActivity_ activity = Robolectric.buildActivity(ActiveMainActivity_.class, intent).setup().get();
        final MultiStateView state = activity.findViewById(R.id.multiStateView);
        waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_CONTENT);
        assertEquals("读书节", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabStrip)).getChildAt(0);
        assertEquals("活动详情", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("评论(2)", ((TextView) tabs.getChildAt(1)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("推送指向评论时打开评论页", 1, pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("春季读书分享会", ((TextView) activity.findViewById(R.id.active_title)).getText().toString());

        // The same intent is reused. Class "12" leads to the error state, and an unknown activity
        // id 699 leads to the empty state.
        intent.putExtra("class_id", "12");
        final MultiStateView denied = Robolectric.buildActivity(ActiveMainActivity_.class, intent).setup().get()
                .findViewById(R.id.multiStateView);
        waitFor(() -> denied.getViewState() == MultiStateView.VIEW_STATE_ERROR);
        intent.putExtra("class_id", "11").putExtra("activity_id", 699);
        final MultiStateView gone = Robolectric.buildActivity(ActiveMainActivity_.class, intent).setup().get()
                .findViewById(R.id.multiStateView);
        waitFor(() -> gone.getViewState() == MultiStateView.VIEW_STATE_EMPTY);
    }

    @Test
    public void webPageLoadsItsUrlAndReloadsOnPull() {
        String url = "http://s.school.example/page/a.html";
        RefreshWebActivity_ activity = Robolectric.buildActivity(RefreshWebActivity_.class,
                new Intent(app, RefreshWebActivity_.class).putExtra("url", url)).setup().get();
        WebView web = activity.findViewById(R.id.refresh_webview);
        // Robolectric's WebView only records the loaded URL; nothing is fetched.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // One pull on the refresh layout triggers exactly one reload.
        pullDown(activity.findViewById(R.id.refresh_layout));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
