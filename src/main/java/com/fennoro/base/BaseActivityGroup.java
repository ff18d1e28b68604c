/*
 * Base for ActivityGroup screens that get Wi-Fi SDK results through overridable hooks. onCreate
 * registers sdkListener with the SDK's shared instance. The listener passes registration, login,
 * onboarding, discovery and unbind results to the protected on... methods, which do nothing unless
 * a subclass overrides them. Subclasses must call setContentView(int) so that initViews runs on
 * the inflated layout. The static paused flag is read by MyReceiver to decide whether to show a
 * notification. A failed push-channel bind is retried through the main-thread handler, and
 * onDestroy empties that handler.
 */
package com.fennoro.base;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.fennoro.database.AppPreferences;

import java.util.List;
import java.util.Set;

/**
 * 主界面（ActivityGroup）的基类，统一注册机智云SDK的回调监听，
 * 同时提供一些子类常用的方法。
 */
public abstract class BaseActivityGroup extends ActivityGroup implements View.OnClickListener {

    /**
     * Set to this before the listener is registered, so the SDK callbacks and the delayed retry
     * find it set.
     */
    protected Context context;

    /** 界面是否处于暂停状态 */
    public static boolean paused = false;

    /**
     * Bound to the main looper, so the delayed rebind runs on the UI thread whichever thread
     * delivered the SDK callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 注册SDK回调监听
        GizWifiSDK.sharedInstance().setListener(sdkListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is inflated, so initViews can look up its views. Only this
        // overload is overridden, so setContentView(View) does not call initViews.
        initViews();
    }

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    protected void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Static and shared by all subclasses, so the most recent onPause or onResume of any of
        // them sets its value.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    /** A rebind still waiting in the handler would keep this screen alive after it is gone. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * These hooks are no-ops by default. Each is called from the matching sdkListener method with
     * the SDK's arguments unchanged.
     */
    protected void onUserRegistered(GizWifiErrorCode result, String uid, String token) {

    }

    protected void onUserLoggedIn(GizWifiErrorCode result, String uid, String token) {

    }

    protected void onDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {

    }

    protected void onDeviceUnbound(GizWifiErrorCode result, String did) {

    }

    protected void onDevicesDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {

    }

    /**
     * A field initializer, so the listener exists before onCreate hands it to the SDK.
     */
    GizWifiSDKListener sdkListener = new GizWifiSDKListener() {

        /** 用户注册结果回调 */
        @Override
        public void didRegisterUser(GizWifiErrorCode result, String uid,
                                    String token) {
            onUserRegistered(result, uid, token);

        }

        /** 用户登录结果回调 */
        @Override
        public void didUserLogin(GizWifiErrorCode result,
                                 String uid, String token) {
            onUserLoggedIn(result, uid, token);
        }

        /** 设备配网结果回调 */
        @Override
        public void didSetDeviceOnboarding(GizWifiErrorCode result,
                                           String mac, String did, String productKey) {
            onDeviceOnboarding(result, mac, did, productKey);
        }

        @Override
        public void didDiscovered(GizWifiErrorCode result,
                                  List<GizWifiDevice> deviceList) {
            onDevicesDiscovered(result, deviceList);
        }

        @Override
        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            onDeviceUnbound(result, did);
        }

        @Override
        public void didChannelIDBind(GizWifiErrorCode result) {
            Log.e("my", "didChannelIDBind:" + result);

            // 推送通道绑定失败且已登录时，延迟重新设置别名并重新绑定
            if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS && !AppPreferences.getInstance().getRecentLoginUid(context).equals("")
                    && !AppPreferences.getInstance().getRecentLoginToken(context).equals("")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The JPush registration ID is used as the alias and as both ID arguments
                        // of channelIDBind.
                        String push_id = JPushInterface.getRegistrationID(context);
                        String token = AppPreferences.getInstance().getRecentLoginToken(context);
                        // The alias result is only logged; the rebind below is issued without
                        // waiting for it.
                        JPushInterface.setAlias(context, push_id, new TagAliasCallback() {
                            @Override
                            public void gotResult(int responseCode, String alias, Set<String> tags) {
                                if (responseCode == 0) {
                                    Log.e("Apptest", "Alias: "+alias);
                                } else {
                                    Log.e("Apptest", "Result: "+responseCode);
                                }
                            }
                        });
                        GizWifiSDK.sharedInstance().channelIDBind(token, push_id,push_id,GizPushType.GizPushJiGuang);
                    }
                },1000);

            }
        }
    };

}
