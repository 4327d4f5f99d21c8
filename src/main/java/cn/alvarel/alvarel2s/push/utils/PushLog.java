/*
 * Writes a debug-level log line under the "PushSdk" tag.
 */
package cn.alvarel.alvarel2s.push.utils;

import android.util.Log;

/**
 * 推送日志
 */
public class PushLog {
    public static void log(String msg) {
        Log.d("PushSdk", msg);
    }
}
