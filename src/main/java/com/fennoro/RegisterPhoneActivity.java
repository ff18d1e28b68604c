/*
 * Registers a new account by phone number in two steps: first request an SMS verification code,
 * then submit the number, code and password. Both buttons share onClick and the single
 * loadingDialog field. Each step shows a non-cancelable progress dialog and calls the Gizwits SDK.
 * The answer comes back through onSmsCodeRequested or onUserRegistered, each of which closes the
 * dialog first. A successful registration returns the phone number to the caller under "username"
 * with result code 1 and finishes.
 */
package com.fennoro;

import android.content.DialogInterface;
import android.content.Intent;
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

public class RegisterPhoneActivity extends BaseActivity {


    EditText phoneEdit;
    EditText codeEdit;
    EditText passwordEdit;
    EditText rePasswordEdit;
    TextView registerButton;
    TextView getCodeButton;

    MaterialDialog loadingDialog;
    /**
     * Cleared before each request and set to true by the loading dialog's cancel listener.
     */
    boolean cancelled;



    @Override
    protected void initViews() {
        registerButton = (TextView) this.findViewById(R.id.text_button_register);
        getCodeButton = (TextView) this.findViewById(R.id.text_button_get);
        phoneEdit = (EditText) this.findViewById(R.id.edit_phone);
        codeEdit = (EditText) this.findViewById(R.id.edit_phone_code);
        passwordEdit = (EditText) this.findViewById(R.id.edit_password);

        passwordEdit.setTypeface(Typeface.DEFAULT);

        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        rePasswordEdit = (EditText) this.findViewById(R.id.edit_re_password);
        rePasswordEdit.setTypeface(Typeface.DEFAULT);
        rePasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        AppUtil.showKeyboardDelayed(context, phoneEdit);

    }

    @Override
    protected void onSmsCodeRequested(GizWifiErrorCode result, String token) {


        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        // Success shows a fixed message; on failure the error code's string form is appended to
        // the failure text, so the toast names the code.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtil.showToast(context, R.string.get_phone_code_success);
        } else {
            String text = context.getResources().getString(R.string.get_phone_code_failed) + result;
            ToastUtil.showToastText(context, text);
        }
    }

    @Override
    protected void onUserRegistered(GizWifiErrorCode result, String uid, String token) {


        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        // Any code other than GIZ_SDK_SUCCESS is turned into readable text by getErrorMessage, and
        // the screen stays open for another try.
        if (GizWifiErrorCode.GIZ_SDK_SUCCESS != result) {
            //show error info
            ToastUtil.showToastText(this.context, getErrorMessage(result));
        } else {
            Intent data = new Intent(this.context, LoginActivity.class);
            // The phone number is the account name for this account type, so it is what the caller
            // receives as the username.
            data.putExtra("username", phoneEdit.getText().toString().trim());
            //到登录页面
            this.setResult(1, data);
            this.finish();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.text_button_get:
                // Only emptiness is checked before a code is requested; the number's format is not
                // checked here.
                String phone = phoneEdit.getText().toString().trim();
                if (phone == null || "".equals(phone)) {
                    //remind user to input phone number
                    ToastUtil.showToast(this, R.string.input_phone_number);
                    return;
                }
                cancelled = false;
                //show loading dialog
                this.loadingDialog = new MaterialDialog.Builder(this)
                        .title(R.string.loading)
                        .content(R.string.wait)
                        .progress(true, 0)
                        .cancelable(false)

                        .show();
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled = true;
                    }
                });

                //send sms code
                GizWifiSDK.sharedInstance().requestSendPhoneSMSCode(App.appSecret, phone);

                break;
            case R.id.text_button_register:
                // The number is read again rather than kept from the code request, so it can
                // differ from the number the code was sent to.
                String phone1 = phoneEdit.getText().toString().trim();
                String phoneCode = codeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                String rePassword = rePasswordEdit.getText().toString().trim();
                // Checked in order, stopping at the first problem: number, code, password,
                // confirmation, then equality of the two trimmed passwords.
                if (phone1 == null || "".equals(phone1)) {
                    //remind user to input phone number
                    ToastUtil.showToast(this, R.string.input_phone_number);
                    return;
                }
                if (phoneCode == null || "".equals(phoneCode)) {
                    //remind user to input pin code
                    ToastUtil.showToast(this, R.string.input_phone_code);
                    return;
                }
                if (password == null || "".equals(password)) {
                    ToastUtil.showToast(this, R.string.error_empty_password);
                    return;
                }
                if (rePassword == null || "".equals(rePassword)) {
                    ToastUtil.showToast(this, R.string.error_empty_confirm_input);
                    return;
                }
                if (!password.equals(rePassword)) {
                    ToastUtil.showToast(this, R.string.error_different_password);
                    return;
                }
                cancelled = false;
                //show loading dialog
                this.loadingDialog = new MaterialDialog.Builder(this)
                        .title(R.string.loading)
                        .content(R.string.wait)
                        .progress(true, 0)
                        .cancelable(false)

                        .show();
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled = true;
                    }
                });

                //call register method
                GizWifiSDK.sharedInstance().registerUser(phone1, password, phoneCode, GizUserAccountType.GizUserPhone);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);

    }


}
