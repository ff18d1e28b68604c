/*
 * Resets a password for an email account. Input is checked first, then a loading dialog that
 * cannot be cancelled is shown and the SDK's resetPassword is called with the email account type
 * and no code. The result arrives in onUserPasswordChanged, which closes the loading dialog and
 * shows a prompt holding the saved address or the error code. The email field carries the address
 * from the request to that prompt.
 */
package com.fennoro;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.fennoro.base.BaseActivity;
import com.fennoro.util.AppUtil;
import com.fennoro.util.ToastUtil;

/**
 * 重置密码 界面
 */
public class ForgotPasswordActivity extends BaseActivity {

    TextView nextButton;
    EditText usernameEdit, passwordEdit;//用于用户名与密码的输入
    MaterialDialog loadingDialog;
    boolean cancelled;
    /**
     * Set only when a request is sent, so the success prompt names the address that was actually
     * submitted.
     */
    String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
    }

    @Override
    protected void initViews() {
        nextButton = (TextView) findViewById(R.id.text_button_next);
        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        //密码切换不可见
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        nextButton.setOnClickListener(this);
    }


    /**
     * Checks run in this order: empty username, email format, empty password. The first failure
     * shows a toast and returns without calling the SDK.
     */
    private void requestPasswordReset() {
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (username == null || "".equals(username)) {
            ToastUtil.showToast(this, R.string.input_username);//未填用户名
            return;
        } else if (!AppUtil.isEmail(username)) {
            ToastUtil.showToast(context, R.string.error_email_format);//邮箱格式错误
            return;
        }
        if (password == null || "".equals(password)) {
            ToastUtil.showToast(this, R.string.error_empty_password);//未填密码
            return;
        }
        cancelled = false;
        // cancelable(false) keeps the back key from closing the dialog while the request runs;
        // only the result callback dismisses it.
        loadingDialog = new MaterialDialog.Builder(this)
                .title(R.string.loading).content(R.string.wait).progress(true, 0).cancelable(false).show();//操作无法取消；显示一个无进度显示的ProgressDialog
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
        // An email reset passes null as the verification code.
        this.email = username;
        //请求发送重置密码邮件
        GizWifiSDK.sharedInstance().resetPassword(username, null, password, GizUserAccountType.GizUserEmail);
    }

    @Override
    protected void onUserPasswordChanged(GizWifiErrorCode result) {
        // Dismisses the dialog and nulls it, so a later callback does not dismiss it again.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        //发送找回密码邮件反馈
        String fmtInfoStr;
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            fmtInfoStr = context.getResources().getString(R.string.email_send_success) + ":" + email;
        } else {
            // On failure the enum constant's name is appended after the colon.
            fmtInfoStr = context.getResources().getString(R.string.email_send_failed) + ":" + result;
        }

        // The dialog only informs the user: every button callback is empty, and the screen stays
        // open.
        new MaterialDialog.Builder(context).title(R.string.prompt).content(fmtInfoStr).positiveText(R.string.besure)
                .callback(new MaterialDialog.ButtonCallback() {//点击确定时不作操作
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_next:
                requestPasswordReset();
                break;
            default:
                break;
        }
    }
}
