/*
 * Lets the user change the password. The sure button runs local checks on the three inputs and
 * compares the old password with the one saved in preferences; only when all pass does it post the
 * old and new passwords to the server. Success shows a dialog whose button calls Utils.logout, and
 * failure shows the server message as a toast.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.common.UserManager;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.PrefsHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 修改密码界面
 */
@EActivity(R.layout.activity_changepass)
public class ChangePassActivity extends BaseToolbarActivity {

    @ViewById(R.id.editPass_old)
    EditText oldPassInput;
    @ViewById(R.id.editPass_new)
    EditText newPassInput;
    @ViewById(R.id.editPass_again)
    EditText confirmPassInput;
    @ViewById(R.id.changepass_error)
    TextView errorText; //错误提示信息
    @ViewById(R.id.changepass_sure)
    TextView sureButton;
    /**
     * Filled by onSureClick and read later by changePassword, so the request sends the values seen
     * at validation time.
     */
    private String oldPass;
    private String newPass;
    private String confirmPass; //确认新密码

    @AfterViews
    void initViews() {
        setToolbarTitle("修改密码");
    }

    @Click(R.id.changepass_sure)
    void onSureClick(View v) {
        // Only the sure button is bound to this method, so the switch has a single case.
        switch (v.getId()) {
            case R.id.changepass_sure:
                oldPass = oldPassInput.getText().toString();
                newPass = newPassInput.getText().toString();
                confirmPass = confirmPassInput.getText().toString();
                // Checks run in order and the first that fails sets the message: empty old, empty
                // new or confirm, new equal to old, new differing from confirm, then format.
                if (oldPass.length() == 0) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("原密码不能为空");
                } else if (newPass.length() == 0 || confirmPassInput.length() == 0) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("新密码不能为空");
                } else if (oldPass.equals(newPass)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("新密码与旧密码相同");
                } else if (!newPass.equals(confirmPass)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("两次新密码不一致");
                } else if (newPass.length() < 6 || newPass.length() > 20 || !newPass.matches("^[A-Za-z0-9]+")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("新密码应为6~20位数字、大小写字母");
                } else {
                    // Compared with the value saved in preferences under "PassWord"; a mismatch
                    // stops here without any request.
                    if (!oldPass.equals(PrefsHelper.get(this,"PassWord",""))) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("初始密码错误，请重新输入");
                    } else {
                        // The loading view shown here is hidden in the callback's onAfter.
                        showLoading();
                        errorText.setVisibility(View.GONE);
                        changePassword(); //修改密码
                    }
                }
                break;
        }
    }

    //修改密码
    private void changePassword() {
        HttpHelper.post(this, "cloud/edit_password_new")
                .addHeader("k12av", "1.1")
                .addHeader("k12code", "cloud")
                .addHeader("k12token", UserManager.getInstance().getUser(this).getToken())
                .addParams("old_password", oldPass)
                .addParams("new_password", newPass).build().execute(new NormalCallBack() {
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
                // On failure the inputs stay as typed and the server message appears as a toast.
                showToast(result.getMsg());
            }

            public void handleSuccess(BaseModel response) {
                showSuccessDialog();
            }
        });
    }

    /**
     * 显示修改成功的提示框
     **/
    private void showSuccessDialog() {
        new AlertDialog.Builder(this)
                .setMessage("密码修改成功！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog has only this button, so confirming always leads to
                        // Utils.logout with this activity.
                        Utils.logout(ChangePassActivity.this);
                    }
                }).create().show();
    }
}
