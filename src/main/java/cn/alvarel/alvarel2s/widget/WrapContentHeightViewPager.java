/*
 * ViewPager that, unless given an exact height, sizes itself to the tallest page it currently
 * holds.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度取最高一页的 ViewPager，可放在列表里
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 先给足高度建好各页（高度为 0 时页里的列表会把子项量成 0 并记住），再按内容量出最高一页
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1 << 20, MeasureSpec.AT_MOST));
        int height = 0;
        // Only pages ViewPager has attached are counted, by default the current one and its
        // neighbours.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page is re-measured with unbounded height to get its natural size. Pages of
            // 300, 520 and 410 pixels give 520, which the final pass fixes as the exact height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
