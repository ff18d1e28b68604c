/*
 * Checks the app's start-up state, the welcome page's two buttons, the login form's checks against
 * the SDK, and the mapping from SDK error codes to text.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.fennoro.database.AppPreferences;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.sms.SMSMainActivity;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** Start, log in. */
public class StartAndLoginTest extends AppTest {

    @Test
    public void startMakesCloudReadyAndWelcomeOpensBothSides() {
        // Start-up work must be run through idle before its flags are read.
        idle();
        assertTrue(App.cloudReady);
        assertTrue(JPushInterface.getRegistrationID(app).length() > 0);
        assertEquals("YOUR_APP_ID", App.appId);

        WelcomeActivity welcome = start(WelcomeActivity.class);
        TextView sms = welcome.findViewById(R.id.text_sms);
        TextView wifi = welcome.findViewById(R.id.text_wifi);
        sms.performClick();
        assertEquals(SMSMainActivity.class.getName(), nextStarted(welcome));
        wifi.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(welcome));
    }

    @Test
    public void loginChecksFieldsAndStoresTheSession() {
        // The user is registered with the SDK first, so the right password can succeed later in
        // this test.
        GizWifiSDK.sharedInstance().registerUser("ann@example.com", "secret", null, null);
        idle();
        LoginActivity login = start(LoginActivity.class);
        EditText user = login.findViewById(R.id.edit_username);
        EditText password = login.findViewById(R.id.edit_password);
        TextView button = login.findViewById(R.id.text_button_login);

        user.setText("");
        button.performClick();
        // This toast is read without idle, so the empty-user check is answered during the click
        // itself.
        assertEquals(text(R.string.error_empty_username), toast());

        user.setText("ann@example.com");
        password.setText("wrong");
        button.performClick();
        // idle is needed here because the SDK answers the sign-in after the click, not during it.
        idle();
        assertEquals(text(R.string.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR), toast());

        password.setText("secret");
        button.performClick();
        idle();
        assertTrue(AppPreferences.getInstance().getRecentLoginToken(app).length() > 0);
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
        assertEquals("ann@example.com", AppPreferences.getInstance().getRecentLoginEmail(app));
    }

    @Test
    public void eachErrorCodeShowsItsOwnText() {
        LoginActivity login = start(LoginActivity.class);
        assertEquals(text(R.string.GIZ_OPENAPI_BT_FIRMWARE_NOTHING_TO_UPGRADE),
                login.getErrorMessage(GizWifiErrorCode.GIZ_OPENAPI_BT_FIRMWARE_NOTHING_TO_UPGRADE));
        // A code with no text of its own, such as success, falls back to UNKNOWN_ERROR.
        assertEquals(text(R.string.UNKNOWN_ERROR), login.getErrorMessage(GizWifiErrorCode.GIZ_SDK_SUCCESS));
    }
}
