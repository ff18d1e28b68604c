/*
 * Lets the user pick a date and time on five wheels, seeded from the colon-separated timeData
 * string of the starting intent. Tapping the apply button writes the choice, together with the
 * stored device password, as an eleven-byte command. Scrolling the year, month or day wheel
 * resizes the day wheel to fit the month's length. The "receiveData" receiver closes the progress
 * dialog on a failed write, on a 0x90 time report (which also moves the wheels) or on a 0x80
 * password error. onDestroy unregisters the receiver if it was registered.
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
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.adapter.DateWheelAdapter;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.AppPreferences;
import com.fennoro.lib.wheel.WheelScrollListener;
import com.fennoro.lib.wheel.WheelView;
import com.fennoro.util.ToastUtil;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

public class SettingTimeActivity extends BaseActivity{
	GizWifiDevice device;
	MaterialDialog loadingDialog;
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	WheelView hourWheel;
	WheelView minuteWheel;
	TextView applyButton;

	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set only by registerDataReceiver, so onDestroy skips unregistering when onCreate finished
	 * early.
	 */
	boolean registered = false;
	String data = "";
	String timeData = "";

	@Override
	protected void initViews() {
		// timeData must hold at least five integer fields in the order year:month:day:hour:minute.
		// data is required by onCreate but is not read here.
		String[] time = timeData.split(":");

		applyButton = (TextView) findViewById(R.id.time_set_apply);
		applyButton.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();

		yearWheel = (WheelView) findViewById(R.id.date_year);
		// Year items run from 1990 to 2099, so the wheel index is the year minus 1990; for
		// example, 2024 sits at index 34.
		yearWheel.setViewAdapter(new DateWheelAdapter(context, 1990, 2099));
		yearWheel.addScrollingListener(wheelScrollListener);
		yearWheel.setCyclic(true);
		yearWheel.setCurrentItem(Integer.parseInt(time[0]) - 1990);

		monthWheel = (WheelView) findViewById(R.id.date_month);
		// Months and days are 1-based, so their wheel index is the value minus 1.
		monthWheel.setViewAdapter(new DateWheelAdapter(context, 1, 12));
		monthWheel.addScrollingListener(wheelScrollListener);
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(Integer.parseInt(time[1]) - 1);

		dayWheel = (WheelView) findViewById(R.id.date_day);
		// The day wheel starts with 31 entries whatever the month; updateDayOptions narrows it
		// only after a scroll.
		dayWheel.setViewAdapter(new DateWheelAdapter(context, 1, 31));
		dayWheel.addScrollingListener(wheelScrollListener);
		dayWheel.setCyclic(true);
		dayWheel.setCurrentItem(Integer.parseInt(time[2]) - 1);

		int hourPosition = calendar.get(Calendar.HOUR_OF_DAY);
		hourWheel = (WheelView) findViewById(R.id.date_hour);
		hourWheel.setViewAdapter(new DateWheelAdapter(context, 0, 23));
		// The wheel is set to the current clock hour and then at once to the hour from timeData,
		// so the timeData value is what shows. The minute wheel below works the same way.
		hourWheel.setCurrentItem(hourPosition);
		hourWheel.setCyclic(true);
		hourWheel.setCurrentItem(Integer.parseInt(time[3]));

		int minutePosition = calendar.get(Calendar.MINUTE);
		minuteWheel = (WheelView) findViewById(R.id.date_minute);
		minuteWheel.setViewAdapter(new DateWheelAdapter(context, 0, 59));
		minuteWheel.setCurrentItem(minutePosition);
		minuteWheel.setCyclic(true);
		minuteWheel.setCurrentItem(Integer.parseInt(time[4]));
	}

	BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiveData")) {
				boolean result = intent.getBooleanExtra("result", false);
				int sn = intent.getIntExtra("sn", 0);
				int cmd = intent.getIntExtra("cmd", 0);
				GizWifiDevice sourceDevice = intent.getParcelableExtra("device");
				// Broadcasts that carry no device, or carry a different device id, are dropped.
				if(sourceDevice == null || !device.getDid().equals(sourceDevice.getDid())) {
					return;
				}
				// Only this device's failed writes close the dialog.
				if(sn >= 1 && !result && loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
					ToastUtil.showToast(SettingTimeActivity.this.context, R.string.operator_failed);
				}

                if(sn == 0 && cmd != 0) {
                    // 0x90 is 0x80 plus the 0x10 command id that onClick sends. The local timeData
                    // shadows the field and uses the same year:month:day:hour:minute layout to
                    // reposition all five wheels.
                    if(cmd == 0x90) { //shijiansetting
                        String timeData = intent.getStringExtra("timeData");
						String[] time = timeData.split(":");
						yearWheel.setCurrentItem(Integer.parseInt(time[0]) - 1990);
						monthWheel.setCurrentItem(Integer.parseInt(time[1]) - 1);
						dayWheel.setCurrentItem(Integer.parseInt(time[2]) - 1);
						hourWheel.setCurrentItem(Integer.parseInt(time[3]));
						minuteWheel.setCurrentItem(Integer.parseInt(time[4]));
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingTimeActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x80) {
						if(loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(SettingTimeActivity.this.context, R.string.error_device_password);
						}
                    }
				}
			}
		}
	};

	/**
	 * Registered as not exported on API 33 and up; below that, senders need
	 * App.RECEIVER_PERMISSION.
	 */
	public void registerDataReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiveData");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(dataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(dataReceiver, filter, App.RECEIVER_PERMISSION, null);
		}
		registered = true;
	}

	/**
	 * Attached only to the year, month and day wheels. Both the start and the end of a scroll
	 * recompute the day range, so the range follows the selected month and year.
	 */
	WheelScrollListener wheelScrollListener = new WheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			isScrolling = true;
			updateDayOptions();
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
			isScrolling = false;
			updateDayOptions();
		}
	};

	private boolean isScrolling = false;
	/**
	 * Replaces the day adapter with 31, 30, 28 or 29 entries. Century years are leap only if
	 * divisible by 400, and other years if divisible by 4; so 2000 and 2024 are leap years and
	 * 2023 is not. If the selected day index lies past the new last index, the wheel is scrolled
	 * before the adapter is replaced; for example, index 30 (day 31) in a 30-day month.
	 */
	public void updateDayOptions() {
		int year = yearWheel.getCurrentItem() + 1990;
		int month = monthWheel.getCurrentItem() + 1;
		if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			dayWheel.setViewAdapter(new DateWheelAdapter(context, 1, 31));
		} else if(month == 2) {
			boolean isRunNian = (year % 100 == 0 ? (year % 400 == 0) : (year % 4 == 0));
			if(!isRunNian) {
				if(dayWheel.getCurrentItem() > 27) {
					dayWheel.scroll(30, 2000);
				}
				dayWheel.setViewAdapter(new DateWheelAdapter(context, 1, 28));
			} else {
				if(dayWheel.getCurrentItem() > 28) {
					dayWheel.scroll(30, 2000);
				}
				dayWheel.setViewAdapter(new DateWheelAdapter(context, 1, 29));
			}
		} else {
			if(dayWheel.getCurrentItem() > 29) {
				dayWheel.scroll(30, 2000);
			}
			dayWheel.setViewAdapter(new DateWheelAdapter(context, 1, 30));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		device = getIntent().getParcelableExtra("device");
		if(device == null) {
			finish();
			return;
		}
		data = getIntent().getStringExtra("data");
		timeData = getIntent().getStringExtra("timeData");
		if(TextUtils.isEmpty(data) || TextUtils.isEmpty(timeData)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_setting_time);
		registerDataReceiver();
	}

	@Override
	public void onClick(View v) {
		// Returns while a write is pending, so only one time write is outstanding.
		if(v.getId() == R.id.time_set_apply) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				return;
			}

			// The stored password must start with four decimal digits, or the parsing below throws
			// after the dialog is shown.
			String password = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
			loadingDialog = new MaterialDialog.Builder(context)
					.title(R.string.prompt)
					.content(R.string.loading)
					.progress(true, 0)
					.cancelable(false)
					.show();
			loadingDialog.setCanceledOnTouchOutside(false);

			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});

			// the first four characters of the stored device password, one digit each
			int digit1 = Integer.parseInt(password.substring(0, 1));
			int digit2 = Integer.parseInt(password.substring(1, 2));
			int digit3 = Integer.parseInt(password.substring(2, 3));
			int digit4 = Integer.parseInt(password.substring(3, 4));

			// year is sent as century and year-of-century
			String yearText = String.valueOf(yearWheel.getCurrentItem()+1990);
			// For example, index 34 gives "2024", so century is 20 and yearOfCentury is 24; every
			// year from 1990 to 2099 has four digits.
			int century = Integer.parseInt(yearText.substring(0, 2));
			int yearOfCentury = Integer.parseInt(yearText.substring(2, 4));
			int month = monthWheel.getCurrentItem() + 1;
			int day = dayWheel.getCurrentItem() + 1;
			int hour = hourWheel.getCurrentItem();
			int minute = minuteWheel.getCurrentItem();

			ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
			// Payload: 0x10, four password digits, century, year of century, month, day, hour,
			// minute; it is written with serial number 24.
			command.put("ARM_DISARM_LS", new byte[]{
					(byte) 0x10,
					(byte) digit1, (byte) digit2, (byte) digit3, (byte) digit4,
					(byte) century, (byte) yearOfCentury, (byte) month, (byte) day, (byte) hour,
					(byte) minute
			});
			device.write(command, 24);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		if(registered) {
			context.unregisterReceiver(dataReceiver);
			registered = false;
		}
	}
}
