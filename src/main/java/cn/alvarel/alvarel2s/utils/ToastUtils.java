/*
 * Shows a short toast, using the given view only for its context.
 */
package cn.alvarel.alvarel2s.utils;

import android.view.View;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {
    public static void show(View anchor, String msg) {
        Toast.makeText(anchor.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
