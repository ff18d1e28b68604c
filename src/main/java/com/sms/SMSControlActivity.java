/*
 * Lets the user pick a stored device and send it one of six fixed commands as an SMS made from the
 * device password plus a code. initViews loads stored devices into an adapter and routes every
 * button to onClick. onClick maps each command button to a type from 1 to 6 for sendCommand, or
 * toggles the device list. sendCommand builds the text and hands it to sendSms, which opens the
 * messaging app with the number and body filled in. One receiver, registered in onCreate and
 * removed in onDestroy, reloads the list, records the chosen device and reports send results.
 */
package com.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sms.adapter.DeviceChooseAdapter;
import com.sms.model.Device;
import com.sms.sender.SoundPlayer;
import com.fennoro.App;
import com.fennoro.R;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.util.DialogHelper;
import com.fennoro.util.ToastUtil;

/**
 * Sends control commands to the selected device by SMS.
 */
public class SMSControlActivity extends BaseActivity {

    TextView deviceText;
    ImageView selectBtn;
    ListView listDevice;

    DeviceChooseAdapter deviceAdapter;

    /**
     * Null until a CHOOSE_DEVICE broadcast supplies a device. sendCommand only shows a toast while
     * it is null, and onDestroy clears it.
     */
    Device selectedDevice;
    /**
     * Type of the last command given to sendCommand, read later by the SMS_SEND_ACTION branch to
     * choose a sound.
     */
    int commandType;

    // BUTTONS
    /**Defence RelativeLayout*/
    RelativeLayout defenceBtn;
    RelativeLayout undefenceBtn;
    RelativeLayout switchOnBtn;
    RelativeLayout switchOffBtn;
    RelativeLayout homeBtn;
    RelativeLayout lightingBtn;

    MaterialDialog progressDialog;
    /**
     * Set by registerSmsReceiver and cleared in onDestroy, so the receiver is unregistered at most
     * once.
     */
    boolean registered = false;
    /**
     * Tracks whether listDevice is shown, so the show and hide methods do nothing when the list is
     * already in that state.
     */
    boolean listVisible = false;

    /**
     * Dispatches on the intent action. A CHOOSE_DEVICE intent replaces the selection and closes
     * the list, and a send result dismisses the loading dialog before reporting.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wale.control.REFRESH_DEVICE")) {
                // the device list has changed
                deviceAdapter.reload();

            } else if (intent.getAction().equals("com.wale.control.CHOOSE_DEVICE")) {
                // show the selected device
                selectedDevice = (Device)intent.getSerializableExtra("friend");
                // The device comes from the "friend" extra. The name shown here belongs to the
                // device that sendCommand will target.
                deviceText.setText(selectedDevice.getName());
                hideDeviceList();

            } else if (intent.getAction().equals("SMS_SEND_ACTION")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Any result code other than RESULT_OK is reported as a failure, with no sound.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        ToastUtil.showToast(SMSControlActivity.this.context, R.string.send_success);
                        // Odd command types play the on sound and even types play the off sound.
                        // For example, type 3 plays on and type 4 plays off.
                        switch (commandType) {
                            case 1:
                                SoundPlayer.getInstance().playOnSound(SMSControlActivity.this.context);
                                break;
                            case 2:
                                SoundPlayer.getInstance().playOffSound(SMSControlActivity.this.context);
                                break;
                            case 3:
                                SoundPlayer.getInstance().playOnSound(SMSControlActivity.this.context);
                                break;
                            case 4:
                                SoundPlayer.getInstance().playOffSound(SMSControlActivity.this.context);
                                break;
                            case 5:
                                SoundPlayer.getInstance().playOnSound(SMSControlActivity.this.context);
                                break;
                            case 6:
                                SoundPlayer.getInstance().playOffSound(SMSControlActivity.this.context);
                                break;
                        }

                        break;
                    default:
                        ToastUtil.showToast(SMSControlActivity.this.context, R.string.send_fail);
                        break;
                }

            } else if (intent.getAction().equals("SMS_DELIVERED_ACTION")) {
                Log.e("my", "SMS_DELIVERED_ACTION");
            }
        }
    };

    @Override
    protected void initViews() {
        deviceText = (TextView) findViewById(R.id.device_text);
        // Shows the name of a device that was already chosen when the views are built.
        if (selectedDevice != null) {
            deviceText.setText(selectedDevice.getName());
        }

        selectBtn = (ImageView) findViewById(R.id.select_btn);
        listDevice = (ListView) findViewById(R.id.list_device);

        // The adapter starts with the devices stored at this moment; later changes reach it only
        // through reload on a refresh broadcast.
        deviceAdapter = new DeviceChooseAdapter(context,
                DatabaseFacade.getFriends(context));
        listDevice.setAdapter(deviceAdapter);



        // BUTTONS
        defenceBtn = (RelativeLayout) findViewById(R.id.defence_btn);
        undefenceBtn = (RelativeLayout) findViewById(R.id.undefence_btn);
        switchOnBtn = (RelativeLayout) findViewById(R.id.switch_on_btn);
        switchOffBtn = (RelativeLayout) findViewById(R.id.switch_off_btn);
        homeBtn = (RelativeLayout) findViewById(R.id.home_btn);
        lightingBtn = (RelativeLayout) findViewById(R.id.lighting_btn);

        // CLICK EVENT
        defenceBtn.setOnClickListener(this);
        undefenceBtn.setOnClickListener(this);
        switchOnBtn.setOnClickListener(this);
        switchOffBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        lightingBtn.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
    }

    /**
     * Without a selected device it only shows a toast. The whole body is wrapped so that any
     * exception appears in a dialog with its message instead of ending the activity.
     */
    void sendCommand(int type) {
        try {
            if (selectedDevice == null) {
                ToastUtil.showToast(context, R.string.please_choose_device);
                return;
            }
            // Stored before sending so the receiver's result branch knows which sound to play.
            commandType = type;
            progressDialog = DialogHelper.createLoadingDialog(context);

            SmsManager smsManager = SmsManager.getDefault();
            Intent sentIntent = new Intent("SMS_SEND_ACTION");
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    sentIntent, 0);
            Intent deliveryIntent = new Intent("SMS_DELIVERED_ACTION");
            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                    deliveryIntent, 0);

            // the message is the device password followed by the command code
            String content = selectedDevice.getPassword();
            // Appends a code to the password. For example, password "1234" with type 5 gives
            // "12342#". Types 2 and 6 both add "0#", and any other type leaves the bare password.
            switch (type){
                case 1:
                    content += "1#";
                    break;
                case 2:
                    content += "0#";
                    break;
                case 3:
                    content += "3#";
                    break;
                case 4:
                    content += "4#";
                    break;
                case 5:
                    content += "2#";
                    break;
                case 6:
                    content += "0#";
                    break;
            }

            sendSms(selectedDevice.getNumber(), content);
        } catch (Exception ex) {
            DialogHelper.showConfirmDialog(context, "Test", ex.getMessage(), "Ok", "Cancel",null);
        }
    }

    /**
     * Opens the messaging app on an smsto: URI with the text in the "sms_body" extra, so the user
     * sees and sends the message there. The loading dialog is dismissed as soon as that app is
     * launched.
     */
    public void sendSms(String phoneNum, String text) {

        Uri smsUri = Uri.parse("smsto:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", text);
        startActivity(intent);
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Passing App.RECEIVER_PERMISSION means only broadcasters that hold that permission reach
     * smsReceiver.
     */
    public void registerSmsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wale.control.REFRESH_DEVICE");
        filter.addAction("com.wale.control.CHOOSE_DEVICE");
        filter.addAction("SMS_DELIVERED_ACTION");
        filter.addAction("SMS_SEND_ACTION");
        filter.addAction("SMS_SEND_ACTION");

        context.registerReceiver(smsReceiver, filter, App.RECEIVER_PERMISSION, null);
        registered = true;
    }

    /**
     * The visibility is set to GONE immediately after the fade-out starts, not when it ends.
     */
    void hideDeviceList() {
        if (listVisible) {
            listVisible = false;
            listDevice.startAnimation(AnimationUtils.loadAnimation(
                    context, android.R.anim.fade_out));
            listDevice.setVisibility(View.GONE);
        }
    }

    /**
     * The list is made visible before the fade-in starts so the animation has a view to draw.
     */
    void showDeviceList() {
        if (!listVisible) {
            listVisible = true;
            listDevice.setVisibility(View.VISIBLE);
            listDevice.startAnimation(AnimationUtils.loadAnimation(
                    context, android.R.anim.fade_in));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.defence_btn:
                sendCommand(1);
                break;

            case R.id.undefence_btn:
                sendCommand(2);
                break;

            case R.id.switch_on_btn:
                sendCommand(3);
                break;

            case R.id.switch_off_btn:
                sendCommand(4);
                break;

            case R.id.home_btn:
                sendCommand(5);
                break;

            case R.id.lighting_btn:
                sendCommand(6);
                break;

            case R.id.select_btn:
                if (listVisible) {
                    hideDeviceList();

                } else {
                    showDeviceList();
                }
                break;

            case R.id.mask:
                hideDeviceList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity_control);
        // Registered here and removed in onDestroy, so broadcasts are handled for the whole life
        // of the screen, not only while it is in front.
        registerSmsReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registered) {
            registered = false;
            context.unregisterReceiver(smsReceiver);
        }
        selectedDevice = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the list on pause means the screen returns with the list hidden.
        hideDeviceList();
    }

}
