/*
 * Shows a loading dialog as soon as the screen opens and waits for the given device to report cmd
 * 155, which closes the dialog with a success toast. onCreate stores the activity as
 * activityContext, registers the broadcast receiver through it and only then shows the dialog;
 * onDestroy unregisters the receiver. A failure reply (sn >= 1, result false) or a cmd 128 report
 * closes the dialog with an error toast instead.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.base.BaseActivity;
import com.fennoro.util.ToastUtil;

public class StudyYaokongActivity extends BaseActivity {

	/**
	 * Set in onCreate before registerDataReceiver, which registers through it. onDestroy
	 * unregisters through the same context.
	 */
	Context activityContext;
	GizWifiDevice device;
	MaterialDialog progressDialog;

	/**
	 * 是否注册了监听器
	 */
	boolean receiverRegistered = false;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("receiveData")){
				boolean result = intent.getBooleanExtra("result", false);
				int sn = intent.getIntExtra("sn", 0);
				int cmd = intent.getIntExtra("cmd", 0);
				GizWifiDevice sourceDevice = intent.getParcelableExtra("device");
				// Broadcasts about other devices end here, so only this screen's device can close
				// its dialog.
				if(!device.getDid().equals(sourceDevice.getDid())) {
					return;
				}

				// A failure reply for this device closes the dialog.
				if (sn >= 1 && !result) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
						ToastUtil.showToast(StudyYaokongActivity.this.activityContext, R.string.operator_failed);
					}
				}

				if (sn == 0 && cmd != 0) {
					if (cmd == 128) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
							ToastUtil.showToast(StudyYaokongActivity.this.activityContext, R.string.error_device_password);
						}
					}else if(cmd == 155){
						// A report that arrives after the dialog has closed is ignored, so the
						// success toast shows at most once per dialog.
						if (progressDialog == null || !progressDialog.isShowing()) {
							return;
						}

						progressDialog.dismiss();
						progressDialog = null;
						ToastUtil.showToast(StudyYaokongActivity.this.activityContext, R.string.operator_success);
					}
				}
			}
		}
	};

	@Override
	protected void initViews() {

	}

	public void registerDataReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiveData");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activityContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activityContext.registerReceiver(receiver, filter, App.RECEIVER_PERMISSION, null);
		}
		receiverRegistered = true;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = StudyYaokongActivity.this;
		device = getIntent().getParcelableExtra("device");
		if (device == null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_message_phone);

		//设置监听器
		registerDataReceiver();

		// The screen waits for the device's cmd 155 from the moment it opens; the receiver closes
		// this dialog with the result.
		progressDialog = new MaterialDialog.Builder(activityContext)
				.title(R.string.prompt)
				.content(R.string.loading)
				.progress(true, 0)
				.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (receiverRegistered) {
			activityContext.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}
}
