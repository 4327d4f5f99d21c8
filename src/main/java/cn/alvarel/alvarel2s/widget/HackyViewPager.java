/*
 * A ViewPager subclass with only the XML constructor, so it behaves exactly like ViewPager.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片翻页
 */
public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
