/*
 * Passes the SSID and password from AirLinkAddDeviceActivity1 through unchanged. onCreate copies
 * the "ssid" and "password" extras into fields, and the next button starts
 * AirLinkAddDeviceActivity3 with the same extras and finishes this page.
 */
package com.fennoro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennoro.base.BaseActivity;

/**
 * 添加设备⻚面
 */
public class AirLinkAddDeviceActivity2 extends BaseActivity {
    TextView nextButton;
    String ssid = "";
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, replacing the "" defaults; such nulls
        // are forwarded as they are.
        ssid = intent.getStringExtra("ssid");
        password = intent.getStringExtra("password");

        setContentView(R.layout.activity_airlink_2);
    }

    @Override
    protected void initViews() {
        nextButton = (TextView) findViewById(R.id.text_button_next);

        nextButton.setOnClickListener(this);
        nextButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_next:
                Intent intent = new Intent(context, AirLinkAddDeviceActivity3.class);
                intent.putExtra("ssid", ssid);
                intent.putExtra("password", password);
                context.startActivity(intent);
                finish();
                break;
        }
    }
}
