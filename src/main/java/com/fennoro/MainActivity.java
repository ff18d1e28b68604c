/*
 * Hosts two tabs, a device screen and a message screen, inside one container and keeps an
 * unread-message badge in step with incoming pushes. A logged-out start goes straight to
 * LoginActivity. Otherwise onCreate asks for storage and camera permissions, registers
 * pushReceiver, resumes JPush and opens the device tab. The unread count lives in AppPreferences:
 * pushReceiver raises it while the message tab is not selected, a click on the message tab zeroes
 * it, and every push is relayed as a "refreshMessage" broadcast so the message screen can reload.
 */
package com.fennoro;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.fennoro.base.BaseActivityGroup;
import com.fennoro.database.AppPreferences;
import com.fennoro.widget.NoteView;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivityGroup {


    FrameLayout container;
    Context activityContext;
    RelativeLayout deviceTab;
    RelativeLayout messageTab;
    ImageView deviceIcon;
    ImageView messageIcon;
    NoteView unreadBadge;

    /**
     * Set while the message tab is showing; pushReceiver then skips counting, since the user is
     * already looking at the list.
     */
    boolean messageSelected = false;
    /**
     * Becomes true only once registerPushReceiver runs, so onDestroy does not unregister a
     * receiver that a logged-out start never registered.
     */
    boolean receiverRegistered = false;

    //use to switch between two tab
    private void switchTab(Class clazz) {
        // Runs clazz as a child of this activity group, keyed by its simple name, and takes its
        // decor view for display; removing the old views first keeps exactly one tab inside
        // container.
        Intent intent = new Intent(this, clazz);
        Window window = getLocalActivityManager().startActivity(clazz.getSimpleName(), intent);
        View v = window.getDecorView();
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean isLoggedIn() {
        String uid = AppPreferences.getInstance().getRecentLoginUid(activityContext);
        String token = AppPreferences.getInstance().getRecentLoginToken(activityContext);
        // Both stored values must be non-empty; a uid without a token, or a token without a uid,
        // counts as logged out.
        if (uid.equals("") || token.equals("")) {
            return false;
        } else {
            return true;
        }
    }


    public void prepareData(){


    }


    @Override
    protected void initViews() {
        container = (FrameLayout) findViewById(R.id.layout_container);
        deviceTab = (RelativeLayout) findViewById(R.id.layout_1);
        messageTab = (RelativeLayout) findViewById(R.id.layout_2);

        deviceTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);

        deviceIcon = (ImageView) findViewById(R.id.image1);
        messageIcon = (ImageView) findViewById(R.id.image2);
        unreadBadge = (NoteView) findViewById(R.id.noteView);
        // Restores the badge from the persisted count, so pushes counted earlier still show when
        // the screen is rebuilt.
        int unreadCount = AppPreferences.getInstance().getUnreadMsgCount(activityContext);
        unreadBadge.setCount(unreadCount);
    }


    public void registerPushReceiver(){
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("receivePush");

        intentfilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Only senders holding App.RECEIVER_PERMISSION can deliver to this receiver.
        activityContext.registerReceiver(pushReceiver, intentfilter, App.RECEIVER_PERMISSION, null);
        receiverRegistered = true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_1:
                switchTab(DeviceActivity.class);
                deviceIcon.setImageResource(R.drawable.device_p);
                messageIcon.setImageResource(R.drawable.message);
                messageSelected = false;
                break;
            case R.id.layout_2:
                switchTab(MessageActivity.class);
                messageIcon.setImageResource(R.drawable.message_p);
                deviceIcon.setImageResource(R.drawable.device);
                //set message count 0
                AppPreferences.getInstance().setUnreadMsgCount(activityContext, 0);
                unreadBadge.setCount(0);
                messageSelected = true;
                break;

        }


    }

    BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("receivePush")) {
                // Read, add one, write back, then show the stored value: a stored 3 becomes 4 and
                // the badge shows 4.
                if(!messageSelected){
                    int unreadCount = AppPreferences.getInstance().getUnreadMsgCount(activityContext);
                    unreadCount = unreadCount + 1;
                    AppPreferences.getInstance().setUnreadMsgCount(activityContext, unreadCount);
                    unreadBadge.setCount(AppPreferences.getInstance().getUnreadMsgCount(activityContext));
                }
                // Sent on every push, whichever tab is selected, so the message list reloads.
                Intent it = new Intent();
                it.setAction("refreshMessage");
                activityContext.sendBroadcast(it);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before isLoggedIn, which reads preferences through it.
        activityContext = this;
        if (!isLoggedIn()) {
            // This path returns before setContentView, so no views are built, the receiver is
            // never registered and receiverRegistered stays false.
            JPushInterface.stopPush(getApplicationContext());
            openActivity(LoginActivity.class);
            this.finish();
            return;
        }
        setContentView(R.layout.activity_main);
        EasyPermissions.requestPermissions(this, null, 485, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        registerPushReceiver();



        JPushInterface.resumePush(activityContext);
        prepareData();
        // The device tab is shown first, which matches messageSelected starting as false.
        switchTab(DeviceActivity.class);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiverRegistered)
            activityContext.unregisterReceiver(pushReceiver);
    }



    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(activityContext);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(activityContext);
    }

}
