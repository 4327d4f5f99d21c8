/*
 * Checks the change-password screen. It covers the local checks on the three fields, and a good
 * change that shows a success dialog, logs the user out, opens the login screen, and lets the user
 * log in with the new password.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePassActivityTest extends ServerTestBase {

    /**
     * Fills all three fields, taps confirm, and reads the error label right away, so it only sees
     * messages set during the click itself.
     */
    private String submit(ChangePassActivity_ activity, String old, String newPass, String again) {
        ((EditText) activity.findViewById(R.id.editPass_old)).setText(old);
        ((EditText) activity.findViewById(R.id.editPass_new)).setText(newPass);
        ((EditText) activity.findViewById(R.id.editPass_again)).setText(again);
        activity.findViewById(R.id.changepass_sure).performClick();
        return ((TextView) activity.findViewById(R.id.changepass_error)).getText().toString();
    }

    @Test
    public void badInputsShowTheirMessages() {
        loginAs("student");
        ChangePassActivity_ activity = Robolectric.buildActivity(ChangePassActivity_.class).setup().get();
        assertEquals("修改密码", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // Each case makes exactly one rule fail, so each returned message belongs to that rule.
        assertEquals("原密码不能为空", submit(activity, "", "abc456", "abc456"));
        assertEquals("新密码不能为空", submit(activity, "abc123", "", ""));
        assertEquals("新密码与旧密码相同", submit(activity, "abc123", "abc123", "abc123"));
        assertEquals("两次新密码不一致", submit(activity, "abc123", "abc456", "abc457"));
        // The underscore is outside the allowed characters while the length stays at 6.
        assertEquals("新密码应为6~20位数字、大小写字母", submit(activity, "abc123", "ab_456", "ab_456"));
        // A wrong old password is also caught without a request, which the empty log below proves;
        // the comparison is against the password loginAs saved.
        assertEquals("初始密码错误，请重新输入", submit(activity, "abc999", "abc456", "abc456"));
        // None of these cases reached the server.
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void goodInputChangesPasswordAndLogsOut() throws Exception {
        loginAs("student");
        ChangePassActivity_ activity = Robolectric.buildActivity(ChangePassActivity_.class).setup().get();
        submit(activity, "abc123", "abc456", "abc456");
        // The success dialog appears only after the server has answered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码修改成功！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handling, so the logout and the login Intent exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout clears the saved user.
        assertNull(UserManager.getInstance().getUser(activity));

        // The login screen is built from the exact Intent the app started, so any extras it
        // carries are kept.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("student");
        ((EditText) login.findViewById(R.id.login_password)).setText("abc456");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        // A login with the new password that restores user 2001 shows that the server stored the
        // change.
        assertEquals("2001", UserManager.getInstance().getUser(login).getUser_id());
    }
}
