/*
 * Turns Xiaomi push broadcasts, matched by action string, into PushInterface calls, passing the
 * registration id and the content extra on as they arrive. The static interface must be registered
 * first; otherwise every broadcast is ignored.
 */
package cn.alvarel.alvarel2s.push.miui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.alvarel.alvarel2s.push.PushInterface;
import cn.alvarel.alvarel2s.push.PushMessage;

/**
 * 小米推送的广播接收器：注册结果、透传消息、通知到达、通知点击转给 PushInterface
 */
public class MiuiReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER_RESULT = "com.xiaomi.mipush.REGISTER_RESULT";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "com.xiaomi.mipush.MESSAGE_CLICKED";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_CONTENT = "content";

    private static PushInterface pushInterface;

    public static void registerInterface(PushInterface pushInterface) {
        MiuiReceiver.pushInterface = pushInterface;
    }

    public static PushInterface getPushInterface() {
        return pushInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is rejected before the switch, because switching on a null string throws.
        if (pushInterface == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_REGISTER_RESULT:
                pushInterface.onRegister(context, intent.getStringExtra(EXTRA_REG_ID));
                break;
            // Pass-through messages and arrived notifications both go to onMessage; only a click
            // goes to onNotificationClicked.
            case ACTION_RECEIVE_MESSAGE:
            case ACTION_MESSAGE_ARRIVED:
                // The content is null when the content extra is missing; PushMessage keeps it as
                // is.
                pushInterface.onMessage(context, new PushMessage(intent.getStringExtra(EXTRA_CONTENT)));
                break;
            case ACTION_MESSAGE_CLICKED:
                pushInterface.onNotificationClicked(context, new PushMessage(intent.getStringExtra(EXTRA_CONTENT)));
                break;
        }
    }
}
