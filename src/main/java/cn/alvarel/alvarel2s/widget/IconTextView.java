/*
 * An AppCompatTextView with only the XML constructor; any icon glyph comes from the text it is
 * given.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 显示图标字符的 TextView（图标为字符串资源 icon_*）
 */
public class IconTextView extends AppCompatTextView {
    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
