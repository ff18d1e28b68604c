/*
 * Hosts the control, device and program screens in one container and switches between them when
 * one of three layouts is tapped. showActivity starts the chosen activity through the
 * LocalActivityManager and puts its window's decor view in layoutContainer, replacing what was
 * there. onCreate sets the layout, registers a receiver, asks for the SEND_SMS permission through
 * EasyPermissions and opens the control screen first. onRequestPermissionsResult passes permission
 * results back to EasyPermissions.
 */
package com.sms;

import android.app.LocalActivityManager;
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

import com.fennoro.R;
import com.fennoro.base.BaseActivityGroup;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Hosts the SMS control, device and program screens.
 */
public class SMSMainActivity extends BaseActivityGroup {

    RelativeLayout layout1;
    RelativeLayout layout2;
    RelativeLayout layout3;

    ImageView image1;
    ImageView image2;
    ImageView image3;

    FrameLayout layoutContainer;

    boolean registered = false;
    BroadcastReceiver receiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    // shows the given activity inside the container
    private void showActivity(Class aClass){
        Intent intent = new Intent(this, aClass);
        LocalActivityManager manager = getLocalActivityManager();
        Window window = manager.startActivity(aClass.getSimpleName(),intent);
        View view = window.getDecorView();
        layoutContainer.removeAllViews();
        layoutContainer.setVisibility(View.VISIBLE);
        layoutContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 666 matches the request code used in onCreate. EasyPermissions runs this method once every
     * permission requested with that code has been granted.
     */
    @AfterPermissionGranted(666)
    private void methodRequiresPermission() {
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();

        context.registerReceiver(receiver, filter);
        registered = true;
    }

    /**
     * image1 to image3 are looked up but get no listener; taps are handled through layout1 to
     * layout3.
     */
    @Override
    protected void initViews() {
        layoutContainer = (FrameLayout)findViewById(R.id.layout_container);

        // LAYOUT_BTNS
        layout1 = (RelativeLayout) findViewById(R.id.layout_1);
        layout2 = (RelativeLayout) findViewById(R.id.layout_2);
        layout3 = (RelativeLayout) findViewById(R.id.layout_3);

        // CLICK EVENT
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);

        // IMAGE_BTNS
        image1 = (ImageView) findViewById(R.id.image_1);
        image2 = (ImageView) findViewById(R.id.image_2);
        image3 = (ImageView) findViewById(R.id.image_3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_1:
            {
                showActivity(SMSControlActivity.class);
                break;
            }
            case R.id.layout_2:
            {
                showActivity(SMSDeviceActivity.class);
                break;
            }
            case R.id.layout_3:
            {
                showActivity(SMSProgramActivity.class);
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity_main);

        registerReceiver();
        EasyPermissions.requestPermissions(this, null, 666,
                android.Manifest.permission.SEND_SMS);
        // The control screen is shown right away, without waiting for an answer to the permission
        // request.
        showActivity(SMSControlActivity.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passing this as the receiver lets EasyPermissions call the matching
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerReceiver ran.
        if (registered) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
