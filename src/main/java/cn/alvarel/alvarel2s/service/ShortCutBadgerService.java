/*
 * Clears the launcher icon's unread badge after asking the server to reset the message count.
 * Nothing happens without a logged-in user. A successful request removes the badge and resets
 * PushRegistry, and a failed request is ignored.
 */
package cn.alvarel.alvarel2s.service;

import android.app.IntentService;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.annotation.Nullable;

import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.push.PushRegistry;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.LogUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 图标数字清除</br>
 */

public class ShortCutBadgerService extends IntentService{

    public ShortCutBadgerService() {
        super("ShortCutBadgerService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // No signed-in user means no request is sent.
        if (UserManager.getInstance().getUser(getApplicationContext())==null){
            return;
        }

        HttpHelper.request(getApplicationContext(), "school_public/empty_message_number")
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        clearBadgeCount((BaseModel<Object>) result);
                    }

                    @Override
                    public void onFail(ws_ret error) {

                    }

                    public void clearBadgeCount(BaseModel<Object> obj) {
                        LogUtils.log("ShortCutBadgerService  onSuccess");
                        // The badge is removed only after the server call succeeds; push state is
                        // then reset through the shared PushRegistry instance.
                        ShortcutBadger.removeCount(ShortCutBadgerService.this.getApplicationContext());

                        PushRegistry.INSTANCE.reset();

                    }

                });
    }
}
