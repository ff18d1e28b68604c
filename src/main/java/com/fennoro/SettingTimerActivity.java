/*
 * Lets the user view and change a device's alarm delay, defence delay and two weekly time windows,
 * and writes each change to the device as a byte payload. onCreate takes the device and a
 * colon-separated status string from the launching Intent, and initViews fills the wheels and
 * checkboxes from fixed positions in that string. Apply buttons go through onClick, which shows a
 * non-cancelable loading dialog and writes a payload tagged with a request number. The broadcast
 * receiver then closes that dialog on a failure reply or a matching device report, and copies
 * reported values back onto the wheels. progressDialog is the shared state that keeps one request
 * pending at a time.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.adapter.DateWheelAdapter;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.AppPreferences;
import com.fennoro.lib.wheel.WheelScrollListener;
import com.fennoro.lib.wheel.WheelView;
import com.fennoro.util.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

public class SettingTimerActivity extends BaseActivity {

	/**
	 * Read from the "device" extra in onCreate; every write goes to it, and the receiver drops
	 * broadcasts whose device id differs from its id.
	 */
	GizWifiDevice device;
	/**
	 * Non-null while a request waits for its answer; each path that dismisses it also sets it to
	 * null, and sendCommand and onClick start nothing while it is showing.
	 */
	MaterialDialog progressDialog;

	/**
	 * Bound to the main looper, so anything posted to it runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * 是否注册了监听器
	 */
	boolean receiverRegistered = false;

	/**
	 * Replaced in onCreate by the "data" extra. initViews needs at least 36 colon-separated
	 * integer fields, because it reads indexes 10, 11 and 14 through 35.
	 */
	String timerData = "";
	String timeData = "";
	WheelView alarmDelayWheel;
	WheelView defenceDelayWheel;
	TextView alarmDelayApply;
	TextView defenceDelayApply;
	WheelView alarmHourWheel1;
	WheelView alarmMinuteWheel1;
	WheelView alarmHourWheel2;
	WheelView alarmMinuteWheel2;
	CheckBox alarmCheck1;
	CheckBox alarmCheck2;
	CheckBox alarmCheck3;
	CheckBox alarmCheck4;
	CheckBox alarmCheck5;
	CheckBox alarmCheck6;
	CheckBox alarmCheck7;
	TextView timerApplyButton;

	WheelView periodHourWheel1;
	WheelView periodMinuteWheel1;
	WheelView periodHourWheel2;
	WheelView periodMinuteWheel2;
	CheckBox periodCheck1;
	CheckBox periodCheck2;
	CheckBox periodCheck3;
	CheckBox periodCheck4;
	CheckBox periodCheck5;
	CheckBox periodCheck6;
	CheckBox periodCheck7;
	TextView periodApplyButton;

	/**
	 * Sends the 6-byte payload [cmd, pin digit 1..4, value] under key "ARM_DISARM_LS", with
	 * sn passed on to the write. While a loading dialog is showing, the call does nothing, so only
	 * one command is pending at a time.
	 */
	private void sendCommand(int cmd, int value, int sn) {
		// A second tap while a request is pending returns here, before the password is read or
		// anything is written.
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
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

		// The stored password needs a digit in each of its first four characters: a shorter string
		// makes substring throw, and a non-digit makes parseInt throw NumberFormatException.
		int digit1 = Integer.parseInt(password.substring(0, 1));
		int digit2 = Integer.parseInt(password.substring(1, 2));
		int digit3 = Integer.parseInt(password.substring(2, 3));
		int digit4 = Integer.parseInt(password.substring(3, 4));

		ConcurrentHashMap<String, Object> commandMap = new ConcurrentHashMap<String, Object>();
		// Example: cmd 13, PIN "1234" and value 45 give the bytes {13, 1, 2, 3, 4, 45}. The delay
		// wheels stop at 99, so the value fits in a signed byte.
		commandMap.put("ARM_DISARM_LS", new byte[]{ (byte)cmd, (byte)digit1, (byte)digit2, (byte)digit3, (byte)digit4, (byte)value });

		// sn tags the request. The receiver treats any broadcast for this device with sn >= 1 and
		// result false as a failed request and closes the dialog.
		device.write(commandMap, sn);
	}

	@Override
	protected void initViews() {
		// Indexes read: 10 alarm delay, 11 defence delay, 14–20 alarm weekday flags, 21–24 first
		// and second alarm hour and minute, 25–31 period weekday flags, 32–35 period hours and
		// minutes. A box is checked only when its field equals 1, so a 2 leaves it unchecked. A
		// non-numeric field throws NumberFormatException.
		String fields[] = timerData.split(":");
		alarmDelayWheel = (WheelView) findViewById(R.id.date_delay_alarm_time);
		// Delay wheels run from 0 to 99 and wrap around. The first setCurrentItem(0) is replaced
		// by the parsed value a few lines later.
		alarmDelayWheel.setViewAdapter(new DateWheelAdapter(context, 0, 99));
		alarmDelayWheel.setCurrentItem(0);
		alarmDelayWheel.setCyclic(true);
		alarmDelayWheel.setCurrentItem(Integer.parseInt(fields[10]));
		defenceDelayWheel = (WheelView) findViewById(R.id.date_delay_defence_time);
		defenceDelayWheel.setViewAdapter(new DateWheelAdapter(context, 0, 99));
		defenceDelayWheel.setCurrentItem(0);
		defenceDelayWheel.setCyclic(true);
		defenceDelayWheel.setCurrentItem(Integer.parseInt(fields[11]));
		alarmDelayApply = (TextView) findViewById(R.id.time_delay_alarm_time_set_apply);
		defenceDelayApply = (TextView) findViewById(R.id.time_delay_defence_time_set_apply);
		alarmDelayApply.setOnClickListener(this);
		defenceDelayApply.setOnClickListener(this);

		alarmCheck1 = (CheckBox) findViewById(R.id.check1);
		alarmCheck2 = (CheckBox) findViewById(R.id.check2);
		alarmCheck3 = (CheckBox) findViewById(R.id.check3);
		alarmCheck4 = (CheckBox) findViewById(R.id.check4);
		alarmCheck5 = (CheckBox) findViewById(R.id.check5);
		alarmCheck6 = (CheckBox) findViewById(R.id.check6);
		alarmCheck7 = (CheckBox) findViewById(R.id.check7);
		alarmCheck1.setChecked(Integer.parseInt(fields[14]) == 1);
		alarmCheck2.setChecked(Integer.parseInt(fields[15]) == 1);
		alarmCheck3.setChecked(Integer.parseInt(fields[16]) == 1);
		alarmCheck4.setChecked(Integer.parseInt(fields[17]) == 1);
		alarmCheck5.setChecked(Integer.parseInt(fields[18]) == 1);
		alarmCheck6.setChecked(Integer.parseInt(fields[19]) == 1);
		alarmCheck7.setChecked(Integer.parseInt(fields[20]) == 1);

		alarmHourWheel1 = (WheelView) findViewById(R.id.date_hour1);
		// Hour wheels run 0–23 and minute wheels 0–59, so the parsed fields are expected in those
		// ranges.
		alarmHourWheel1.setViewAdapter(new DateWheelAdapter(context, 0, 23));
		// Only the eight hour and minute wheels get the scroll listener; the two delay wheels do
		// not.
		alarmHourWheel1.addScrollingListener(wheelListener);
		alarmHourWheel1.setCyclic(true);
		alarmHourWheel1.setCurrentItem(Integer.parseInt(fields[21]));

		alarmMinuteWheel1 = (WheelView) findViewById(R.id.date_minute1);
		alarmMinuteWheel1.setViewAdapter(new DateWheelAdapter(context, 0, 59));
		alarmMinuteWheel1.addScrollingListener(wheelListener);
		alarmMinuteWheel1.setCyclic(true);
		alarmMinuteWheel1.setCurrentItem(Integer.parseInt(fields[22]));

		alarmHourWheel2 = (WheelView) findViewById(R.id.date_hour2);
		alarmHourWheel2.setViewAdapter(new DateWheelAdapter(context, 0, 23));
		alarmHourWheel2.addScrollingListener(wheelListener);
		alarmHourWheel2.setCyclic(true);
		alarmHourWheel2.setCurrentItem(Integer.parseInt(fields[23]));

		alarmMinuteWheel2 = (WheelView) findViewById(R.id.date_minute2);
		alarmMinuteWheel2.setViewAdapter(new DateWheelAdapter(context, 0, 59));
		alarmMinuteWheel2.addScrollingListener(wheelListener);
		alarmMinuteWheel2.setCyclic(true);
		alarmMinuteWheel2.setCurrentItem(Integer.parseInt(fields[24]));

		timerApplyButton = (TextView) findViewById(R.id.timer_set_apply);
		timerApplyButton.setOnClickListener(this);

		periodCheck1 = (CheckBox) findViewById(R.id.pcheck1);
		periodCheck2 = (CheckBox) findViewById(R.id.pcheck2);
		periodCheck3 = (CheckBox) findViewById(R.id.pcheck3);
		periodCheck4 = (CheckBox) findViewById(R.id.pcheck4);
		periodCheck5 = (CheckBox) findViewById(R.id.pcheck5);
		periodCheck6 = (CheckBox) findViewById(R.id.pcheck6);
		periodCheck7 = (CheckBox) findViewById(R.id.pcheck7);
		periodCheck1.setChecked(Integer.parseInt(fields[25]) == 1);
		periodCheck2.setChecked(Integer.parseInt(fields[26]) == 1);
		periodCheck3.setChecked(Integer.parseInt(fields[27]) == 1);
		periodCheck4.setChecked(Integer.parseInt(fields[28]) == 1);
		periodCheck5.setChecked(Integer.parseInt(fields[29]) == 1);
		periodCheck6.setChecked(Integer.parseInt(fields[30]) == 1);
		periodCheck7.setChecked(Integer.parseInt(fields[31]) == 1);

		periodHourWheel1 = (WheelView) findViewById(R.id.pdate_hour1);
		periodHourWheel1.setViewAdapter(new DateWheelAdapter(context, 0, 23));
		periodHourWheel1.addScrollingListener(wheelListener);
		periodHourWheel1.setCyclic(true);
		periodHourWheel1.setCurrentItem(Integer.parseInt(fields[32]));

		periodMinuteWheel1 = (WheelView) findViewById(R.id.pdate_minute1);
		periodMinuteWheel1.setViewAdapter(new DateWheelAdapter(context, 0, 59));
		periodMinuteWheel1.addScrollingListener(wheelListener);
		periodMinuteWheel1.setCyclic(true);
		periodMinuteWheel1.setCurrentItem(Integer.parseInt(fields[33]));

		periodHourWheel2 = (WheelView) findViewById(R.id.pdate_hour2);
		periodHourWheel2.setViewAdapter(new DateWheelAdapter(context, 0, 23));
		periodHourWheel2.addScrollingListener(wheelListener);
		periodHourWheel2.setCyclic(true);
		periodHourWheel2.setCurrentItem(Integer.parseInt(fields[34]));

		periodMinuteWheel2 = (WheelView) findViewById(R.id.pdate_minute2);
		periodMinuteWheel2.setViewAdapter(new DateWheelAdapter(context, 0, 59));
		periodMinuteWheel2.addScrollingListener(wheelListener);
		periodMinuteWheel2.setCyclic(true);
		periodMinuteWheel2.setCurrentItem(Integer.parseInt(fields[35]));

		periodApplyButton = (TextView) findViewById(R.id.ptimer_set_apply);
		periodApplyButton.setOnClickListener(this);
	}

	public void registerDataReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiveData");
		// RECEIVER_NOT_EXPORTED exists from API 33. Older releases get the app's signature
		// permission, which keeps other apps out the same way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, App.RECEIVER_PERMISSION, null);
		}
		// The flag lets onDestroy unregister only a receiver that was registered, because
		// unregistering one that never was throws IllegalArgumentException.
		receiverRegistered = true;
	}

	/**
	 * Two kinds of broadcast arrive here: replies to writes, where sn >= 1 and result gives the
	 * outcome, and device reports, where sn is 0 and cmd is non-zero. Reports with cmd 128 show
	 * the device-password error, 141 and 142 set the delay wheels, and 156 and 157 set the two
	 * time windows. Any other cmd changes nothing.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("receiveData")){
				boolean result = intent.getBooleanExtra("result", false);
				int sn = intent.getIntExtra("sn", 0);
				int cmd = intent.getIntExtra("cmd", 0);
				GizWifiDevice sourceDevice = intent.getParcelableExtra("device");
				if(!device.getDid().equals(sourceDevice.getDid())) {
					return;
				}

				// A failed reply with sn >= 1 for this device closes this screen's dialog.
				if (sn >= 1 && !result) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
						ToastUtil.showToast(SettingTimerActivity.this.context, R.string.operator_failed);
					}
				}

				// A report can arrive with no request pending, so each branch checks
				// progressDialog before dismissing it or showing a toast.
				if (sn == 0 && cmd != 0) {
					String fields[];
					if (cmd == 128) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
							ToastUtil.showToast(SettingTimerActivity.this.context, R.string.error_device_password);
						}
					}else if(cmd == 141){
						// The value is applied even when no dialog is open, so a report the device
						// sends on its own still moves the wheel. Only the dismissal and the
						// success toast depend on a pending request.
						int alarmDelayValue = intent.getIntExtra("value", 0);
						alarmDelayWheel.setCurrentItem(alarmDelayValue);

						if (progressDialog == null) {
							return;
						}

						progressDialog.dismiss();
						progressDialog = null;
						ToastUtil.showToast(SettingTimerActivity.this.context, R.string.operator_success);
					} else if(cmd == 142){
						int defenceDelayValue = intent.getIntExtra("value", 0);
						defenceDelayWheel.setCurrentItem(defenceDelayValue);

						if (progressDialog == null) {
							return;
						}

						progressDialog.dismiss();
						progressDialog = null;
						ToastUtil.showToast(SettingTimerActivity.this.context, R.string.operator_success);
					} else if(cmd == 156){
						// The data string is hh1:mm1:hh2:mm2 followed by seven weekday flags, at
						// least 11 fields. Example: "8:30:18:0:1:1:1:1:1:0:0" sets 08:30 and 18:00
						// and checks the first five alarm boxes.
						fields = intent.getStringExtra("data").split(":");
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
							ToastUtil.showToast(SettingTimerActivity.this.context, R.string.operator_success);
						}

						int hh1 = Integer.parseInt(fields[0]);
						int mm1 = Integer.parseInt(fields[1]);
						int hh2 = Integer.parseInt(fields[2]);
						int mm2 = Integer.parseInt(fields[3]);

						int week[] = new int[7];
						week[0] = Integer.parseInt(fields[4]);
						week[1] = Integer.parseInt(fields[5]);
						week[2] = Integer.parseInt(fields[6]);
						week[3] = Integer.parseInt(fields[7]);
						week[4] = Integer.parseInt(fields[8]);
						week[5] = Integer.parseInt(fields[9]);
						week[6] = Integer.parseInt(fields[10]);

						alarmCheck1.setChecked(week[0] == 1);
						alarmCheck2.setChecked(week[1] == 1);
						alarmCheck3.setChecked(week[2] == 1);
						alarmCheck4.setChecked(week[3] == 1);
						alarmCheck5.setChecked(week[4] == 1);
						alarmCheck6.setChecked(week[5] == 1);
						alarmCheck7.setChecked(week[6] == 1);

						alarmHourWheel1.setCurrentItem(hh1);
						alarmMinuteWheel1.setCurrentItem(mm1);
						alarmHourWheel2.setCurrentItem(hh2);
						alarmMinuteWheel2.setCurrentItem(mm2);
					} else if(cmd == 157){
						// Same 11-field layout as cmd 156, applied to the period wheels and
						// checkboxes instead of the alarm ones.
						fields = intent.getStringExtra("data").split(":");
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
							ToastUtil.showToast(SettingTimerActivity.this.context, R.string.operator_success);
						}

						int hh1 = Integer.parseInt(fields[0]);
						int mm1 = Integer.parseInt(fields[1]);
						int hh2 = Integer.parseInt(fields[2]);
						int mm2 = Integer.parseInt(fields[3]);

						int week[] = new int[7];
						week[0] = Integer.parseInt(fields[4]);
						week[1] = Integer.parseInt(fields[5]);
						week[2] = Integer.parseInt(fields[6]);
						week[3] = Integer.parseInt(fields[7]);
						week[4] = Integer.parseInt(fields[8]);
						week[5] = Integer.parseInt(fields[9]);
						week[6] = Integer.parseInt(fields[10]);

						periodCheck1.setChecked(week[0] == 1);
						periodCheck2.setChecked(week[1] == 1);
						periodCheck3.setChecked(week[2] == 1);
						periodCheck4.setChecked(week[3] == 1);
						periodCheck5.setChecked(week[4] == 1);
						periodCheck6.setChecked(week[5] == 1);
						periodCheck7.setChecked(week[6] == 1);

						periodHourWheel1.setCurrentItem(hh1);
						periodMinuteWheel1.setCurrentItem(mm1);
						periodHourWheel2.setCurrentItem(hh2);
						periodMinuteWheel2.setCurrentItem(mm2);
					}
				}
			}
		}
	};

	/**
	 * True from onScrollingStarted until onScrollingFinished of any hour or minute wheel.
	 */
	private boolean wheelScrolling = false;
	WheelScrollListener wheelListener = new WheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolling = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolling = false;
		}
	};

	@Override
	public void onClick(View v) {
		int hh1, mm1, hh2, mm2;
		String password;
		int digit1, digit2, digit3, digit4;
		ConcurrentHashMap<String, Object> commandMap;
		byte[] payload;
		switch (v.getId()) {
			case R.id.time_delay_alarm_time_set_apply:
				// Request numbers 21 and 22 tag the two delay writes. The receiver's cmd 141 and
				// 142 reports move these same wheels.
				sendCommand(13, alarmDelayWheel.getCurrentItem(), 21);
				break;
			case R.id.time_delay_defence_time_set_apply:
				sendCommand(14, defenceDelayWheel.getCurrentItem(), 22);
				break;
			case R.id.timer_set_apply:
				// The wheel positions are read first, but nothing is sent while another request's
				// dialog is showing.
				hh1 = alarmHourWheel1.getCurrentItem();
				mm1 = alarmMinuteWheel1.getCurrentItem();
				hh2 = alarmHourWheel2.getCurrentItem();
				mm2 = alarmMinuteWheel2.getCurrentItem();
				if (progressDialog != null && progressDialog.isShowing()) {
					return;
				}

				password = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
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

				digit1 = Integer.parseInt(password.substring(0, 1));
				digit2 = Integer.parseInt(password.substring(1, 2));
				digit3 = Integer.parseInt(password.substring(2, 3));
				digit4 = Integer.parseInt(password.substring(3, 4));

				commandMap = new ConcurrentHashMap<String, Object>();
				// The timer payload is 50 bytes, while sendCommand sends 6. Byte 0 is command
				// 0x1C, bytes 1–4 are the PIN digits, bytes 5–8 are hh1, mm1, hh2 and mm2, bytes
				// 9–15 are the weekday flags as 1 or 0, and bytes 16–49 stay zero. Example: 07:00
				// to 22:30 with only the first and last box checked gives bytes 5–8 = 7, 0, 22,
				// 30, and 1 in bytes 9 and 15.
				payload = new byte[50];
				payload[0] = 0x1C;
				payload[1] = (byte)digit1;
				payload[2] = (byte)digit2;
				payload[3] = (byte)digit3;
				payload[4] = (byte)digit4;

				payload[5] = (byte)hh1;
				payload[6] = (byte)mm1;
				payload[7] = (byte)hh2;
				payload[8] = (byte)mm2;

				payload[9] = (byte)(alarmCheck1.isChecked() ? 1 : 0);
				payload[10] = (byte)(alarmCheck2.isChecked() ? 1 : 0);
				payload[11] = (byte)(alarmCheck3.isChecked() ? 1 : 0);
				payload[12] = (byte)(alarmCheck4.isChecked() ? 1 : 0);
				payload[13] = (byte)(alarmCheck5.isChecked() ? 1 : 0);
				payload[14] = (byte)(alarmCheck6.isChecked() ? 1 : 0);
				payload[15] = (byte)(alarmCheck7.isChecked() ? 1 : 0);

				commandMap.put("ARM_DISARM_LS", payload);

				// Both timer writes use request number 301, so a failure reply does not say which
				// window failed; the dialog closes either way.
				device.write(commandMap, 301);
				break;
			case R.id.ptimer_set_apply:
				hh1 = periodHourWheel1.getCurrentItem();
				mm1 = periodMinuteWheel1.getCurrentItem();
				hh2 = periodHourWheel2.getCurrentItem();
				mm2 = periodMinuteWheel2.getCurrentItem();
				if (progressDialog != null && progressDialog.isShowing()) {
					return;
				}

				password = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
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

				digit1 = Integer.parseInt(password.substring(0, 1));
				digit2 = Integer.parseInt(password.substring(1, 2));
				digit3 = Integer.parseInt(password.substring(2, 3));
				digit4 = Integer.parseInt(password.substring(3, 4));

				commandMap = new ConcurrentHashMap<String, Object>();
				payload = new byte[50];
				// Same layout as the alarm timer payload, but with command 0x1D and the period
				// wheels and checkboxes.
				payload[0] = 0x1D;
				payload[1] = (byte)digit1;
				payload[2] = (byte)digit2;
				payload[3] = (byte)digit3;
				payload[4] = (byte)digit4;

				payload[5] = (byte)hh1;
				payload[6] = (byte)mm1;
				payload[7] = (byte)hh2;
				payload[8] = (byte)mm2;

				payload[9] = (byte)(periodCheck1.isChecked() ? 1 : 0);
				payload[10] = (byte)(periodCheck2.isChecked() ? 1 : 0);
				payload[11] = (byte)(periodCheck3.isChecked() ? 1 : 0);
				payload[12] = (byte)(periodCheck4.isChecked() ? 1 : 0);
				payload[13] = (byte)(periodCheck5.isChecked() ? 1 : 0);
				payload[14] = (byte)(periodCheck6.isChecked() ? 1 : 0);
				payload[15] = (byte)(periodCheck7.isChecked() ? 1 : 0);

				commandMap.put("ARM_DISARM_LS", payload);

				device.write(commandMap, 301);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		device = getIntent().getParcelableExtra("device");
		if (device == null) {
			finish();
			return;
		}
		// initViews parses the "data" extra, so a missing or empty extra closes the screen first.
		timerData = getIntent().getStringExtra("data");
		timeData = getIntent().getStringExtra("timeData");
		if(TextUtils.isEmpty(timerData) || TextUtils.isEmpty(timeData)){
			finish();
			return;
		}

		// The receiver is registered only after both extras pass their checks, so the early finish
		// paths leave receiverRegistered false.
		setContentView(R.layout.activity_setting_timer);

		//设置监听器
		registerDataReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Skipped when onCreate finished early, because then no receiver was ever registered.
		if (receiverRegistered) {
			context.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}
}
