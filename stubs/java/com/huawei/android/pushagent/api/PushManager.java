// stubs/: 华为推送 SDK（Push 2.x）的 PushManager 的简单替代：只有项目用到的成员。记录申请过 token、
// 是否接收透传和通知消息；自身不推送任何消息：token、消息、通知点击以华为推送服务的广播送到 App 的接收器
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("hwpush_sdk", Context.MODE_PRIVATE);
    }

    public static void requestToken(Context context) {
        prefs(context).edit().putBoolean("token_requested", true).apply();
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("normal_msg", enable).apply();
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("notify_msg", enable).apply();
    }
}
