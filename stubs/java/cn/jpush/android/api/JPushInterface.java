// stubs/: 极光推送 SDK 的 JPushInterface 的简单替代：只有项目用到的成员。保存注册 ID 和是否停止，
// 自身不推送任何消息：消息、通知点击以极光服务的广播（下面的 ACTION_*、EXTRA_*）送到 App 的接收器
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE);
    }

    /** 注册本机：首次时分配注册 ID */
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("registration_id")) {
            // This stub makes a random UUID without dashes locally on the first init. In the JPush
            // SDK, the JPush server assigns the registration ID after init.
            sp.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        log("init, registrationId=" + sp.getString("registration_id", ""));
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** 未注册时为空串 */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        log("stopPush");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        log("resumePush");
    }

    private static void log(String msg) {
        if (debugMode) Log.d("JPush", msg);
    }
}
