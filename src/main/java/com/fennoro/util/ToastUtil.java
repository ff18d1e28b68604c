package com.fennoro.util;

import android.content.Context;
import android.widget.Toast;

/**
 * toast工具类
 */
public class ToastUtil {


    /**
     * One Toast is reused for every call, so rapid calls replace the shown text instead of
     * queuing. It holds the application context, so no screen is kept alive by it.
     */
    private static Toast toast;

    public static void showToast(Context context , int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public static void showToastText(Context context , CharSequence text){
        // Unlike showToast, this method swallows any exception.
        try {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        } catch (Exception e) {

        }


    }
}
