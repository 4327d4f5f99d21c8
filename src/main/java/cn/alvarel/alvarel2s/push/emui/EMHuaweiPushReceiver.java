/*
 * Turns Huawei push broadcasts into PushInterface calls. A registration stores the device token,
 * and a received message or a notification click is wrapped in a PushMessage. The interface and
 * token are static, so they are shared by every receiver instance the system creates.
 */
package cn.alvarel.alvarel2s.push.emui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.alvarel.alvarel2s.push.PushInterface;
import cn.alvarel.alvarel2s.push.PushMessage;

/**
 * 华为推送的广播接收器：token、透传消息、通知点击转给 PushInterface；保存最近收到的 token
 */
public class EMHuaweiPushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";

    private static PushInterface pushInterface;
    private static String token;

    public static void registerInterface(PushInterface pushInterface) {
        EMHuaweiPushReceiver.pushInterface = pushInterface;
    }

    public static PushInterface getPushInterface() {
        return pushInterface;
    }

    public static String getToken() {
        return token;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a null string would throw, so intents without an action are dropped first.
        if (intent.getAction() == null) {
            return;
        }
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            // The token is saved before the interface check, so getToken returns it even if no
            // interface was registered yet.
            token = intent.getStringExtra(EXTRA_TOKEN);
        }
        if (pushInterface == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_REGISTRATION:
                // Passes the token just stored, which is null if the intent lacked device_token.
                pushInterface.onRegister(context, token);
                break;
            case ACTION_RECEIVE:
                pushInterface.onMessage(context, new PushMessage(intent.getStringExtra(EXTRA_MSG)));
                break;
            case ACTION_CLICK:
                pushInterface.onNotificationClicked(context, new PushMessage(intent.getStringExtra(EXTRA_MSG)));
                break;
        }
    }
}
