/*
 * Runs AirLink onboarding for the received SSID and password and shows a 60-second countdown.
 * onCreate starts a background countdown thread and asks GizWifiSDK to begin onboarding, and
 * onDeviceOnboarding receives the result. A success stops the countdown and closes the page after
 * 3000 ms. An error, or the countdown reaching 0, stops the countdown and shows a failure dialog
 * whose confirm button closes the page. The running flag and failDialog are shared by these paths,
 * so whichever outcome comes first stops the count and at most one failure dialog appears.
 */
package com.fennoro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.fennoro.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在连接设备中⻚面
 */
public class AirLinkAddDeviceActivity3 extends BaseActivity {
    TextView timeText, stateText;
    String ssid = "";
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("password");

        setContentView(R.layout.activity_airlink_3);

        // running is set before the thread starts so its loop runs; onboarding starts right after,
        // so the displayed count and the 60-second onboarding timeout begin together.
        running = true;
        countdownThread = new Thread(countdownTask);
        countdownThread.start();

        /**
         * 开始配网：AirLink模式，不指定bssid，超时60秒，乐鑫ESP模组，配网后绑定设备
         */
        List<GizWifiGAgentType> group = new ArrayList<GizWifiGAgentType>();
        group.add(GizWifiGAgentType.GizGAgentESP);
        GizWifiSDK.sharedInstance().setDeviceOnboardingDeploy(ssid, password, GizWifiConfigureMode.GizWifiAirLink, /**AirLink模式*/
                null, 60, group, true);
    }

    @Override
    protected void initViews() {
        timeText = (TextView) this.findViewById(R.id.text_time);
        stateText = (TextView) this.findViewById(R.id.text_state);
    }

    /**
     * volatile because the main thread clears it in onDeviceOnboarding and onDestroy while the
     * countdown thread reads it each second.
     */
    volatile boolean running = false;
    Thread countdownThread = null;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Decremented before each display, so the first value shown is 59. The timeout dialog is
     * posted when it reaches 0, about 60 s in, and the countdown stops there.
     */
    int countdown = 60;
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            while (running) {
                countdown -= 1;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeText.setText("" + countdown);
                    }
                });

                // At 0 the loop flag is cleared first, so the thread exits after this last sleep;
                // the dialog itself is built on the main thread.
                if (countdown == 0) {
                    running = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // failDialog is read and set only on the main thread, so this check
                            // and the one in onDeviceOnboarding leave a single dialog when both a
                            // timeout and an error arrive.
                            if (failDialog == null) {
                                failDialog = new MaterialDialog.Builder(context)
                                        .title(R.string.prompt)
                                        .content(context.getResources()
                                                .getString(R.string.config_device_failed1))
                                        .positiveText(R.string.besure)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                // Only a positive button is configured, and
                                                // confirming it closes this page.
                                                finish();
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                            }

                                            @Override
                                            public void onNeutral(MaterialDialog dialog) {
                                            }
                                        }).show();
                            }
                        }
                    });

                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown loop after its current sleep when the page closes early, for example
        // by Back.
        running = false;
        countdownThread = null;
    }

    MaterialDialog failDialog;

    @Override
    protected void onDeviceOnboarding(GizWifiErrorCode result, String mac, String did,
                                      String productKey) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            GizWifiSDK.sharedInstance().setDeviceServerInfo(null, mac);
            // The countdown stops at once, so no timeout dialog can follow a success during the
            // 3000 ms wait before the page closes.
            running = false;
            // finish runs on the main thread 3000 ms after success; running and countdownThread
            // are cleared again there.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<GizWifiDevice> devices = GizWifiSDK.sharedInstance()
                            .getDeviceList();
                    int count = devices.size();
                    running = false;
                    countdownThread = null;
                    finish();
                }
            }, 3000);
        } else {
            // The countdown stops at once, and the failure dialog is posted to the main thread,
            // sharing failDialog with the timeout path.
            running = false;
            countdownThread = null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (failDialog == null) {
                        failDialog = new MaterialDialog.Builder(context)
                                .title(R.string.prompt)
                                .content(context.getResources()
                                        .getString(R.string.config_device_failed1))
                                .positiveText(R.string.besure)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        finish();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                    }

                                    @Override
                                    public void onNeutral(MaterialDialog dialog) {
                                    }
                                }).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // initViews registers no click listener on this page, and the switch has no cases.
        switch (v.getId()) {
        }
    }
}
