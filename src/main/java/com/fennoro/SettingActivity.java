/*
 * Runs the settings screen for one GizWifiDevice and turns taps on its bars into device requests
 * or direct screen changes. Most requests are byte arrays written under the key ARM_DISARM_LS and
 * begin with a command byte and the four digits of the device password. While a request is
 * pending, a non-cancelable loading dialog is shown. Replies come back as "receiveData" broadcasts
 * filtered by the device's did. The receiver closes the dialog and then opens the matching editor
 * activity with the reply's extras, or shows a toast. The shared progressDialog field marks that a
 * request is in flight, and most reply branches act only while it is still set.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.AppPreferences;
import com.fennoro.util.ToastUtil;
import com.fennoro.widget.JBar;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Needs a GizWifiDevice plus non-empty "data" and "timeData" strings in its launching intent.
 * Without all three it finishes in onCreate before any view or receiver is set up.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Each bar is looked up in initViews, and a click on any of them is routed to onClick.
     */
    JBar defenceAttributeBar, modifyPwdBar, alarmPhoneBar, messagePhoneBar, jinghaoBar;
    JBar timerBar, switchBar, timeBar, studyYaokongBar;
    GizWifiDevice device;
    MaterialDialog progressDialog;
    /**
     * Bound to the main looper so that deviceListener callbacks from the SDK can touch dialogs and
     * toasts on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the new password typed into the modify dialog, from the moment it is sent until
     * the 0x0091 reply stores it for this did. Requests read the current password from
     * AppPreferences instead.
     */
    String devicePassword;
    /**
     * The four alarm numbers are filled from two reply pages: phone1 and phone2 from type 1,
     * phone3 and phone4 from type 2.
     */
    String phone1, phone2, phone3, phone4;
    /**
     * The type 1 reply fills the first two numbers, and the type 2 reply fills only the third.
     */
    String messagePhone1, messagePhone2, messagePhone3;
    /**
     * Set once registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * actually registered. This matters because onCreate can finish early.
     */
    boolean registered = false;
    String dataString = "";
    String timeDataString = "";
    /**
     * Selects which editor the 0x0082 settings reply opens: 0 SettingJinghaoActivity, 1
     * SettingTimerActivity, 2 SettingTimeActivity, and any other value SettingSwitchActivity.
     * onClick sets it just before sending the shared 0x02 read.
     */
    int settingType = 0;

    /**
     * Each flag records that one page of the two-page phone reply has arrived. onClick clears both
     * before a new request, so pages from an earlier request are not counted.
     */
    boolean hasAlarmPhone1 = false, hasAlarmPhone2 = false;
    boolean hasMessagePhone1 = false, hasMessagePhone2 = false;
    /**
     * Handles every reply for the screen. Because it is registered without a Handler, onReceive
     * runs on the main thread and can dismiss dialogs directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            // 获取WiFiBox的设备数据变更
            if (intent.getAction().equals("receiveData")) {

                // Missing extras read as false and 0. A reply without "cmd" therefore never
                // reaches the command branches below.
                boolean result = intent.getBooleanExtra("result", false);
                int sn = intent.getIntExtra("sn", 0);
                int cmd = intent.getIntExtra("cmd", 0);
                GizWifiDevice device = intent.getParcelableExtra("device");
                // A reply of this device with sn >= 1 and result false is a failed request. It
                // closes the loading dialog and toasts once. Further failures toast nothing while
                // no dialog is open.
                if (sn >= 1 && !result && SettingActivity.this.device.getDid().equals(device.getDid())) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        ToastUtil.showToast(SettingActivity.this.context,
                                R.string.operator_failed);
                    }
                }

                // Replies for other devices, matched by did, are ignored entirely.
                if (SettingActivity.this.device.getDid().equals(device.getDid())) {
                    // Only replies with sn 0 and a non-zero cmd are routed by command code.
                    // Replies with sn of 1 or more are handled only by the failure check above.
                    if (sn == 0 && cmd != 0) {
                        if (cmd == 0x0082) {
                            // 读取设置数据，打开对应的设置页面

                            String data = intent.getStringExtra("data");
                            String timeData = intent.getStringExtra("timeData");
                            // Acts only while the loading dialog is up, so a settings reply nobody
                            // asked for opens no screen.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                if (settingType == 0) {
                                    // All four editors get the same extras: the device from this
                                    // broadcast (same did as this activity's device), the cmd, and
                                    // the raw data and timeData strings.
                                    Intent jinghaoIntent = new Intent(SettingActivity.this.context, SettingJinghaoActivity.class);
                                    jinghaoIntent.putExtra("device", device);
                                    jinghaoIntent.putExtra("cmd", cmd);
                                    jinghaoIntent.putExtra("timeData", timeData);
                                    jinghaoIntent.putExtra("data", data);
                                    SettingActivity.this.context.startActivity(jinghaoIntent);
                                } else if (settingType == 1) {
                                    Intent timerIntent = new Intent(SettingActivity.this.context, SettingTimerActivity.class);
                                    timerIntent.putExtra("device", device);
                                    timerIntent.putExtra("cmd", cmd);
                                    timerIntent.putExtra("timeData", timeData);
                                    timerIntent.putExtra("data", data);
                                    SettingActivity.this.context.startActivity(timerIntent);
                                } else if (settingType == 2) {
                                    Intent timeIntent = new Intent(SettingActivity.this.context, SettingTimeActivity.class);
                                    timeIntent.putExtra("device", device);
                                    timeIntent.putExtra("cmd", cmd);
                                    timeIntent.putExtra("timeData", timeData);
                                    timeIntent.putExtra("data", data);
                                    SettingActivity.this.context.startActivity(timeIntent);
                                } else {
                                    Intent switchIntent = new Intent(SettingActivity.this.context, SettingSwitchActivity.class);
                                    switchIntent.putExtra("device", device);
                                    switchIntent.putExtra("cmd", cmd);
                                    switchIntent.putExtra("timeData", timeData);
                                    switchIntent.putExtra("data", data);
                                    SettingActivity.this.context.startActivity(switchIntent);
                                }
                            }
                        } else if (cmd == 0x0091) {
                            // 设置密码
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                ToastUtil.showToast(SettingActivity.this.context,
                                        R.string.operator_success);
                                // Saves the password under this device's did, so later calls to
                                // sendDeviceCommand and the defence read build their payload from
                                // the new digits.
                                AppPreferences.getInstance().setDevicePassword(SettingActivity.this.context, devicePassword,
                                        SettingActivity.this.device.getDid());
                            }
                        } else if (cmd == 0x0093) {
                            // 获取防区信息
                            String data = intent.getStringExtra("data");
                            // Opens DefenceAttributeSetActivity only if a request is still
                            // pending, passing the raw data string along.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                Intent defenceIntent = new Intent(SettingActivity.this.context, DefenceAttributeSetActivity.class);
                                defenceIntent.putExtra("data", data);
                                defenceIntent.putExtra("device", SettingActivity.this.device);
                                SettingActivity.this.context.startActivity(defenceIntent);
                            }
                        } else if (cmd == 0x009e) {
                            // 获取报警电话
                            int type = intent.getIntExtra("type", 0);
                            // The first page carries two numbers. If the request is still pending,
                            // the dialog is closed and cleared so that sendDeviceCommand's guard
                            // lets the follow-up request through. That request is cmd 0x001e with
                            // length 2, and it opens a fresh loading dialog that the type 2 page
                            // then needs.
                            if (type == 1) {
                                hasAlarmPhone1 = true;
                                phone1 = intent.getStringExtra("phone1");
                                phone2 = intent.getStringExtra("phone2");
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                    sendDeviceCommand(0x001e, 2, 4);
                                    return;
                                } else {
                                    return;
                                }
                            }
                            // The second page supplies the third and fourth numbers, read from the
                            // same "phone1"/"phone2" extras as the first page.
                            if (type == 2) {
                                hasAlarmPhone2 = true;
                                phone3 = intent.getStringExtra("phone1");
                                phone4 = intent.getStringExtra("phone2");
                            }
                            // Waits until both pages have arrived since the last click. A type 2
                            // page alone changes nothing visible.
                            if (!hasAlarmPhone1 || !hasAlarmPhone2) {
                                return;
                            }
                            // Example: a click sends 0x1e length 1, the type 1 reply sends 0x1e
                            // length 2, and the type 2 reply finds the dialog showing and opens
                            // AlarmPhoneActivity with all four numbers.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                Intent phoneIntent = new Intent(SettingActivity.this.context, AlarmPhoneActivity.class);
                                phoneIntent.putExtra("device", SettingActivity.this.device);
                                phoneIntent.putExtra("phone1", phone1);
                                phoneIntent.putExtra("phone2", phone2);
                                phoneIntent.putExtra("phone3", phone3);
                                phoneIntent.putExtra("phone4", phone4);
                                SettingActivity.this.context.startActivity(phoneIntent);
                            } else {
                                return;
                            }
                        } else if (cmd == 0x009f) {
                            // 获取短信电话
                            int type = intent.getIntExtra("type", 0);
                            // Same two-step chain as the alarm numbers, but the follow-up is cmd
                            // 0x001f with length 2.
                            if (type == 1) {
                                hasMessagePhone1 = true;
                                messagePhone1 = intent.getStringExtra("phone1");
                                messagePhone2 = intent.getStringExtra("phone2");
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                    sendDeviceCommand(0x001f, 2, 4);
                                    return;
                                } else {
                                    return;
                                }

                            }
                            if (type == 2) {
                                hasMessagePhone2 = true;
                                // Only the "phone1" extra of the second page is used, giving three
                                // message numbers in total.
                                messagePhone3 = intent.getStringExtra("phone1");
                            }
                            if (!hasMessagePhone1 || !hasMessagePhone2) {
                                return;
                            }
                            // Opens MessagePhoneActivity only when both pages arrived and the
                            // chained request's dialog is still showing.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                Intent phoneIntent = new Intent(SettingActivity.this.context, MessagePhoneActivity.class);
                                phoneIntent.putExtra("device", SettingActivity.this.device);
                                phoneIntent.putExtra("phone1", messagePhone1);
                                phoneIntent.putExtra("phone2", messagePhone2);
                                phoneIntent.putExtra("phone3", messagePhone3);
                                SettingActivity.this.context.startActivity(phoneIntent);
                            } else {
                                return;
                            }
                        } else if (cmd == 0x0080) {
                            // 密码错误
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                ToastUtil.showToast(SettingActivity.this.context, R.string.error_device_password);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Sends a read or control command with the stored device password. Payload bytes are: cmd, the
     * four password digits, dataLength. For example, password "1234" with cmd 0x1e and length 1
     * gives {0x1e, 1, 2, 3, 4, 1}. sn is passed on to the write. Nothing is sent
     * while a loading dialog is showing, so only one request is in flight.
     */
    private void sendDeviceCommand(int cmd, int dataLength, int sn) {
        // While a dialog is showing, the call returns without writing anything and without
        // changing any state.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // This local shadows the field of the same name. It is always the password stored for this
        // did, never one still being changed.
        String devicePassword = AppPreferences.getInstance().getDevicePassword(context,
                device.getDid());
        // Built as non-cancelable, so the back key does not close it. It stays until a reply
        // branch or the failure check dismisses it.
        progressDialog = new MaterialDialog.Builder(context)
                .title(R.string.prompt).content(R.string.loading)
                .progress(true, 0).cancelable(false).show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Needs a stored password of at least four characters, each a decimal digit. Otherwise
        // substring or Integer.parseInt throws after the dialog is already showing.
        int a = Integer.parseInt(devicePassword.substring(0, 1));
        int b = Integer.parseInt(devicePassword.substring(1, 2));
        int c = Integer.parseInt(devicePassword.substring(2, 3));
        int d = Integer.parseInt(devicePassword.substring(3, 4));
        ConcurrentHashMap<String, Object> commandMap = new ConcurrentHashMap<String, Object>();
        commandMap.put("ARM_DISARM_LS", new byte[]{(byte) cmd, (byte) a, (byte) b, (byte) c, (byte) d,
                (byte) dataLength});
        // sn is handed to the SDK with the write. The receiver treats replies carrying sn of 1 or
        // more as request results and uses sn 0 for data.
        device.write(commandMap, sn);
    }

    /**
     * Binds each settings bar to its view id and makes this activity its click listener.
     */
    @Override
    protected void initViews() {
        String[] dataStringArray = dataString.split(":");
        String[] timeStringArray = timeDataString.split(":");

        defenceAttributeBar = (JBar) findViewById(R.id.button_defence_attribute_set);
        defenceAttributeBar.setOnClickListener(this);
        modifyPwdBar = (JBar) findViewById(R.id.layout_modify_pwd);
        modifyPwdBar.setOnClickListener(this);
        alarmPhoneBar = (JBar) findViewById(R.id.layout_alarm_phone);
        alarmPhoneBar.setOnClickListener(this);
        messagePhoneBar = (JBar) findViewById(R.id.layout_message_phone);
        messagePhoneBar.setOnClickListener(this);
        jinghaoBar = (JBar) findViewById(R.id.layout_jinghao_set);
        jinghaoBar.setOnClickListener(this);
        timerBar = (JBar) findViewById(R.id.layout_timer_set);
        timerBar.setOnClickListener(this);
        timeBar = (JBar) findViewById(R.id.layout_time_set);
        timeBar.setOnClickListener(this);
        switchBar = (JBar) findViewById(R.id.layout_switch_set);
        switchBar.setOnClickListener(this);
        studyYaokongBar = (JBar) findViewById(R.id.layout_study_yaokong_set);
        studyYaokongBar.setOnClickListener(this);
    }

    /**
     * Shows the three-field password dialog. After validation succeeds, it sends the change
     * command with both the old and new digits.
     */
    public void showModifyPwdDialog(final GizWifiDevice device) {
        // Reuses the progressDialog field for the input dialog, so it refuses to open while any
        // loading dialog is still showing.
        if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog = new MaterialDialog.Builder(
                    context)
                    .title(context.getResources().getString(R.string.modify_device_password))
                    .customView(R.layout.dialog_modify_pwd, true)
                    .positiveText(R.string.besure)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            EditText oldPassword = (EditText) dialog.getCustomView()
                                    .findViewById(R.id.edit1);
                            EditText newPassword = (EditText) dialog.getCustomView()
                                    .findViewById(R.id.edit2);
                            EditText confirmPassword = (EditText) dialog.getCustomView()
                                    .findViewById(R.id.edit3);
                            String originPwd = oldPassword.getText()
                                    .toString().trim();
                            String pwd = newPassword.getText().toString()
                                    .trim();
                            String confirmPwd = confirmPassword.getText()
                                    .toString().trim();
                            // Checks run in order and stop at the first failure with a toast: old
                            // empty, old not 4 characters, new empty, new not 4 characters,
                            // confirm empty, confirm different from new.
                            if ("".equals(originPwd)) {
                                ToastUtil.showToast(context,
                                        R.string.input_origin_device_pwd);
                                return;
                            }
                            if (originPwd.length() != 4) {
                                ToastUtil.showToast(context,
                                        R.string.error_pwd_format);
                                return;
                            }
                            if ("".equals(pwd)) {
                                ToastUtil.showToast(context,
                                        R.string.input_new_device_pwd);
                                return;
                            }
                            if (pwd.length() != 4) {
                                ToastUtil.showToast(context,
                                        R.string.error_pwd_format);
                                return;
                            }
                            if ("".equals(confirmPwd)) {
                                ToastUtil.showToast(context, R.string.re_input);
                                return;
                            }
                            if (!confirmPwd.equals(pwd)) {
                                ToastUtil.showToast(context,
                                        R.string.error_different_password);
                                return;
                            }
                            // Replaces the input dialog in progressDialog with a loading dialog.
                            // That way the 0x0091 and 0x0080 replies find a pending request to
                            // close.
                            progressDialog = new MaterialDialog.Builder(
                                    context).title(R.string.prompt)
                                    .content(R.string.loading).progress(true, 0)
                                    .cancelable(false).show();
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });

                            // Kept in the field until the 0x0091 reply stores it. Another change
                            // before that reply would overwrite it.
                            devicePassword = pwd;
                            // Each character becomes one digit byte; for example "0427" gives 0,
                            // 4, 2, 7.
                            int a = Integer.parseInt(originPwd.substring(0, 1));
                            int b = Integer.parseInt(originPwd.substring(1, 2));
                            int c = Integer.parseInt(originPwd.substring(2, 3));
                            int d = Integer.parseInt(originPwd.substring(3, 4));
                            int e = Integer.parseInt(pwd.substring(0, 1));
                            int f = Integer.parseInt(pwd.substring(1, 2));
                            int g = Integer.parseInt(pwd.substring(2, 3));
                            int h = Integer.parseInt(pwd.substring(3, 4));
                            ConcurrentHashMap<String, Object> commandMap = new ConcurrentHashMap<String, Object>();
                            // Example: old "1234" and new "5678" give {0x11, 1, 2, 3, 4, 5, 6, 7,
                            // 8}. The old digits come first, so the device can check them before
                            // applying the new ones.
                            commandMap.put("ARM_DISARM_LS", new byte[]{0x11, (byte) a,
                                    (byte) b, (byte) c, (byte) d, (byte) e, (byte) f, (byte) g,
                                    (byte) h});
                            // Written with sn 0x19 (25), so a failed change comes back to the
                            // receiver as an sn of 1 or more with result false.
                            SettingActivity.this.device.write(commandMap, 0x19);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {

                        }
                    }).build();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Handles data callbacks by posting them to the main thread. There it closes any open dialog,
     * including an input dialog, before looking at the result.
     */
    GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
        @Override
        public void didReceiveData(GizWifiErrorCode result,
                final GizWifiDevice device,
                final ConcurrentHashMap<String, Object> dataMap, final int sn) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Success with sn 0 and a "data" map is treated as pushed device data and
                    // shows no toast. Any other success shows operator_success, and any error code
                    // shows operator_failed.
                    if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                        if (sn == 0 && dataMap.get("data") != null) {
                            ConcurrentHashMap<String, Object> dataHashMap = (ConcurrentHashMap<String, Object>) dataMap
                                    .get("data");
                            // The ARM_DISARM_LS bytes are read from the nested data map, but
                            // nothing in this callback acts on them.
                            if (dataHashMap.get("ARM_DISARM_LS") != null) {
                                byte[] bytes = (byte[]) dataHashMap
                                        .get("ARM_DISARM_LS");
                            }
                        } else {
                            ToastUtil.showToast(context, R.string.operator_success);
                        }
                    } else {
                        ToastUtil.showToast(context,
                                R.string.operator_failed);
                    }
                }
            });
        }
    };



    /**
     * Registers the receiver for the "receiveData" action and then sets registered, which
     * onDestroy checks.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiveData");
        // On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
        // app. Earlier versions instead require the sender to hold App.RECEIVER_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // A null scheduler makes onReceive run on the main thread.
            context.registerReceiver(receiver, filter, App.RECEIVER_PERMISSION, null);
        }
        registered = true;
    }

    @Override
    public void onClick(View v) {
        // Bars that read from the device send a request and leave the next step to the receiver.
        // Only the study bar opens its screen straight away.
        switch (v.getId()) {
            case R.id.button_defence_attribute_set:
                // The same single-request guard as sendDeviceCommand, repeated because this
                // request builds its own five-byte payload without a length byte.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                String devicePassword = AppPreferences.getInstance().getDevicePassword(context,
                        device.getDid());
                progressDialog = new MaterialDialog.Builder(context)
                        .title(R.string.prompt).content(R.string.loading)
                        .progress(true, 0).cancelable(false).show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                int a = Integer.parseInt(devicePassword.substring(0, 1));
                int b = Integer.parseInt(devicePassword.substring(1, 2));
                int c = Integer.parseInt(devicePassword.substring(2, 3));
                int d = Integer.parseInt(devicePassword.substring(3, 4));
                ConcurrentHashMap<String, Object> commandMap = new ConcurrentHashMap<String, Object>();
                // Defence read payload is 0x13 plus the four password digits, sent with sn 28. The
                // 0x0093 reply opens DefenceAttributeSetActivity.
                commandMap.put("ARM_DISARM_LS", new byte[]{0x13, (byte) a, (byte) b, (byte) c,
                        (byte) d});
                // Sent with sn 28.
                device.write(commandMap, 28);
                break;
            case R.id.layout_modify_pwd:
                showModifyPwdDialog(device);
                break;
            case R.id.layout_alarm_phone:
                // Clears both page flags before asking for the first page, so only replies to this
                // request can complete the pair.
                hasAlarmPhone1 = false;
                hasAlarmPhone2 = false;
                sendDeviceCommand(0x1e, 1, 4);
                break;
            case R.id.layout_message_phone:
                // Same reset for the message numbers before sending 0x1f with length 1.
                hasMessagePhone1 = false;
                hasMessagePhone2 = false;
                sendDeviceCommand(0x1f, 1, 4);
                break;
            case R.id.layout_jinghao_set:
                // All four editor bars send the identical 0x02 read with length 0x80. Only
                // settingType decides which screen the 0x0082 reply opens.
                settingType = 0;
                sendDeviceCommand(0x02, 0x80, 4);
                break;
            case R.id.layout_timer_set:
                settingType = 1;
                sendDeviceCommand(0x02, 0x80, 4);
                break;
            case R.id.layout_time_set:
                settingType = 2;
                sendDeviceCommand(0x02, 0x80, 4);
                break;
            case R.id.layout_switch_set:
                settingType = 3;
                sendDeviceCommand(0x02, 0x80, 4);
                break;
            // Passes only the device, because this screen needs no data read first.
            case R.id.layout_study_yaokong_set:
                Intent intent = new Intent(context, SettingStudyYaokongActivity.class);
                intent.putExtra("device", device);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing device ends the activity before any view or receiver exists, and registered
        // stays false.
        device = getIntent().getParcelableExtra("device");
        if (device == null) {
            finish();
            return;
        }
        dataString = getIntent().getStringExtra("data");
        timeDataString = getIntent().getStringExtra("timeData");
        // Both strings must be non-empty, because initViews splits them on ":".
        if (TextUtils.isEmpty(dataString) || TextUtils.isEmpty(timeDataString)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting);
        // Registered last, only after all preconditions pass, so replies start arriving once the
        // layout is set.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

}
