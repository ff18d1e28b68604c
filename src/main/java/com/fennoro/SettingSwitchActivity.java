/*
 * Shows eight on/off switches for settings of a Gizwits Wi-Fi device and seeds them from the
 * colon-separated data string in the starting intent. Flipping a switch writes a six-byte command
 * to the device and shows a non-cancelable progress dialog, which also blocks further writes. The
 * receiver registered in onCreate closes that dialog when a "receiveData" broadcast for the same
 * device reports one of three things: a failed write, a state report for a switch, or a wrong
 * password. onDestroy unregisters the receiver only if registration took place.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.base.BaseActivity;
import com.fennoro.database.AppPreferences;
import com.fennoro.util.ToastUtil;
import com.fennoro.widget.SwitchView;

import java.util.concurrent.ConcurrentHashMap;

public class SettingSwitchActivity extends BaseActivity{
	GizWifiDevice device;
	MaterialDialog loadingDialog;
	SwitchView lowVoltageSwitch;
	SwitchView banyinSwitch;
	SwitchView yaokongBanyinSwitch;
	SwitchView defenceMessagePromptSwitch;
	SwitchView menciShuangxiangSwitch;
	SwitchView duandianbohaoSwitch;
	SwitchView liandongSwitch;
	SwitchView messageSwitch;

	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set only by registerDataReceiver, so onDestroy skips unregistering when onCreate finished
	 * early and never registered the receiver.
	 */
	boolean registered = false;
	/**
	 * Colon-separated state string from the intent; initViews reads fields 2 to 9 of it as 0/1
	 * switch positions.
	 */
	String data = "";
	String timeData = "";

	@Override
	protected void initViews() {
		// Needs at least ten colon-separated integer fields, since indexes 2 to 9 are read. Fewer
		// fields throw ArrayIndexOutOfBoundsException, and non-numeric fields throw
		// NumberFormatException. Fields 0 and 1 are not read here.
		String[] info = data.split(":");

		lowVoltageSwitch = (SwitchView) findViewById(R.id.switch_low_voltage_alarm);
		lowVoltageSwitch.setButtonText(0, context.getResources().getString(R.string.switch_off));
		lowVoltageSwitch.setButtonText(1, context.getResources().getString(R.string.switch_on));
		// Every switch below follows this pattern: index 0 sends value 0 and index 1 sends value 1
		// under the switch's command id, each with its own serial number. The device's state
		// report for that switch comes back as cmd 0x80 plus the id, here 0x88.
		lowVoltageSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
			@Override
			public void onButtonClick(View button, int selectedIndex) {
				switch (selectedIndex) {
					case 0:
						sendCommand(8, 0, 11);
						break;
					case 1:
						sendCommand(8, 1, 12);
						break;
					default:
						break;
				}
			}
		});
		// Field 5 of data seeds this switch; a later 0x88 report moves it again.
		lowVoltageSwitch.setSelectedIndex(Integer.parseInt(info[5]));

		banyinSwitch = (SwitchView) findViewById(R.id.switch_banyin);
		banyinSwitch.setButtonText(0, context.getResources().getString(R.string.switch_off));
		banyinSwitch.setButtonText(1, context.getResources().getString(R.string.switch_on));
		banyinSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
			@Override
			public void onButtonClick(View button, int selectedIndex) {
				switch (selectedIndex) {
					case 0:
						sendCommand(5, 0, 5);
						break;
					case 1:
						sendCommand(5, 1, 6);
						break;
					default:
						break;
				}
			}
		});
		// Field 2 seeds this switch; command id 5 is reported back as cmd 0x85.
		banyinSwitch.setSelectedIndex(Integer.parseInt(info[2]));

		yaokongBanyinSwitch = (SwitchView) findViewById(R.id.switch_yaokong_banyin);
		yaokongBanyinSwitch.setButtonText(0, context.getResources().getString(R.string.switch_off));
		yaokongBanyinSwitch.setButtonText(1, context.getResources().getString(R.string.switch_on));
		yaokongBanyinSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
			@Override
			public void onButtonClick(View button, int selectedIndex) {
				switch (selectedIndex) {
					case 0:
						sendCommand(6, 0, 7);
						break;
					case 1:
						sendCommand(6, 1, 8);
						break;
					default:
						break;
				}
			}
		});
		// Field 3 seeds this switch; command id 6 is reported back as cmd 0x86.
		yaokongBanyinSwitch.setSelectedIndex(Integer.parseInt(info[3]));

		defenceMessagePromptSwitch = (SwitchView) findViewById(R.id.switch_defence_message_prompt);
		defenceMessagePromptSwitch.setButtonText(0, context.getResources().getString(R.string.switch_off));
		defenceMessagePromptSwitch.setButtonText(1, context.getResources().getString(R.string.switch_on));
		defenceMessagePromptSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
			@Override
			public void onButtonClick(View button, int selectedIndex) {
				switch (selectedIndex) {
					case 0:
						sendCommand(7, 0, 9);
						break;
					case 1:
						sendCommand(7, 1, 10);
						break;
					default:
						break;
				}
			}
		});
		// Field 4 seeds this switch; command id 7 is reported back as cmd 0x87.
		defenceMessagePromptSwitch.setSelectedIndex(Integer.parseInt(info[4]));

		menciShuangxiangSwitch = (SwitchView) findViewById(R.id.switch_menci_shuangxiang);
		menciShuangxiangSwitch.setButtonText(0, context.getResources().getString(R.string.switch_off));
		menciShuangxiangSwitch.setButtonText(1, context.getResources().getString(R.string.switch_on));
		menciShuangxiangSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
			@Override
			public void onButtonClick(View button, int selectedIndex) {
				switch (selectedIndex) {
					case 0:
						sendCommand(9, 0, 13);
						break;
					case 1:
						sendCommand(9, 1, 14);
						break;
					default:
						break;
				}
			}
		});
		// Field 6 seeds this switch; command id 9 is reported back as cmd 0x89.
		menciShuangxiangSwitch.setSelectedIndex(Integer.parseInt(info[6]));

		duandianbohaoSwitch = (SwitchView) findViewById(R.id.switch_duandianbohao);
		duandianbohaoSwitch.setButtonText(0, context.getResources().getString(R.string.switch_off));
		duandianbohaoSwitch.setButtonText(1, context.getResources().getString(R.string.switch_on));
		duandianbohaoSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
			@Override
			public void onButtonClick(View button, int selectedIndex) {
				switch (selectedIndex) {
					case 0:
						sendCommand(10, 0, 17);
						break;
					case 1:
						sendCommand(10, 1, 18);
						break;
					default:
						break;
				}
			}
		});
		// Field 7 seeds this switch; command id 10 is reported back as cmd 0x8a.
		duandianbohaoSwitch.setSelectedIndex(Integer.parseInt(info[7]));

		liandongSwitch = (SwitchView) findViewById(R.id.switch_liandong);
		liandongSwitch.setButtonText(0, context.getResources().getString(R.string.switch_off));
		liandongSwitch.setButtonText(1, context.getResources().getString(R.string.switch_on));
		liandongSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
			@Override
			public void onButtonClick(View button, int selectedIndex) {
				switch (selectedIndex) {
					case 0:
						sendCommand(11, 0, 19);
						break;
					case 1:
						sendCommand(11, 1, 20);
						break;
					default:
						break;
				}
			}
		});
		// Field 8 seeds this switch; command id 11 is reported back as cmd 0x8b.
		liandongSwitch.setSelectedIndex(Integer.parseInt(info[8]));

		messageSwitch = (SwitchView) findViewById(R.id.switch_message);
		messageSwitch.setButtonText(0, context.getResources().getString(R.string.switch_off));
		messageSwitch.setButtonText(1, context.getResources().getString(R.string.switch_on));
		messageSwitch.setOnButtonClickListener(new SwitchView.SwitchListener() {
			@Override
			public void onButtonClick(View button, int selectedIndex) {
				switch (selectedIndex) {
					case 0:
						sendCommand(12, 0, 19);
						break;
					case 1:
						sendCommand(12, 1, 20);
						break;
					default:
						break;
				}
			}
		});
		// Field 9 seeds this switch; command id 12 is reported back as cmd 0x8c.
		messageSwitch.setSelectedIndex(Integer.parseInt(info[9]));
	}

    /**
     * Builds the payload [id, four password digits, value] and writes it with serial number sn.
     * For example, turning banyinSwitch on calls sendCommand(5, 1, 6), which writes {5, d1, d2,
     * d3, d4, 1} with sn 6. Returns at once while an earlier dialog is still showing, so this
     * screen has at most one write pending.
     */
    private void sendCommand(int id, int value, int sn) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        // The password stored for this device id must start with four decimal digits. Otherwise
        // the substring or parseInt calls below throw after the dialog is already on screen.
        String password = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
        // Back and outside touches cannot close this dialog, so only the dismiss paths in
        // dataReceiver end it.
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

        // command id, password digits, switch value
        ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
        command.put("ARM_DISARM_LS", new byte[]{
                (byte) id,
                (byte) digit1, (byte) digit2, (byte) digit3, (byte) digit4,
                (byte) value
        });
        // Nothing here closes the dialog; it stays until dataReceiver sees a failed write, a state
        // report or a password error.
        device.write(command, sn);
    }

	/**
	 * Handles "receiveData" broadcasts for this screen's device. A failed write with sn 1 or more
	 * closes the dialog. Device reports (sn 0, nonzero cmd) move the matching switch and then
	 * close the dialog with a success toast.
	 */
	BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiveData")) {
				boolean result = intent.getBooleanExtra("result", false);
				int sn = intent.getIntExtra("sn", 0);
				int cmd = intent.getIntExtra("cmd", 0);
				GizWifiDevice sourceDevice = intent.getParcelableExtra("device");
				// Broadcasts that carry no device, or carry a different device id, are ignored.
				if(sourceDevice == null || !device.getDid().equals(sourceDevice.getDid())) {
					return;
				}
				// A failed write of this device closes the dialog.
				if(sn >= 1 && !result && loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
					ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_failed);
				}

                // sn 0 with a nonzero cmd is a report from the device rather than a write result.
                // Its cmd is 0x80 plus the command id of the setting it reports.
                if(sn == 0 && cmd != 0) {
                    if(cmd == 0x85) { //banyin
                        // Only states 0 and 1 move the switch; the default -1 or any other value
                        // leaves it where it is. The same rule holds in every branch below.
                        int state = intent.getIntExtra("state", -1);
                        if(state == 0) {
                            banyinSwitch.setSelectedIndex(0);
                        } else if(state == 1) {
                            banyinSwitch.setSelectedIndex(1);
                        }
						// A report that arrives with no pending write still updates the switch but
						// shows no toast.
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x86) { //yaokong banyin
                        int state = intent.getIntExtra("state", -1);
                        if(state == 0) {
								yaokongBanyinSwitch.setSelectedIndex(0);
                        } else if(state == 1) {
								yaokongBanyinSwitch.setSelectedIndex(1);
                        }
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x87) { //fangchexiaoxitishi
                        int state = intent.getIntExtra("state", -1);
                        if(state == 0) {
								defenceMessagePromptSwitch.setSelectedIndex(0);
                        } else if(state == 1) {
								defenceMessagePromptSwitch.setSelectedIndex(1);
                        }
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x88) { //diyajiance
                        int state = intent.getIntExtra("state", -1);
                        if(state == 0) {
								lowVoltageSwitch.setSelectedIndex(0);
                        } else if(state == 1) {
								lowVoltageSwitch.setSelectedIndex(1);
                        }
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x89) { //menci shuangxiang
                        int state = intent.getIntExtra("state", -1);
                        if(state == 0) {
								menciShuangxiangSwitch.setSelectedIndex(0);
                        } else if(state == 1) {
								menciShuangxiangSwitch.setSelectedIndex(1);
                        }
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x8a) { //duandianbohao
                        int state = intent.getIntExtra("state", -1);
                        if(state == 0) {
								duandianbohaoSwitch.setSelectedIndex(0);
                        } else if(state == 1) {
								duandianbohaoSwitch.setSelectedIndex(1);
                        }
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x8b) { //liandong
                        int state = intent.getIntExtra("state", -1);
                        if(state == 0) {
								liandongSwitch.setSelectedIndex(0);
                        } else if(state == 1) {
								liandongSwitch.setSelectedIndex(1);
                        }
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x8c) { //message
                        int state = intent.getIntExtra("state", -1);
                        if(state == 0) {
							messageSwitch.setSelectedIndex(0);
                        } else if(state == 1) {
							messageSwitch.setSelectedIndex(1);
                        }
						if(loadingDialog == null) {
							return;
						}
						loadingDialog.dismiss();
						loadingDialog = null;
						ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.operator_success);
                    } else if(cmd == 0x80) {
						if(loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtil.showToast(SettingSwitchActivity.this.context, R.string.error_device_password);
						}
                    }
				}
			}
		}
	};

	/**
	 * On API 33 and up the receiver is registered as not exported. Below that, senders must hold
	 * App.RECEIVER_PERMISSION, and the null scheduler makes onReceive run on the main thread.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing device, data or timeData ends the activity before setContentView, so no views
		// or receiver are set up.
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
		// data must already hold the intent string by the time initViews parses it.
		setContentView(R.layout.activity_setting_switch);
		registerDataReceiver();
	}

	@Override
	public void onClick(View v) {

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
