/*
 * Receives push callbacks and acts on two of them. onMessage updates the unread counter, or for
 * type 0 resets to the login flow. onNotificationClicked opens the screen for the clicked message.
 * Message content is JSON with a numeric "type" and, for clicks, a "detail" string that itself
 * holds JSON passed to NotificationRouter.buildIntent. The other callbacks only log.
 */
package cn.alvarel.alvarel2s.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.alvarel.alvarel2s.activity.SplashActivity_;
import cn.alvarel.alvarel2s.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInterfaceImpl implements PushInterface {
    /**
     * Static, so each new instance overwrites the context kept by earlier ones.
     */
    private static Context appContext;
    public static boolean active = false;

    public PushInterfaceImpl(Context context) {
        appContext = context;
    }

    /**
     * register callback interface
     * @param context       context
     * @param regId         regid of device
     */
    @Override
    public void onRegister(Context context, String regId) {
        Log.i("PushInterfaceImpl", "onRegister: "+regId);

    }

    /**
     * called when the push is paused
     * @param context       context
     */
    @Override
    public void onPaused(Context context) {
        Log.i("PushInterfaceImpl", "onPaused: ");
    }

    /**
     * called when the push is resumed
     * @param context       context
     */
    @Override
    public void onResume(Context context) {
        Log.i("PushInterfaceImpl", "onResume: ");
    }

    /**
     * called when a push message is received
     *
     * @param context       context
     * @param pushMessage   message detail
     */
    @Override
    public void onMessage(Context context, PushMessage pushMessage) {
        Log.i("PushInterfaceImpl", "onMessage: ");
        try {
            JSONObject jsonObject = new JSONObject(pushMessage.getContent());
            // optInt turns a missing "type" into 0, so a message without a type is handled like
            // the account case and sends the user to login.
            if (jsonObject.optInt("type") == 0) {
                NotificationRouter.openHome(context);
            } else if(jsonObject.has("total_num")){
                int total_num =jsonObject.optInt("total_num",0);
                UnreadCounter.INSTANCE.setTotalNum(total_num);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * called when a notification is clicked
     * @param context       context
     * @param pushMessage   message detail
     */
    @Override
    public void onNotificationClicked(Context context, PushMessage pushMessage) {
        Intent intent;
        try {
            JSONObject jsonObject = new JSONObject(pushMessage.getContent());
            int type = jsonObject.optInt("type");
            if (type == 0) {
                /*帐号信息*/
                NotificationRouter.openHome(context);
            } else {
                // "detail" is a string holding JSON, so it is parsed a second time. An absent
                // detail gives an empty string, whose parse throws a JSONException that is caught
                // and logged.
                JSONObject detail = new JSONObject(jsonObject.optString("detail"));
                intent = NotificationRouter.buildIntent(context, detail, type);
                // A null Intent starts nothing. That happens for an unknown type, an empty url or
                // type 48.
                if(Utils.isAppRunning(context) ){
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }else{
                    // The Intent built above is not used here. Splash instead receives the raw
                    // type and detail, with "push" set to true.
                    SplashActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).extra("type", type)
                            .extra("detail",  detail.toString())
                            .extra("push", true)
                            .start();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * called when a custom message is received
     * @param context       context
     * @param pushMessage   message detail
     */
    @Override
    public void onCustomMessage(Context context, PushMessage pushMessage) {
        Log.i("PushInterfaceImpl", "onCustomMessage: ");

    }

    /**
     * called when an alias is set
     * @param context       context
     * @param alias         alias
     */
    @Override
    public void onAlias(Context context, String alias) {
        Log.i("PushInterfaceImpl", "onAlias: ");
    }


}
