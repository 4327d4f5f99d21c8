/*
 * Writes debug-level log messages under one fixed tag.
 */
package cn.alvarel.alvarel2s.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
    public static void log(String msg) {
        Log.d("alvarel2s", msg);
    }
}
