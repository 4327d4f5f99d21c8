package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.common.UserManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 启动页：未登录时进入登录界面
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity {

    @AfterViews
    void initViews() {
        if (UserManager.getInstance().getUser(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
