/*
 * Registers a new account with an email address and password. doRegister checks the fields in
 * order (email present, email format, password, confirmation, match) and stops at the first
 * failure with a toast. It then shows a progress dialog and asks the Gizwits SDK to register. The
 * outcome comes back through onUserRegistered, which closes the dialog and either shows the SDK's
 * error text or returns the email to the caller with result code 1 and finishes.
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

public class RegisterActivity extends BaseActivity {


    EditText usernameEdit;
    EditText passwordEdit;
    EditText rePasswordEdit;
    TextView registerButton;
    MaterialDialog loadingDialog;
    /**
     * Reset to false before each request and set to true by the loading dialog's cancel listener.
     */
    boolean cancelled;

    private void doRegister() {
        String username = usernameEdit.getText().toString().trim();
        // Both password fields are trimmed before they are compared, so leading and trailing
        // spaces are dropped from the password that is sent.
        String password = passwordEdit.getText().toString().trim();
        String rePassword = rePasswordEdit.getText().toString().trim();
        if (username == null || "".equals(username)) {
            //remind user to input email
            ToastUtil.showToast(this, R.string.input_username);
            return;
        }
        if (!AppUtil.isEmail(username)) {
            ToastUtil.showToast(context, R.string.error_email_format);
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
        GizWifiSDK.sharedInstance().registerUser(username, password, null, GizUserAccountType.GizUserEmail);


    }



    @Override
    protected void initViews() {
        registerButton = (TextView) this.findViewById(R.id.text_button_register);

        usernameEdit = (EditText) this.findViewById(R.id.edit_username);
        passwordEdit = (EditText) this.findViewById(R.id.edit_password);

        passwordEdit.setTypeface(Typeface.DEFAULT);

        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        rePasswordEdit = (EditText) this.findViewById(R.id.edit_re_password);
        rePasswordEdit.setTypeface(Typeface.DEFAULT);
        rePasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        registerButton.setOnClickListener(this);
        AppUtil.showKeyboardDelayed(context, usernameEdit);

    }

    @Override
    protected void onUserRegistered(GizWifiErrorCode result, String uid, String token) {


        // The dialog closes first, whatever the result, so the screen is usable again after a
        // failure.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        if (GizWifiErrorCode.GIZ_SDK_SUCCESS != result) {
            //show error info
            ToastUtil.showToastText(this.context, getErrorMessage(result));
        } else {
            Intent data = new Intent(this.context, LoginActivity.class);
            // On success the trimmed email is handed back under "username", with result code 1, to
            // whichever activity started this one.
            data.putExtra("username", usernameEdit.getText().toString().trim());
            //go to login page
            this.setResult(1, data);
            this.finish();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.text_button_register:
                doRegister();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

    }




}
