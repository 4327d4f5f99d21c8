// stubs/: 华为推送 SDK（Push 2.x）的 PushManager 的简单替代：只有项目用到的成员，调用什么也不做；
// 自身不推送任何消息：token、消息、通知点击以华为推送服务的广播送到 App 的接收器
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }
}
