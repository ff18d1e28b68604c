// Stand-in for the JPush push service: its client calls. The registration id and whether push is
// stopped are kept in this install's SharedPreferences. setAlias answers on the main looper, both to
// its callback and, as the service does, by a result broadcast to the app's JPushMessageReceiver.
// Pushed messages are not sent from here: they reach the app as the service's broadcasts.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";

    /** The result code of an alias operation made while push is stopped. */
    public static final int ERROR_PUSH_STOPPED = 1;

    /**
     * Only logs; JPush's debug mode turns on its verbose logging.
     */
    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    /** Creates this install's registration id the first time. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            // Made on the device at once; JPush's registration id comes from its server, so it can
            // be empty just after init.
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final Context appContext = context.getApplicationContext();
        final int code = prefs(context).getBoolean(KEY_STOPPED, false) ? ERROR_PUSH_STOPPED : 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, alias, null);
                Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
                intent.setPackage(appContext.getPackageName());
                intent.putExtra(JPushMessageReceiver.EXTRA_OPERATION, JPushMessageReceiver.OPERATION_ALIAS);
                intent.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, code);
                intent.putExtra(JPushMessageReceiver.EXTRA_ALIAS, alias);
                appContext.sendBroadcast(intent);
            }
        });
    }

    public static void stopPush(Context context) {
        // Only a flag read by setAlias; JPush's stopPush halts the push service until resumePush.
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /** The service counts sessions with onPause / onResume; the stand-in keeps no statistics. */
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
