/*
 * Turns the result of each JPush alias, tag, tag-check and mobile-number operation into one log
 * line. Each handler takes the value its operation carries and passes it to log with a label. log
 * writes that value when the error code is zero, and only the code otherwise. One shared instance
 * is built on the first getInstance call and reused after that.
 */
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

    /**
     * Lazy: the first call builds the instance, and every later call returns that same object.
     */
    public static settings getInstance() {
        if (instance == null) {
            instance = new settings();
        }
        return instance;
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        log(jPushMessage, "Alias", jPushMessage.getAlias());
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log(jPushMessage, "Tags", jPushMessage.getTags());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log(jPushMessage, "Tag", jPushMessage.getCheckTag());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        log(jPushMessage, "MobileNumber", jPushMessage.getMobileNumber());
    }

    /** A zero code logs the operation's value under its label; any other code logs the code. */
    private void log(JPushMessage jPushMessage, String label, Object value) {
        if (jPushMessage.getErrorCode() == 0) {
            Log.e("Apptest", label + ": " + value);
        } else {
            Log.e("Apptest", "Result: " + jPushMessage.getErrorCode());
        }
    }
}
