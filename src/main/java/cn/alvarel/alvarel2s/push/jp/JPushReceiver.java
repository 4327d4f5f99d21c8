/*
 * Turns JPush broadcasts into PushInterface calls through one static interface. Without that
 * interface, or without an action, the broadcast is ignored, since a switch on a null string would
 * throw.
 */
package cn.alvarel.alvarel2s.push.jp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.alvarel.alvarel2s.push.PushInterface;
import cn.alvarel.alvarel2s.push.PushMessage;
import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的广播接收器：注册结果、消息、通知点击转给 PushInterface
 */
public class JPushReceiver extends BroadcastReceiver {
    private static PushInterface pushInterface;

    public static void registerInterface(PushInterface pushInterface) {
        JPushReceiver.pushInterface = pushInterface;
    }

    public static PushInterface getPushInterface() {
        return pushInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (pushInterface == null || intent.getAction() == null) {
            return;
        }
        // Any other action matches no case and is ignored.
        switch (intent.getAction()) {
            case JPushInterface.ACTION_REGISTRATION_ID:
                // The registration id comes straight from the intent and is not kept here.
                pushInterface.onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
                break;
            // 自定义消息，内容在 EXTRA_MESSAGE
            case JPushInterface.ACTION_MESSAGE_RECEIVED:
                pushInterface.onMessage(context, new PushMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)));
                break;
            // 通知到达、通知点击，内容在附加字段 EXTRA_EXTRA
            case JPushInterface.ACTION_NOTIFICATION_RECEIVED:
                // Arrival and click both read the same extra, so the handler gets that extra's
                // text whether it is called through onMessage or onNotificationClicked.
                pushInterface.onMessage(context, new PushMessage(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
                break;
            case JPushInterface.ACTION_NOTIFICATION_OPENED:
                pushInterface.onNotificationClicked(context, new PushMessage(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
                break;
        }
    }
}
