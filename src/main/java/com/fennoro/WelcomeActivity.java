/*
 * Start screen with two tappable text entries: the SMS entry opens SMSMainActivity and the Wi-Fi
 * entry opens MainActivity, both through the base class's openActivity. onCreate sets the layout
 * and the context field, and initViews looks up the two views and makes this activity their click
 * listener.
 */
package com.fennoro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sms.SMSMainActivity;
import com.fennoro.base.BaseActivity;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void initViews() {
        smsText = (TextView) findViewById(R.id.text_sms);
        wifiText = (TextView) findViewById(R.id.text_wifi);

        smsText.setOnClickListener(this);
        wifiText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class dest = null;
        switch (v.getId()){
            case R.id.text_sms:
                dest = SMSMainActivity.class;
                break;
            case R.id.text_wifi:
                dest = MainActivity.class;
                break;
            // Clicks from any other view return here, so openActivity is reached only with a
            // non-null class.
            default:
                return;
        }
        openActivity(dest);
    }

    TextView smsText;
    TextView wifiText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_welcome);
    }
}
