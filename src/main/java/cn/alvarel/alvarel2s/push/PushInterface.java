/*
 * Common callbacks that the Huawei, Xiaomi and JPush receivers call after turning each service's
 * broadcast into a token string or a PushMessage.
 */
package cn.alvarel.alvarel2s.push;

import android.content.Context;

/**
 * 推送回调：各推送服务的广播经接收器转成这些调用
 */
public interface PushInterface {

    void onRegister(Context context, String regId);

    void onPaused(Context context);

    void onResume(Context context);

    void onMessage(Context context, PushMessage msg);

    void onNotificationClicked(Context context, PushMessage msg);

    void onCustomMessage(Context context, PushMessage msg);

    void onAlias(Context context, String alias);
}
