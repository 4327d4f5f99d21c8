/*
 * Horizontal bar that rebuilds one equal-width label per Step on each setData call. DONE labels
 * are green, CURRENT ones red and selected, and any other state grey.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 步骤条：每一步一个标签，按状态着色（142 已完成、143 当前、144 未到）
 */
public class ProgressView extends LinearLayout {
    public static final int DONE = 142;
    public static final int CURRENT = 143;

    public static class Step {
        private final String label;
        private final int state;

        public Step(String label, int state) {
            this.label = label;
            this.state = state;
        }
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<Step> steps) {
        // Clears earlier labels, so repeated calls replace them instead of appending; an empty
        // list leaves the bar empty.
        removeAllViews();
        for (Step step : steps) {
            TextView text = new TextView(getContext());
            text.setText(step.label);
            text.setGravity(Gravity.CENTER);
            text.setSelected(step.state == CURRENT);
            text.setTextColor(step.state == DONE ? Color.parseColor("#4caf50")
                    : step.state == CURRENT ? Color.parseColor("#ff2d55") : Color.parseColor("#bbbbbb"));
            // Zero width with weight 1 splits the bar evenly: four steps each get a quarter.
            addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
