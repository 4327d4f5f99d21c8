package cn.alvarel.alvarel2s.widget.smoothscroll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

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
        assertEquals(-90, dt(SnapType.START, 200, 400));
        assertEquals(680, dt(SnapType.END, 200, 400));
        // 居中不计偏移：200..400 移到 500..700
        assertEquals(300, dt(SnapType.CENTER, 200, 400));
        // 刚好可见：已在框内不动，越过开头对齐开头，越过末尾对齐末尾
        assertEquals(0, dt(SnapType.VISIBLE, 200, 400));
        assertEquals(15, dt(SnapType.VISIBLE, 95, 295));
        assertEquals(-50, dt(SnapType.VISIBLE, 930, 1130));
    }
}
