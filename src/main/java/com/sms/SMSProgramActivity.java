/*
 * Lets the user pick a stored device and send it any typed command text by SMS. initViews loads
 * stored devices into a choosing list and routes the send button, the select button and a mask
 * behind the list to onClick. Send trims the typed text, rejects empty input and passes it to
 * sendCommand. sendCommand checks that a device is chosen, then sendSms opens the messaging app
 * with the number and text filled in. One receiver, registered in onCreate and removed in
 * onDestroy, reloads the list, records the chosen device and reports send results.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sms.adapter.DeviceChooseAdapter;
import com.sms.model.Device;
import com.fennoro.App;
import com.fennoro.R;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.util.DialogHelper;
import com.fennoro.util.ToastUtil;

/**Sends a typed command to the selected device by SMS.*/
public class SMSProgramActivity extends BaseActivity {

    /**
     * 문자발송
     */
    TextView textSend;
    /**
     * Free-form text is sent as typed after trimming; no password or code is added to it.
     */
    EditText editCommand;

    TextView deviceText;
    ImageView selectBtn;
    ListView listDevice;

    DeviceChooseAdapter deviceAdapter;

    /**mask shown behind the device list*/
    ImageView mask;

    /**
     * Null until a CHOOSE_DEVICE broadcast supplies a device; sendCommand stops with a toast while
     * it is null.
     */
    Device selectedDevice;

    boolean registered = false;
    /**
     * Guards the show and hide methods so each runs its animation only when the state actually
     * changes.
     */
    boolean listVisible = false;

    MaterialDialog progressDialog;

    BroadcastReceiver  smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wale.control.REFRESH_DEVICE")) {
                // the device list has changed
                deviceAdapter.reload();

            } else if (intent.getAction().equals("com.wale.control.CHOOSE_DEVICE")) {
                // get the device that is selected and show it
                selectedDevice = (Device)intent.getSerializableExtra("friend");
                deviceText.setText(selectedDevice.getName());
                hideDeviceList();

            } else if (intent.getAction().equals("SMS_SEND_ACTION")) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Any result other than RESULT_OK is shown as a failure. No sound is played on
                // either outcome.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        ToastUtil.showToast(SMSProgramActivity.this.context, R.string.send_success);
                        break;
                    default:
                        ToastUtil.showToast(SMSProgramActivity.this.context, R.string.send_fail);
                        break;
                }

            } else if (intent.getAction().equals("SMS_DELIVERED_ACTION")) {
                Log.e("my", "SMS_DELIVERED_ACTION");
            }
        }
    };

    @Override
    protected void initViews() {
        textSend = (TextView) findViewById(R.id.text_send);
        editCommand = (EditText) findViewById(R.id.edit_command);

        deviceText = (TextView) findViewById(R.id.device_text);
        if (selectedDevice != null) {
            deviceText.setText(selectedDevice.getName());
        }

        selectBtn = (ImageView) findViewById(R.id.select_btn);
        listDevice = (ListView) findViewById(R.id.list_device);

        deviceAdapter = new DeviceChooseAdapter(context,
                DatabaseFacade.getFriends(context));
        listDevice.setAdapter(deviceAdapter);

        mask = (ImageView)findViewById(R.id.mask);
        // CLICK EVENT
        textSend.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        mask.setOnClickListener(this);
    }

    /**
     * Unlike the control screen's version, this one has no try/catch, so an exception reaches the
     * caller.
     */
    void sendCommand(String  command) {
        if (selectedDevice == null) {
            ToastUtil.showToast(context, R.string.please_choose_device);
            return;
        }

        progressDialog = DialogHelper.createLoadingDialog(context);

        SmsManager smsManager = SmsManager.getDefault();
        Intent sentIntent = new Intent("SMS_SEND_ACTION");
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                sentIntent, 0);
        Intent deliveryIntent = new Intent("SMS_DELIVERED_ACTION");
        PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                deliveryIntent, 0);

        // The command is sent unchanged. For example, typed text "  abc  " arrives here as "abc"
        // after onClick trims it.
        sendSms(selectedDevice.getNumber(),command);
    }


    /**
     * Hands the text to the messaging app through an smsto: URI and the "sms_body" extra. The
     * loading dialog created in sendCommand is dismissed as soon as that app is launched.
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

    public void registerSmsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wale.control.REFRESH_DEVICE");
        filter.addAction("com.wale.control.CHOOSE_DEVICE");
        filter.addAction("SMS_DELIVERED_ACTION");
        filter.addAction("SMS_SEND_ACTION");

        context.registerReceiver(smsReceiver, filter, App.RECEIVER_PERMISSION, null);
        registered = true;
    }

    /**
     * The mask and list are hidden in onAnimationEnd, so both stay on screen until the fade-out
     * finishes. listVisible changes at once, so a second call during the fade does nothing.
     */
    void hideDeviceList() {
        if (listVisible) {
            listVisible = false;
            Animation animation = AnimationUtils.loadAnimation(
                    context, android.R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // hide the mask and the list once faded out
                    mask.setVisibility(View.GONE);
                    listDevice.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            listDevice.startAnimation(animation);
        }
    }

    void showDeviceList() {
        // The mask is made visible on every call, even when the list is already shown, so a tap on
        // it reaches the mask case in onClick and closes the list.
        mask.setVisibility(View.VISIBLE);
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

            case R.id.text_send:
            {
                // Trimmed so input of only spaces counts as empty and is rejected with a toast.
                String command = editCommand.getText().toString().trim();
                if (command.equals("")) {
                    ToastUtil.showToast(context, R.string.input_command);
                    // Returning here has the same effect as break, because nothing follows the
                    // switch.
                    return;
                }
                sendCommand(command);
                break;
            }

            case R.id.select_btn:
            {
                if (listVisible) {
                    hideDeviceList();

                } else {
                    showDeviceList();
                }
                break;
            }

            case R.id.mask:
            {
                hideDeviceList();
                break;
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity_program);
        // Registered here and removed only in onDestroy, so the list keeps refreshing while the
        // screen is in the background.
        registerSmsReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registered) {
            registered = false;
            context.unregisterReceiver(smsReceiver);
        }
    }

}
