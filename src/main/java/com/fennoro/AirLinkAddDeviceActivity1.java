/*
 * Collects the Wi-Fi name and password for onboarding and hands them to AirLinkAddDeviceActivity2.
 * onCreate requests permissions and starts a background thread. Once a second, until onDestroy
 * clears running, that thread posts fillCurrentSsid to the main thread, which fills the name box
 * and the ssid field from getCurrentSsid. onClick checks that an SSID has been detected and that
 * the password is non-empty or confirmed empty. It then starts the next page with "ssid" and
 * "password" extras and finishes this one.
 */
package com.fennoro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoro.base.BaseActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 添加设备的界面，输入Wifi 名和密码⻚面
 */
public class AirLinkAddDeviceActivity1 extends BaseActivity {
    EditText wifiNameEdit, passwordEdit;
    TextView nextButton;
    ImageView settingsButton;
    /**
     * Loop flag for wifiPollTask: set true in onCreate before the thread starts, and set false in
     * onDestroy so the loop exits after its current one-second sleep.
     */
    boolean running = false;
    /**
     * Stays "" until fillCurrentSsid reads a known SSID; while it is "", the next button only
     * shows the no-Wi-Fi dialog.
     */
    String ssid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airlink_1);

        //初始化权限，应用开启后会请求用户授权
        String[] perms = {Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_STATE    };
        // Request code 11 must match @AfterPermissionGranted(11) on methodRequiresPermission,
        // because EasyPermissions routes the result by this code; no rationale text is given.
        EasyPermissions.requestPermissions(this, null,
                11, perms);

        running = true;
        wifiPollThread = new Thread(wifiPollTask);
        wifiPollThread.start();
    }
    /**
     * 权限授予后由 EasyPermissions 回调
     */
    @AfterPermissionGranted(11)
    private void methodRequiresPermission() {
    }
    /**
     * 获取当前连接Wi-Fi的SSID并填入输入框,例如: MyWiFiRouter
     * @return 返回当前连接的Wi-Fi的SSID
     */
    public String fillCurrentSsid(Context context){
        String ssid= getCurrentSsid();
        // Android reports an unavailable SSID as "<unknown ssid>", which contains "unknown", so
        // that reading leaves the box and the field untouched. Any other reading overwrites both
        // on every poll and moves the cursor to the end, for example to 12 for MyWiFiRouter.
        if (!ssid.contains("unknown")) {
            wifiNameEdit.setText(ssid);
            wifiNameEdit.setSelection(ssid.length());
            this.ssid = ssid;
        }
        // Returns the raw reading, including the placeholder.
        return ssid;
    }
    /**
     * 获取当前连接Wi-Fi的SSID,例如: MyWiFiRouter
     */
    @SuppressLint("NewApi")
    public String getCurrentSsid() {
        WifiInfo info;

        // API 26 and below and API 28 read WifiManager's connection info. API 27 tries the active
        // network's extra info first. Every other case, including API 27 without usable extra info
        // and API 29 and up, reaches the same WifiManager read at the end.
        if (Build.VERSION.SDK_INT <= 26||Build.VERSION.SDK_INT==28) {
            WifiManager wifiManager = (WifiManager) this.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            assert wifiManager != null;
            info = wifiManager.getConnectionInfo();
            // Below API 19 the SSID is returned as reported. From 19 on, all double quotes are
            // removed, so a quoted "MyWiFiRouter" becomes MyWiFiRouter.
            if (Build.VERSION.SDK_INT < 19) {
                return info.getSSID();
            }
            return info.getSSID().replace("\"", "");
        } else if (Build.VERSION.SDK_INT == 27) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            assert mConnectivityManager != null;
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Used only when a network is active, connected and carries extra info; its quotes are
            // stripped the same way.
            if (mNetworkInfo != null && mNetworkInfo.isConnected() && mNetworkInfo.getExtraInfo() != null) {
                return mNetworkInfo.getExtraInfo().replace("\"", "");
            }
        }
        WifiManager wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        assert wifiManager != null;
        info = wifiManager.getConnectionInfo();
        if (Build.VERSION.SDK_INT < 19) {
            return info.getSSID();
        }
        return info.getSSID().replace("\"", "");
    }
    @Override
    protected void initViews() {
        wifiNameEdit = (EditText) this.findViewById(R.id.text_wifi);//Wi-Fi 名称
        settingsButton = (ImageView) this.findViewById(R.id.image_right);  //wifi 设置
        passwordEdit = (EditText) this.findViewById(R.id.edit_password);//密码
        nextButton = (TextView) this.findViewById(R.id.text_button_next); //下一步

        // Both views send clicks to this activity's onClick, which tells them apart by view id.
        settingsButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_right: {/**调用系统设置*/
                Intent intent = null;
                // Above API 10 the general settings screen opens, otherwise the wireless settings
                // screen. A network joined there is picked up by the poll within about a second.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                } else {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
                startActivity(intent);

                break;
            }
            case R.id.text_button_next:
                // Checks the field, not the text box, so a name typed by hand does not pass while
                // no SSID has been detected. The dialog only informs: its handlers are empty and
                // the page stays.
                if (ssid.equals("")) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.prompt)
                            .content(context.getResources().getString(R.string.no_connect_wifi))
                            .positiveText(R.string.besure)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                }
                            }).show();

                    return;
                }
                // Trimmed, so a password made only of spaces counts as empty and goes through the
                // confirm dialog.
                String password = passwordEdit.getText().toString().trim();
                // An empty password is accepted only after the user confirms it. The confirm
                // callback continues with "" as the password.
                if ("".equals(password)) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.prompt)
                            .content(context.getResources()
                                    .getString(R.string.sure_empty_wifi_password))
                            .positiveText(R.string.besure)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Intent intent = new Intent(context,
                                            AirLinkAddDeviceActivity2.class);
                                    if (ssid.contains("unknown")) {
                                        ssid = wifiNameEdit.getText().toString()
                                                .trim();
                                    }
                                    intent.putExtra("ssid", ssid);
                                    intent.putExtra("password", "");
                                    context.startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                }
                            }).show();
                } else {
                    // A non-empty password continues at once. finish removes this page, so Back
                    // from the next page does not return here, and onDestroy ends the poll loop.
                    Intent intent = new Intent(context, AirLinkAddDeviceActivity2.class);
                    if (ssid.contains("unknown")) {
                        ssid = wifiNameEdit.getText().toString().trim();
                    }
                    intent.putExtra("ssid", ssid);
                    intent.putExtra("password", password);
                    context.startActivity(intent);
                    finish();
                }
                break;
        }
    }

    Thread wifiPollThread = null;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable wifiPollTask = new Runnable() {
        @Override
        public void run() {
            // Views are touched only on the main thread: the worker posts each fill to mainHandler
            // instead of calling it directly.
            while (running) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillCurrentSsid(context);
                    }
                });
                try {
                    // An interrupt is only logged and the loop keeps going; only running ends it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }/**时间间隔*/
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The thread is not joined; it ends by itself after waking and seeing false.
        running = false;
        wifiPollThread = null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,grantResults,this);
    }
}
