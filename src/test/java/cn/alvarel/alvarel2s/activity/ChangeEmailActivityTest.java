/*
 * Drives the two-step email change screen against the local server. First the current password
 * unlocks the email step; then a six-digit code, found in the server log, confirms the new
 * address. The first test covers the empty-password and wrong-code errors, the new email reaching
 * both the server and the locally saved user, and the OK result with the email returned to the
 * caller. The second test checks that the send-code countdown stops changing its label once the
 * screen is destroyed.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeEmailActivityTest extends ServerTestBase {

    @Test
    public void changesEmailInTwoSteps() throws Exception {
        loginAs("student");
        final ChangeEmailActivity_ activity = Robolectric.buildActivity(ChangeEmailActivity_.class).setup().get();
        EditText value = activity.findViewById(R.id.change_email_value);
        final TextView error = activity.findViewById(R.id.change_email_error);
        final TextView ok = activity.findViewById(R.id.change_email_ok);
        final TextView send = activity.findViewById(R.id.change_passwd_count);

        // 第一步输入密码，不显示明文
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, value.getInputType());
        // An empty password must be refused before any request, so the error is read at once
        // without waiting.
        ok.performClick();
        assertEquals("密码不能为空", error.getText().toString());
        value.setText("abc123");
        ok.performClick();
        // The OK button's label switching to the send-mail text is what marks the move to step
        // two; the tip label then names the email field.
        waitFor(() -> ok.getText().toString().equals("发送验证邮件"));
        assertEquals("邮箱", ((TextView) activity.findViewById(R.id.change_email_tip)).getText().toString());

        value.setText("new@school.example");
        send.performClick();
        // A label ending in the seconds unit means the countdown is running, and the send button
        // must stay unclickable while it runs.
        waitFor(() -> send.getText().toString().endsWith("秒"));
        assertFalse(send.isClickable());
        // The code is the last six characters of the first log entry that starts with the mail
        // prefix, so the server's mail entry has to end with the code.
        String mail = server.log.stream().filter(l -> l.startsWith("邮件")).findFirst().get();
        String code = mail.substring(mail.length() - 6);

        ((EditText) activity.findViewById(R.id.change_email_code)).setText("000000".equals(code) ? "111111" : "000000");
        ok.performClick();
        // The wrong code is rejected by the server, so the test waits for the error to arrive.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("验证码错误", error.getText().toString());

        ((EditText) activity.findViewById(R.id.change_email_code)).setText(code);
        ok.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // users[0] is read directly, so the seeded student has to be the first user in the seed
        // data.
        assertEquals("new@school.example", SchoolServer.str(server.data.getAsJsonArray("users").get(0).getAsJsonObject(), "email"));
        assertEquals("new@school.example", UserManager.getInstance().getUser(activity).getEmail());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handling, which finishes the activity before isFinishing
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("new@school.example", shadowOf(activity).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void countdownStopsWhenTheScreenIsDestroyed() throws Exception {
        loginAs("student");
        ActivityController<ChangeEmailActivity_> controller = Robolectric.buildActivity(ChangeEmailActivity_.class).setup();
        EditText value = controller.get().findViewById(R.id.change_email_value);
        final TextView ok = controller.get().findViewById(R.id.change_email_ok);
        final TextView send = controller.get().findViewById(R.id.change_passwd_count);
        value.setText("abc123");
        ok.performClick();
        waitFor(() -> ok.getText().toString().equals("发送验证邮件"));
        value.setText("new@school.example");
        send.performClick();
        waitFor(() -> send.getText().toString().endsWith("秒"));
        // The screen is destroyed while the countdown runs. The label is then recorded and three
        // minutes of clock are idled, which would have changed it many times if the ticking had
        // gone on.
        controller.pause().stop().destroy();
        String shown = send.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(shown, send.getText().toString());
    }
}
