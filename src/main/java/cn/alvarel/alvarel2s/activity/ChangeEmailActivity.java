/*
 * Two-step screen that first checks the user's password with the server, then sends a verification
 * code to a new email address and submits that address with the code. The step field decides what
 * the OK button does and which step the ProgressView marks, and one input field holds the password
 * in step 1 and the email in step 2. A send-code request starts a two-minute countdown that blocks
 * repeat sends. A successful change stores the email on the saved user, shows a dialog, and
 * returns the email to the caller in the result intent.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.User;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.PrefsHelper;
import cn.alvarel.alvarel2s.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 修改邮箱
 */
@EActivity(R.layout.activity_change_email)
public class ChangeEmailActivity extends BaseToolbarActivity implements View.OnClickListener {
    @ViewById(R.id.change_email_tip)
    TextView tipText;
    /**
     * Reused across steps: holds the password in step 1 and the new email in step 2.
     */
    @ViewById(R.id.change_email_value)
    AppCompatEditText emailInput;
    @ViewById(R.id.change_email_root_code)
    RelativeLayout codeLayout;
    @ViewById(R.id.change_email_code)
    AppCompatEditText codeInput;
    /**
     * Tappable text that requests a code and shows the remaining seconds while the countdown runs.
     */
    @ViewById(R.id.change_passwd_count)
    TextView sendCodeText;
    @ViewById(R.id.change_email_error)
    AppCompatTextView errorText;
    @ViewById(R.id.change_email_ok)
    Button okButton;
    @ViewById(R.id.change_email_state)
    ProgressView stateView;
    /**
     * Kept so it can be cancelled when the screen closes, stopping ticks from writing to views
     * after finish.
     */
    private CountDownTimer countDownTimer;
    /**
     * 1 is the password check, 2 the email entry, 3 the finished change; each is set only after
     * the request for the previous step succeeds.
     */
    private int step = 1;
    /**
     * Any value other than 10 disables the send-code text in updateSendCodeState.
     */
    private int countdown = 10; //10：可获取验证码；20：倒计时中
    /**
     * Rebuilt by setSteps on each step change and passed to stateView.
     */
    private List<ProgressView.Step> steps = new ArrayList<>();

    @AfterViews
    void initViews() {
        setToolbarTitle("修改邮箱");
        // step is 1 here, so the password form is shown; the send-code listener is attached only
        // when the email form appears.
        showStep(step);
        okButton.setClickable(true);
        okButton.setOnClickListener(this);
    }

    /**
     * Step 1 marks the password step current; step 2 marks it done and the email step current; any
     * other value, including 3, marks both done.
     */
    private void setSteps(int step) {
        steps.clear();
        if (1 == step) {
            steps.add(new ProgressView.Step("确认密码", ProgressView.CURRENT));
            steps.add(new ProgressView.Step("修改邮箱", 144));
        } else if (2 == step) {
            steps.add(new ProgressView.Step("确认密码", ProgressView.DONE));
            steps.add(new ProgressView.Step("修改邮箱", ProgressView.CURRENT));
        } else {
            steps.add(new ProgressView.Step("确认密码", ProgressView.DONE));
            steps.add(new ProgressView.Step("修改邮箱", ProgressView.DONE));
        }
    }

    private void showStep(int step) {
        setSteps(step);
        // Any step other than 1 shows the email form.
        if (1 == step)
            showPasswordStep();
        else showEmailStep();
    }

    private void showEmailStep() {
        stateView.setData(steps);
        tipText.setText("邮箱");
        // Clears the password typed in step 1 so it is not sent as the email, and switches the
        // field to plain text input.
        emailInput.setText("");
        emailInput.setHint("请输入邮箱");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeLayout.setVisibility(View.VISIBLE);
        errorText.setText("");
        okButton.setText("发送验证邮件");
        sendCodeText.setOnClickListener(this);
        // Reads the field, so a countdown still running keeps the send-code text disabled.
        updateSendCodeState(countdown);
    }

    private void updateSendCodeState(int countdown) {
        // Only exactly 10 enables the text; the clickable flag is what blocks repeat requests
        // during the countdown.
        if (10 == countdown) {
            sendCodeText.setClickable(true);
            sendCodeText.setText("获取验证码");
            sendCodeText.setTextColor(getResources().getColor(R.color.colorAccent));
            // setBackground exists only from API 16, so older devices keep the previous
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                sendCodeText.setBackground(getResources().getDrawable(R.drawable.change_phone_bg_red));
        } else {
            sendCodeText.setTextColor(getResources().getColor(R.color._efefef));
            sendCodeText.setClickable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                sendCodeText.setBackground(getResources().getDrawable(R.drawable.change_passwd_bg));
        }
    }

    private void showPasswordStep() {
        stateView.setData(steps);
        tipText.setText("密码");
        emailInput.setHint("请输入密码");
        codeLayout.setVisibility(View.GONE);
        errorText.setText("");
        okButton.setText("下一步");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // What OK does depends on step: 1 verifies the password, anything else submits the
            // email; after step 3 the button is made unclickable.
            case R.id.change_email_ok:
                if (1 == step) verifyPassword();
                else submitEmail();
                break;
            case R.id.change_passwd_count:
                onSendCodeClick();
                break;
        }
    }

    //验证密码
    private void verifyPassword() {
        // Read from the shared input, which holds the password during this step.
        String password = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(password))
            errorText.setText("密码不能为空");
        else {
            errorText.setText("");
            showLoading();
            // Sends the stored user's token and kid; success moves to step 2, failure shows the
            // server message and stays on step 1.
            HttpHelper.post(this, "cloud/verify_password")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", UserManager.getInstance().getUser(this).getToken())
                    .addParams("kid", String.valueOf(UserManager.getInstance().getUser(this).getKid()))
                    .addHeader("k12code", "cloud")
                    .addParams("password", password)
                    .build().execute(new NormalCallBack() {
                @Override
                public void onSuccess(Object response) {
                    handleSuccess((BaseModel) response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // Hides the loading view opened before the request.
                    hideLoading();
                }

                @Override
                public void onFail(ws_ret result) {
                    errorText.setText(result.getMsg());
                }

                public void handleSuccess(BaseModel<Object> response) {
                    step = 2;
                    showStep(step);
                }
            });
        }
    }

    private void onSendCodeClick() {
        this.sendEmailCode();
    }

    private void sendEmailCode() {
        // Same field as the password in step 1, now holding the email.
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email))
            errorText.setText("邮箱不能为空");
        else {
            // Clears any earlier code so a stale one is not submitted with a new address.
            codeInput.setText("");
            errorText.setText("");
            showLoading();
            HttpHelper.post(this, "cloud/send_vcode_mail_new")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", Utils.getUser(this).getToken())
                    .addHeader("k12code", "cloud")
                    .addParams("email", email)
                    .build().execute(new NormalCallBack() {
                @Override
                public void onSuccess(Object response) {
                    handleSuccess((BaseModel) response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }

                @Override
                public void onFail(ws_ret result) {
                    errorText.setText(result.getMsg());
                }

                public void handleSuccess(BaseModel<Object> response) {
                    errorText.setText("如果您长时间没有收到验证邮件，您可以重新发送");
                    showToast("验证邮件已发送至您的邮箱，请登录邮箱完成验证！");
                    // The countdown starts only after the server accepts the send, so a failed
                    // send leaves the text clickable.
                    startCountdown();
                }
            });
        }
    }

    private void startCountdown() {
        // Set to 20 before the timer starts so the text is disabled before the first tick.
        countdown = 20;
        updateSendCodeState(countdown);
        // 120000 ms with 1000 ms ticks; the label shows whole seconds by integer division, so
        // 119500 ms left shows 119 plus the seconds suffix.
        countDownTimer = new CountDownTimer(120000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeText.setText(millisUntilFinished / 1000L + "秒");
            }

            @Override
            public void onFinish() {
                // Back to 10 re-enables the text and restores the request label.
                countdown = 10;
                updateSendCodeState(countdown);
            }
        }.start();
    }

    //修改邮箱
    private void submitEmail() {
        final String email = emailInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();
        // Email is checked before code, and only the first missing value is reported.
        if (TextUtils.isEmpty(email))
            errorText.setText("邮箱不能为空");
        else if (TextUtils.isEmpty(code))
            errorText.setText("验证码不能为空");
        else {
            errorText.setText("");
            showLoading();
            // email and code are final so the callback can reuse email for saving and the dialog.
            HttpHelper.request(this, "cloud/edit_email")
                    .addHeader("k12av", "1.1")
                    .addHeader("k12token", Utils.getUser(this).getToken())
                    .addHeader("k12code", "cloud")
                    .addParams("email", email)
                    .addParams("vcode", code)
                    .build().execute(new NormalCallBack() {
                @Override
                public void onSuccess(Object response) {
                    handleSuccess((BaseModel) response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }

                @Override
                public void onFail(ws_ret result) {
                    errorText.setText(result.getMsg());
                }

                public void handleSuccess(BaseModel<Object> response) {
                    // Disabled and greyed so the change cannot be submitted twice.
                    okButton.setText("完成");
                    okButton.setClickable(false);
                    okButton.setBackgroundColor(getResources().getColor(R.color._efefef));
                    // Step 3 marks both steps done; showStep is not called, so the form keeps its
                    // contents.
                    step = 3;
                    setSteps(step);
                    stateView.setData(steps);
                    // Saved before the dialog, so the stored user has the new email even if the
                    // dialog is never confirmed.
                    saveEmail(email);
                    showVerifyDialog(email);
                }
            });
        }
    }

    //保存信息
    private void saveEmail(String email) {
        // The email is applied only when non-empty; the user is then written both to preferences
        // under "Login_Info" and through UserManager.
        User user = Utils.getUser(this);
        if (!TextUtils.isEmpty(email))
            user.setEmail(email);
        PrefsHelper.put(this, "Login_Info",user);
        UserManager.getInstance().saveUser(this,user);
    }

    /**
     * 提示验证
     **/
    private void showVerifyDialog(final String email) {
        new AlertDialog.Builder(this)
                .setMessage("验证邮件已发送至您的邮箱，请登录邮箱完成验证！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The email is returned only when the dialog button is pressed.
                        finishWithEmail(email);
                    }
                }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Back also finishes with RESULT_OK, but with an empty email, so a caller tells a change
        // apart by the extra, not the result code.
        finishWithEmail("");
    }

    @Override
    protected void onDestroy() {
        // Also cancelled here because leaving by other paths does not go through finishWithEmail.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    private void finishWithEmail(String email) {
        // Stops the timer before the result is set and the screen finishes.
        if (countDownTimer != null) countDownTimer.cancel();
        Intent intent = new Intent();
        intent.putExtra("email", email);
        setResult(RESULT_OK,intent);
        finish();
    }


}
