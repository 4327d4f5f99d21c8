/*
 * Hides a view with GONE, which also frees its layout space, or shows it again with VISIBLE, with
 * no animation.
 */
package cn.alvarel.alvarel2s.utils;

import android.view.View;

/**
 * 收起、展开一块内容
 */
public class ExpandHelper {
    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
