/*
 * Resets a password for a phone account in two steps. The get-code button sends an SMS code
 * request using the app secret, and the next button submits phone, code and new password. Both
 * steps check their fields, then show a loading dialog that cannot be cancelled and is stored in
 * loadingDialog. Each SDK callback dismisses that dialog and shows a toast. A successful reset
 * closes the screen.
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
public class ForgotPasswordPhoneActivity extends BaseActivity {

    TextView nextButton;
    TextView getCodeButton;
    EditText phoneEdit, phoneCodeEdit, passwordEdit;//手机号、验证码、密码的输入框
    MaterialDialog loadingDialog;
    boolean cancelled;
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_phone);
    }
    @Override
    protected void initViews() {
        nextButton = (TextView) findViewById(R.id.text_button_next);//点击它完成密码重置
        getCodeButton = (TextView) findViewById(R.id.text_button_get);//点击它用于获取验证码

        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        phoneCodeEdit = (EditText) findViewById(R.id.edit_phone_code);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        //密码切换不可见
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        // Focuses the phone field and opens the keyboard after a delay, so the user can type right
        // away.
        AppUtil.showKeyboardDelayed(context, phoneEdit);
    }

    /**
     * On success the activity finishes and the screen that started it shows again; on failure the
     * user stays here to retry.
     */
    @Override
    protected void onUserPasswordChanged(GizWifiErrorCode result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {//修改密码成功
            ToastUtil.showToast(context, R.string.operator_success);
            finish();
        } else {
            ToastUtil.showToast(context, R.string.operator_failed);//密码修改失败
        }
    }

    @Override
    protected void onSmsCodeRequested(GizWifiErrorCode result, String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        //发送验证码反馈
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtil.showToast(context, R.string.get_phone_code_success);//验证码发送成功
        } else {
            // No separator is added, so the text is get_phone_code_failed immediately followed by
            // the enum constant's name.
            String fmtInfoStr = context.getResources().getString(R.string.get_phone_code_failed) + result;
            ToastUtil.showToastText(context, fmtInfoStr);//验证码发送失败
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_next:
                // Checks run in this order: phone, code, password. The first empty field shows a
                // toast and returns without a request.
                String phone = phoneEdit.getText().toString().trim();
                String code = phoneCodeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (phone == null || "".equals(phone)) {
                    ToastUtil.showToast(this, R.string.input_phone_number);//未填写手机号
                    return;
                }
                if (code == null || "".equals(code)) {
                    ToastUtil.showToast(this, R.string.input_phone_code);//未填写验证码
                    return;
                }
                if (password == null || "".equals(password)) {
                    ToastUtil.showToast(this, R.string.error_empty_password);//密码未填写
                    return;
                }
                cancelled = false;
                loadingDialog = new MaterialDialog.Builder(this)
                        .title(R.string.loading).content(R.string.wait).progress(true, 0).cancelable(false).show();
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled = true;
                    }
                });
                // The code the user received by SMS is sent together with the phone account type.
                GizWifiSDK.sharedInstance().resetPassword(phone, code, password, GizUserAccountType.GizUserPhone);
                break;
            case R.id.text_button_get:
                // Reuses the local phone declared in the next-button case, since locals in a
                // switch share one scope. It is assigned here before use.
                phone = phoneEdit.getText().toString().trim();
                if (phone == null || "".equals(phone)) {
                    ToastUtil.showToast(this, R.string.input_phone_number);//未填，手机号码
                    return;
                }
                cancelled = false;
                loadingDialog = new MaterialDialog.Builder(ForgotPasswordPhoneActivity.this)
                        .title(R.string.loading).content(R.string.wait).progress(true, 0).cancelable(false).show();
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled = true;
                    }
                });
                // Requests an SMS code to the phone number, authorised with App.appSecret. The
                // reply arrives in onSmsCodeRequested.
                GizWifiSDK.sharedInstance().requestSendPhoneSMSCode(App.appSecret, phone);
                break;
            default:
                break;
        }
    }

}
