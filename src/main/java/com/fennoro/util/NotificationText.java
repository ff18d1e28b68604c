/*
 * A single static lookup of a string resource; the context given decides which translation is
 * returned.
 */
package com.fennoro.util;

import android.content.Context;

import com.fennoro.R;

/**
 * Texts of the alarm notification.
 */
public class NotificationText {
    /**
     * The ticker text shown in the status bar when an alarm notification is posted.
     */
    public static String getTickerText(Context context) {
        return context.getResources().getString(R.string.notification_ticker);
    }
}
