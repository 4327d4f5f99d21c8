/*
 * Collects a user name and password, posts them to the "cloud/login" endpoint and, on success,
 * stores the returned user and the password and closes the screen. onCreate binds the three views
 * and routes the button to login(). login() validates the input, shows the loading state and hands
 * a callback to HttpHelper, and that callback's onSuccess, onFail and onAfter drive everything
 * that follows.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.User;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.PrefsHelper;

/**
 * 登录界面
 */
public class LoginActivity extends BaseToolbarActivity {
    private EditText nameInput;
    private EditText passInput;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setToolbarTitle("登录");
        nameInput = (EditText) findViewById(R.id.login_username);
        passInput = (EditText) findViewById(R.id.login_password);
        errorText = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The name is trimmed but the password is kept exactly as typed, so a name of "  " fails
        // the empty check below while a password of "  " passes it.
        final String name = nameInput.getText().toString().trim();
        final String password = passInput.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            errorText.setText("用户名和密码不能为空");
            return;
        }
        // Clears an earlier error before the request so a stale message does not stay on screen
        // during loading.
        errorText.setText("");
        showLoading();
        HttpHelper.post(this, "cloud/login")
                .addHeader("k12av", "1.1")
                .addParams("username", name)
                .addParams("password", password)
                .build().execute(new NormalCallBack() {
            @Override
            public void onSuccess(Object response) {
                // The cast assumes the callback delivers a BaseModel<User>; any other object fails
                // here with ClassCastException.
                handleSuccess((BaseModel<User>) response);
            }

            @Override
            public void onAfter() {
                // This is the only place the loading state shown before the request is hidden.
                hideLoading();
            }

            @Override
            public void onFail(ws_ret result) {
                errorText.setText(result.getMsg());
            }

            public void handleSuccess(BaseModel<User> response) {
                // The user is saved first and the password is then stored under the key
                // "PassWord", and only after both does the screen finish.
                UserManager.getInstance().saveUser(LoginActivity.this, response.getData());
                PrefsHelper.put(LoginActivity.this, "PassWord", password);
                finish();
            }
        });
    }
}
