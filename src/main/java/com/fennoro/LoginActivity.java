/*
 * Signs the user in through the Gizwits SDK and registers the device for JPush notifications. The
 * username field is filled from an "email" intent extra when one is present, and otherwise from
 * the stored recent email. A successful login stores uid and token (read later by DeviceActivity),
 * sets the JPush alias, binds the push channel to the token and opens MainActivity. The register
 * and forgot-password buttons open chooser dialogs that start the email or phone screen with
 * request code 0.
 */
package com.fennoro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.AppPreferences;
import com.fennoro.util.AppUtil;
import com.fennoro.util.ToastUtil;

import java.util.Set;

public class LoginActivity extends BaseActivity {

    TextView loginButton, registerButton, forgotPasswordButton;
    EditText usernameEdit, passwordEdit;
    MaterialDialog loadingDialog, registerDialog, forgotPasswordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        //设置各个按钮
        loginButton = (TextView) findViewById(R.id.text_button_login);
        registerButton = (TextView) findViewById(R.id.text_button_register);
        forgotPasswordButton = (TextView) findViewById(R.id.text_button_forgot_password);
        //用户名和密码
        usernameEdit = (EditText) findViewById(R.id.edit_username);
        // The extra is read here but applied only after the listeners are set; it takes priority
        // over the stored email.
        String email = getIntent().getStringExtra("email");

        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        //密码切换不可见
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod()); //隐藏密码

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        //设置账号框中显示上次登录的账号+将焦点定位到用户名输入框
        if (email != null && !"".equals(email)) {
            usernameEdit.setText(email);
        } else {
            usernameEdit.setText(AppPreferences.getInstance().getRecentLoginEmail(context));
        }
        AppUtil.showKeyboardDelayed(context, usernameEdit);
    }

    @Override
    protected void onUserLogin(GizWifiErrorCode result, String uid, String token) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();//进度条框
            loadingDialog = null;
        }
        if (GizWifiErrorCode.GIZ_SDK_SUCCESS != result) {//登录失败
            // getErrorMessage turns the SDK code into the toast text; the screen stays open for
            // another try.
            ToastUtil.showToastText(context, getErrorMessage(result));
        } else {
            //记录当前用户，供下次默认填用
            AppPreferences.getInstance().setRecentLoginUid(context, uid);
            // These are the values DeviceActivity.loadBoundDevices reads; it needs both to be
            // non-empty.
            AppPreferences.getInstance().setRecentLoginToken(context, token);
            // The JPush registration id is used as the alias, and below as the channel id too.
            String registerID=JPushInterface.getRegistrationID(context);
            JPushInterface.setAlias(context, registerID, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    // A response code of 0 means the alias was set; any other code is logged as a
                    // failure.
                    if(responseCode==0){
                        Log.e("Apptest","Alias: " + alias);
                    }else{
                        Log.e("Apptest","Result: "+responseCode);
                    }
                }
            });
            Log.e("my", "channel_ID:" + registerID);
            // Binds the push registration id to the user's token. The logout in DeviceActivity
            // unbinds the same id with the stored token.
            GizWifiSDK.sharedInstance().channelIDBind(token,registerID,registerID, GizPushType.GizPushJiGuang);
            // Finishing removes login from the back stack, so Back from MainActivity does not
            // return here.
            openActivity(MainActivity.class);//跳转到下个界面
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four screens started from this activity use request code 0.
        if (requestCode == 0) {
            if (resultCode == 1) {//邮箱
                String username = data.getStringExtra("username");
            }
        }
    }

    @Override//复写 OnClickListener 方法，responded when user clicked.
    public void onClick(View v) {
        // Both empty-input branches assign err, and the login branch breaks before the toast, so
        // err is always assigned where it is used.
        int err;
        String username, password;
        switch (v.getId()) {
            case R.id.text_button_login:
                username = usernameEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                if (username.equals("")) {
                    err = R.string.error_empty_username;
                } else if (password.equals("")) {
                    err = R.string.error_empty_password;
                } else {
                    loadingDialog = new MaterialDialog.Builder(LoginActivity.this)
                            .title(R.string.logining).content(R.string.wait).progress(true, 0).cancelable(false).show();//显示进度条
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                          Log.e("my","onDismiss");
                        }
                    });
                    // The username is saved before the login result is known, so it is stored even
                    // if login fails.
                    AppPreferences.getInstance().setRecentLoginUsername(this.context, username);
                    GizWifiSDK.sharedInstance().userLogin(username, password);//如果输入成功，以用户的身份登入数据存储平台。
                    // This break skips the toast below, which only runs on the two empty-input
                    // branches.
                    break;
                }
                // Example: an empty username gives an error_empty_username toast, and no request
                // is sent.
                ToastUtil.showToast(context, err);
                break;
            case R.id.text_button_register:
                //显示用户注册方式选择界面，让用户选择手机页面还是邮箱。
                registerDialog = new MaterialDialog.Builder(this.context)
                        .title(R.string.choose_register_type).customView(R.layout.dialog_register_choose, true).build();
                // A new chooser is built on each tap. text1 opens email registration and text2
                // opens phone registration.
                TextView registerByEmail = (TextView) registerDialog.getCustomView().findViewById(R.id.text1);
                TextView registerByPhone = (TextView) registerDialog.getCustomView().findViewById(R.id.text2);
                registerByEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser is dismissed and cleared before the next screen starts.
                        if (registerDialog != null) {
                            registerDialog.dismiss();
                            registerDialog = null;
                        }
                        startActivityForResult(new Intent(LoginActivity.this.context, RegisterActivity.class), 0);//跳转邮箱注册
                    }
                });
                registerByPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (registerDialog != null) {
                            registerDialog.dismiss();
                            registerDialog = null;
                        }
                        startActivityForResult(new Intent(LoginActivity.this.context, RegisterPhoneActivity.class), 0);//跳转手机注册
                    }
                });
                registerDialog.show();
                break;

            case R.id.text_button_forgot_password:
                //显示用户选择重置密码方式界面，让用户选择手机或者邮箱
                forgotPasswordDialog = new MaterialDialog.Builder(this.context)
                        .title(R.string.choose_register_type).customView(R.layout.dialog_forget_choose, true).build();

                // text1 opens the email reset screen and text2 the phone reset screen, following
                // the same dismiss-then-start pattern as registration.
                TextView resetByEmail = (TextView) forgotPasswordDialog.getCustomView().findViewById(R.id.text1);
                TextView resetByPhone = (TextView) forgotPasswordDialog.getCustomView().findViewById(R.id.text2);

                resetByEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (forgotPasswordDialog != null) {
                            forgotPasswordDialog.dismiss();
                            forgotPasswordDialog = null;
                        }
                        startActivityForResult(new Intent(LoginActivity.this.context, ForgotPasswordActivity.class), 0);//跳转邮箱重置密码页面
                    }
                });
                resetByPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (forgotPasswordDialog != null) {
                            forgotPasswordDialog.dismiss();
                            forgotPasswordDialog = null;
                        }
                        startActivityForResult(new Intent(LoginActivity.this.context, ForgotPasswordPhoneActivity.class), 0);//跳转手机重置密码页面
                    }
                });
                forgotPasswordDialog.show();
                break;
        }
    }

}
