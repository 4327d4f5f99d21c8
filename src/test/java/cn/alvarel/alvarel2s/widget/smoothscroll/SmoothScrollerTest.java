/*
 * Tests SmoothScroller's distance math and its seek step. dt asks calculateDtToFit how far to move
 * a view so it fits the box 100..1100 under a given snap type, with start offset 10 and end offset
 * 20. The second test lays out a 1000-row list in a Robolectric activity and starts the scroller
 * toward row 600. It then calls onSeekTargetStep by hand to read the Action it fills.
 */
package cn.alvarel.alvarel2s.widget.smoothscroll;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmoothScrollerTest {

    /** 框 100..1100，开头偏移 10，末尾偏移 20 */
    private static int dt(SnapType type, int viewStart, int viewEnd) {
        SmoothScroller scroller = new SmoothScroller(RuntimeEnvironment.getApplication());
        scroller.setSnapType(type);
        scroller.setStartOffset(10);
        scroller.setEndOffset(20);
        return scroller.calculateDtToFit(viewStart, viewEnd, 100, 1100, 0);
    }

    @Test
    public void dtToFitFollowsSnapType() {
        // START puts the view start at the box start plus the offset: 100 + 10 - 200 = -90.
        assertEquals(-90, dt(SnapType.START, 200, 400));
        // END puts the view end at the box end minus the offset: 1100 - 20 - 400 = 680.
        assertEquals(680, dt(SnapType.END, 200, 400));
        // 居中不计偏移：200..400 移到 500..700
        assertEquals(300, dt(SnapType.CENTER, 200, 400));
        // 刚好可见：已在框内不动，越过开头对齐开头，越过末尾对齐末尾
        assertEquals(0, dt(SnapType.VISIBLE, 200, 400));
        // The view starts at 95, before the box start, so it moves to 110: 110 - 95 = 15.
        assertEquals(15, dt(SnapType.VISIBLE, 95, 295));
        // The view ends at 1130, past the box end, so it moves to 1080: 1080 - 1130 = -50.
        assertEquals(-50, dt(SnapType.VISIBLE, 930, 1130));
    }

    /** 1000 行、每行 100px，从第 0 行找第 600 行：方向由布局给出，约 60000px 的路程按 longDuration（500ms）走完 */
    @Test
    public void seekingAFarTargetMovesTowardItAtTheLongSpeed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1000;
            }
        });
        activity.setContentView(list);
        // Lays out the first rows so the list has children before the scroll starts.
        shadowOf(Looper.getMainLooper()).idle();
        SmoothScroller scroller = new SmoothScroller.Builder().setTargetPosition(600).build(activity);
        list.getLayoutManager().startSmoothScroll(scroller);
        // Starts with zero distance and duration; the seek step is expected to fill both.
        RecyclerView.SmoothScroller.Action action = new RecyclerView.SmoothScroller.Action(0, 0);
        scroller.onSeekTargetStep(0, 0, new RecyclerView.State(), action);
        // 每步向下 10000px（库再乘 1.2），用时 10000 / 60000 × 500 = 83ms（再乘 1.2）
        assertEquals(12000, action.getDy());
        assertEquals(99, action.getDuration());
    }
}
