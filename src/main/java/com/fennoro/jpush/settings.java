package com.fennoro.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * Handles the results of JPush alias, tag and mobile-number operations the way the alias
 * callbacks in App and BaseActivity do: a zero code logs the value, any other code is only
 * logged, and nothing is retried from here.
 */
public class settings {
    private static settings instance;

    public static settings getInstance() {
        if (instance == null) {
            instance = new settings();
        }
        return instance;
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            Log.e("Apptest", "Alias: " + jPushMessage.getAlias());
        } else {
            Log.e("Apptest", "Result: " + jPushMessage.getErrorCode());
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            Log.e("Apptest", "Tags: " + jPushMessage.getTags());
        } else {
            Log.e("Apptest", "Result: " + jPushMessage.getErrorCode());
        }
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            Log.e("Apptest", "Tag: " + jPushMessage.getCheckTag());
        } else {
            Log.e("Apptest", "Result: " + jPushMessage.getErrorCode());
        }
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            Log.e("Apptest", "MobileNumber: " + jPushMessage.getMobileNumber());
        } else {
            Log.e("Apptest", "Result: " + jPushMessage.getErrorCode());
        }
    }
}
