/*
 * TextView that paints up to three concentric circles behind its text: an outer disc, and an inner
 * ring with a centre in its own colour, each toggled by a flag. Every setter invalidates, so the
 * next onDraw uses the new value.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 圆形的题号：外圈、内圈、圆心三层颜色，文字在中间
 */
public class NumView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean needOuter;
    private boolean needInside;
    private int outerBg = Color.WHITE;
    private int insideBg = Color.WHITE;
    private int innerBg = Color.WHITE;

    public NumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumText(String text) {
        setText(text);
    }

    public void setNeedOuter(boolean needOuter) {
        this.needOuter = needOuter;
        invalidate();
    }

    public void setNeedInside(boolean needInside) {
        this.needInside = needInside;
        invalidate();
    }

    public void setOuterBg(int color) {
        outerBg = color;
        invalidate();
    }

    public void setInsideBg(int color) {
        insideBg = color;
        invalidate();
    }

    public void setInnerBg(int color) {
        innerBg = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is half the shorter side, so the circles stay round in a non-square view.
        float r = Math.min(cx, cy);
        if (needOuter) {
            paint.setColor(outerBg);
            canvas.drawCircle(cx, cy, r, paint);
        }
        if (needInside) {
            // 内圈是圆环，圆心另填颜色
            paint.setColor(insideBg);
            // With r = 20, the inside colour fills radius 17 and the centre colour radius 14,
            // which leaves a 3-pixel ring. With needOuter, the outer colour shows between 17 and
            // 20.
            canvas.drawCircle(cx, cy, r * 0.85f, paint);
            paint.setColor(innerBg);
            canvas.drawCircle(cx, cy, r * 0.7f, paint);
        }
        // Text is drawn last so it sits above the circles.
        super.onDraw(canvas);
    }
}
