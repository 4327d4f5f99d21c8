// stubs/: 小米推送 SDK 的 MiPushClient 的简单替代：只有项目用到的成员。保存注册 ID，
// 自身不推送任何消息：消息、通知点击以小米推送服务的广播送到 App 的接收器（MiuiReceiver）
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush_sdk", Context.MODE_PRIVATE);
    }

    /** 以应用的 AppID、AppKey 注册本机：首次时分配注册 ID */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("reg_id")) {
            // A local random UUID is set at once here, unlike the Xiaomi SDK, which gets regId
            // from its server asynchronously.
            sp.edit().putString("reg_id", UUID.randomUUID().toString()).apply();
        }
        Logger.log("registerPush appId=" + appId + " regId=" + sp.getString("reg_id", ""));
    }

    /** 未注册时为 null */
    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    public static void pausePush(Context context, String category) {
        Logger.log("pausePush");
    }

    public static void resumePush(Context context, String category) {
        Logger.log("resumePush");
    }
}
