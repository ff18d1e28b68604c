/*
 * Sends two requests for one GizWifiDevice. Both are six-byte ARM_DISARM_LS writes with opcode
 * 0x1B and the stored four-digit password, and they differ only in the last byte. onCreate
 * requires the device from the intent and registers dataReceiver, and initViews wires studyButton
 * and deleteButton to onClick. The study request is written at once. The delete request first asks
 * for confirmation and writes only from the positive button. progressDialog is shared by onClick,
 * the confirmation callback and dataReceiver, which closes it and shows the outcome when the
 * device answers.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.AppPreferences;
import com.fennoro.util.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

public class SettingStudyYaokongActivity extends BaseActivity{
    /**
     * Its did picks the stored password and filters incoming broadcasts.
     */
    GizWifiDevice device;
    TextView studyButton;
    TextView deleteButton;
    /**
     * In the delete flow this briefly holds the confirmation dialog before the loading dialog; the
     * guards in onClick check whichever dialog it holds.
     */
    MaterialDialog progressDialog;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only after registration, so onDestroy does not unregister when onCreate finished early.
     */
    boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getIntent().getParcelableExtra("device");
        // Closes before setting the layout or registering the receiver when the intent carries no
        // device.
        if (device == null) { finish(); return; }
        setContentView(R.layout.activity_setting_study_yaokong);
        registerDataReceiver();
    }

    @Override
    protected void initViews() {
        studyButton = (TextView) findViewById(R.id.text_study_yaokong);
        studyButton.setOnClickListener(this);

        deleteButton = (TextView) findViewById(R.id.text_delete_yaokong);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Handles receiveData broadcasts for this device. A failed acknowledgement (sn of 1 or more,
     * result false) ends the request. A cmd 155 report with sn 0 decides success or failure from
     * its state extra.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receiveData")) {
                boolean result = intent.getBooleanExtra("result", false);
                int sn = intent.getIntExtra("sn", 0x00);

                int cmd = intent.getIntExtra("cmd", 0);
                GizWifiDevice device = intent.getParcelableExtra("device");
                // Replies for other devices must not close this screen's dialog.
                if (!SettingStudyYaokongActivity.this.device.getDid().equals(device.getDid())) {
                    return ;
                }

                // A successful acknowledgement is ignored here; the dialog waits for the cmd 155
                // report.
                if (sn >= 1 && !result && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    ToastUtil.showToast(SettingStudyYaokongActivity.this.context, R.string.operator_failed);
                }

                if (sn == 0x00 && cmd != 0) {
                    if (cmd == 155) {
                        // result of a remote learn or delete request
                        int state = intent.getIntExtra("state", 0x00); //0设置失败，1设置成功
                        // A report with no pending request is ignored completely.
                        if (progressDialog == null) { return; }
                        progressDialog.dismiss();
                        progressDialog = null;
                        // Only 1 counts as success; a missing extra reads as 0 and shows the
                        // failure toast.
                        if (state == 0x01) {
                            ToastUtil.showToast(SettingStudyYaokongActivity.this.context, R.string.operator_success);
                        } else {
                            ToastUtil.showToast(SettingStudyYaokongActivity.this.context, R.string.operator_failed);
                        }
                    } else if (cmd == 128) {
                        // wrong device password
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            ToastUtil.showToast(SettingStudyYaokongActivity.this.context, R.string.error_device_password);
                        }
                    }
                }
            }
        }
    };

    public void registerDataReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("receiveData");
        // Delivery is limited to broadcasters that hold App.RECEIVER_PERMISSION.
        this.context.registerReceiver(dataReceiver, myIntentFilter, App.RECEIVER_PERMISSION, null);
        receiverRegistered = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_study_yaokong:
                // Drops taps while any dialog held in progressDialog is showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return ;
                }

                String password = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
                progressDialog = new MaterialDialog.Builder(context)
                        .title(R.string.prompt)
                        .content(R.string.loading)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                // The payload is {0x1B, d1, d2, d3, d4, 0x01}, with d1..d4 being the first four
                // password characters parsed as digits; for password "1234" this gives 1B 01 02 03
                // 04 01. A shorter password or a non-digit makes substring or parseInt throw.
                int OPCODE = 0x1B;
                int mima1 = Integer.parseInt(password.substring(0,1));
                int mima2 = Integer.parseInt(password.substring(1,2));
                int mima3 = Integer.parseInt(password.substring(2,3));
                int mima4 = Integer.parseInt(password.substring(3,4));
                int OPERATOR = 0x01;

                ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<>();
                hashMap.put("ARM_DISARM_LS", new byte []{(byte)OPCODE,(byte)mima1,(byte)mima2,(byte)mima3,(byte)mima4,(byte)OPERATOR });

                // Serial 201 is nonzero, so a failed acknowledgement lands in the sn of 1 or more
                // branch of dataReceiver.
                device.write(hashMap, 201);
                break;
            case R.id.text_delete_yaokong:
                // The confirmation dialog is stored in progressDialog, so this guard also drops
                // taps while the confirmation is open.
                if (progressDialog != null && progressDialog.isShowing()) { return ; }

                progressDialog = new MaterialDialog.Builder(context)
                        .title(R.string.prompt)
                        .content(context.getResources().getString(R.string.sure_to_delete_yaokong))
                        .positiveText(R.string.besure)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback(){
                            @Override
                            public void onPositive(MaterialDialog dlg) {
                                // The confirmation is closed first, then the field is replaced by
                                // the loading dialog, so the receiver dismisses the loading
                                // dialog.
                                progressDialog.dismiss();

                                String password = AppPreferences.getInstance().getDevicePassword(SettingStudyYaokongActivity.this.context, SettingStudyYaokongActivity.this.device.getDid());
                                SettingStudyYaokongActivity.this.progressDialog = new MaterialDialog.Builder(SettingStudyYaokongActivity.this.context)
                                        .title(R.string.prompt)
                                        .content(R.string.loading)
                                        .progress(true, 0)
                                        .cancelable(false)
                                        .show();
                                SettingStudyYaokongActivity.this.progressDialog.setCanceledOnTouchOutside(false);
                                SettingStudyYaokongActivity.this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });

                                int OPCODE = 0x1B;
                                int mima1 = Integer.parseInt(password.substring(0,1));
                                int mima2 = Integer.parseInt(password.substring(1,2));
                                int mima3 = Integer.parseInt(password.substring(2,3));
                                int mima4 = Integer.parseInt(password.substring(3,4));
                                // 0x00 here, against 0x01 for the study request, is the only byte
                                // that differs between the two payloads.
                                int OPERATOR =  0x00;

                                ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<>();
                                hashMap.put("ARM_DISARM_LS", new byte [] {(byte)OPCODE,(byte)mima1,(byte)mima2,(byte)mima3,(byte)mima4,(byte)OPERATOR});

                                // Serial 202 is nonzero like 201, so the receiver treats failures
                                // of both requests the same way.
                                SettingStudyYaokongActivity.this.device.write(hashMap, 202);
                            }
                            @Override
                            public void onNegative(MaterialDialog dlg) {

                            }
                            @Override
                            public void onNeutral(MaterialDialog dlg) {

                            }
                        }).show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when onCreate finished before registering the receiver.
        if (receiverRegistered) {
            context.unregisterReceiver(dataReceiver);
            receiverRegistered = false;
        }
    }
}
