/*
 * Base of the Robolectric tests. Every test gets the App Robolectric built, plus helpers to start
 * screens, move the main looper and read the latest toast and dialog. Other helpers set up
 * accounts, panels, pushes and panel reports through GizWifiSDK and broadcasts. Static state in
 * the SDK and in several activities outlives a test, so forgetStaticState clears it after each
 * one. Replies and posted UI work run when a test calls idle or later, which is why helpers that
 * act also idle.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoro.base.BaseActivity;
import com.fennoro.base.BaseActivityGroup;
import com.fennoro.database.AppPreferences;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Shared ground of the app's tests: the app as Robolectric starts it, the stand-in cloud, the panel. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The application Robolectric made from the manifest; the cast fails if it is not App.
     */
    protected final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Runs after every test; without it the bound and unbound device lists, the active count and
     * the pause flag would carry into the next test.
     */
    @After
    public void forgetStaticState() {
        GizWifiSDK.reset();
        BaseActivity.activeCount = 0;
        BaseActivityGroup.paused = false;
        DeviceActivity.boundDevices.clear();
        DeviceActivity.unboundDevices.clear();
    }

    /** Runs what is posted to the main looper now (the cloud's answers, posted UI work). */
    protected static void idle() {
        // Tasks posted with a delay stay queued; later moves the clock forward for those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, running what falls due. */
    protected static void later(long millis) {
        // Example: later(3000) runs a task posted with a 2000 ms delay but not one posted with a
        // 4000 ms delay.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** The class name of the next activity the given one started, or null. */
    protected static String nextStarted(Activity activity) {
        // getNextStartedActivity also takes the intent off the queue, so menu, follow and this
        // helper each consume one started screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static MaterialDialog dialog() {
        // Casts the latest dialog to MaterialDialog; it is null when no dialog has been shown,
        // which the AirLink timeout test relies on.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected String text(int id) {
        return app.getString(id);
    }

    /** An account on the stand-in cloud, logged in as LoginActivity does it; returns the uid. */
    protected String signIn(String user, String password) {
        // Registers, logs in, then saves the user name, uid and token as the app's recent login,
        // so screens started afterwards find a saved session.
        GizWifiSDK.sharedInstance().registerUser(user, password, null, null);
        String[] login = logIn(user, password);
        AppPreferences.getInstance().setRecentLoginUsername(app, user);
        AppPreferences.getInstance().setRecentLoginUid(app, login[0]);
        AppPreferences.getInstance().setRecentLoginToken(app, login[1]);
        return login[0];
    }

    /** Logs in on the stand-in cloud; returns {uid, token}, both null when the cloud refuses. */
    protected static String[] logIn(String user, String password) {
        // An array so the anonymous listener can fill it in; the reply arrives during idle, which
        // therefore runs before the return.
        final String[] login = new String[2];
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
                login[0] = uid;
                login[1] = token;
            }
        });
        GizWifiSDK.sharedInstance().userLogin(user, password);
        idle();
        return login;
    }

    /** Builds the screen the given one started, after checking it is the expected one. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if a different screen was started; if none was started, getComponent on
        // the null intent throws first.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** A push delivered the way the service does: the MESSAGE_RECEIVED broadcast to MyReceiver. */
    protected void push(String title, String message) {
        // The action and extra keys are JPush's own; setPackage limits the broadcast to this app's
        // receivers.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.TITLE", title).putExtra("cn.jpush.android.MESSAGE", message));
        idle();
    }

    /** A panel on the LAN, bound to the signed-in user by subscribing to it. */
    protected static GizWifiDevice boundPanel(String did) {
        // Every panel made here has the same MAC; setSubscribe(true) followed by idle lets the
        // subscription reply arrive before returning.
        GizWifiDevice device = GizWifiSDK.putDeviceInReach("AC:CF:23:00:00:01", did, "YOUR_PRODUCT_KEY", "Panel");
        device.setSubscribe(true);
        idle();
        return device;
    }

    /** Taps the first device in the Wi-Fi main screen's list, as the user opens a device. */
    protected static DeviceActivity openFirstDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = start(MainActivity.class);
        // Moves the looper 2.5 s so MainActivity's delayed work runs before its embedded
        // DeviceActivity is read.
        later(2500);
        // MainActivity hosts DeviceActivity in its LocalActivityManager under the id
        // "DeviceActivity".
        DeviceActivity devices = (DeviceActivity) main.getLocalActivityManager().getActivity("DeviceActivity");
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        // Measured and laid out by hand at 480x800 so that the first row exists as a child to
        // click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        idle();
        return devices;
    }

    /** The panel's report: these bytes under ARM_DISARM_LS, as the real panel sends them. */
    protected static void report(GizWifiDevice device, int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The (byte) cast keeps the low 8 bits: 255 is stored as -1 and 256 as 0.
            bytes[i] = (byte) values[i];
        }
        device.deliverReport(bytes);
        idle();
    }
}
