/*
 * Tests app start-up routing and the login form against the test server. A successful login stores
 * the user through UserManager and the password in preferences; a failed or empty login stores
 * nothing.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

    @Test
    public void splashWithoutUserOpensLogin() {
        // No loginAs call is made, so the splash finds no user, starts LoginActivity and finishes.
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginRefusesEmptyAndWrongPasswordThenSavesSession() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final TextView error = login.findViewById(R.id.login_error);
        EditText name = login.findViewById(R.id.login_username);
        EditText pass = login.findViewById(R.id.login_password);

        name.setText("student");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("用户名和密码不能为空", error.getText().toString());
        // An empty password is rejected locally; the empty server log proves that no request was
        // sent.
        assertTrue(server.log.isEmpty());

        pass.setText("wrong1");
        login.findViewById(R.id.login_button).performClick();
        // The wrong-password reply arrives asynchronously, so the test waits for the error text to
        // be filled in.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("密码错误", error.getText().toString());
        assertNull(UserManager.getInstance().getUser(login));

        pass.setText("abc123");
        login.findViewById(R.id.login_button).performClick();
        // On success the activity finishes and the session holds user id "2001".
        waitFor(login::isFinishing);
        assertEquals("2001", UserManager.getInstance().getUser(login).getUser_id());
        assertEquals("abc123", PrefsHelper.get(login, "PassWord", ""));
    }
}
