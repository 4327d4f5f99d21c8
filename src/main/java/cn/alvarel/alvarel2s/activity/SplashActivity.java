/*
 * Decides where to go at launch. With no saved user it opens LoginActivity and finishes. Otherwise
 * a "push" extra, or a data URI carrying a "jpush" query parameter, is turned into an intent by
 * NotificationRouter and started.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.push.NotificationRouter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：未登录时进入登录界面；由通知点击或链接启动时打开对应的界面
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity {

    @AfterViews
    void initViews() {
        // Only this branch finishes the splash screen. The other branches leave it open underneath
        // whatever they start, and it also stays when no branch applies.
        if (UserManager.getInstance().getUser(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (getIntent().getBooleanExtra("push", false)) {
            // 应用未运行时点击了通知：打开通知对应的界面
            try {
                // "detail" must hold a JSON object string, and "type" defaults to 0 when absent. A
                // parse error is printed and nothing is started, and the same happens when the
                // router returns null.
                Intent intent = NotificationRouter.buildIntent(this,
                        new JSONObject(getIntent().getStringExtra("detail")), getIntent().getIntExtra("type", 0));
                if (intent != null) {
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (getIntent().getData() != null && getIntent().getData().getQueryParameter("jpush") != null) {
            // 由 alvarel2s:// 链接启动：打开链接对应的界面
            Intent intent = NotificationRouter.buildUriIntent(this, getIntent());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
