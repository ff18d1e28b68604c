/*
 * Drives the account screens under Robolectric against GizWifiSDK as these tests run it. Each flow
 * starts at LoginActivity, picks the e-mail or phone route in its dialog and fills fields with
 * type. It then clicks and checks the toast, the result code and intent, and whether login with
 * the new credentials succeeds. The click and account helpers idle afterwards, so replies from the
 * SDK have run before anything is asserted. The last test checks AppUtil.isEmail directly.
 */
package com.fennoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fennoro.util.AppUtil;
import com.gizwits.gizwifisdk.api.GizWifiSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register by e-mail, register by phone, reset password by e-mail and by phone. */
public class AccountTest extends AppTest {

    /**
     * Opens LoginActivity, taps a button that shows a list dialog and taps one entry. It checks
     * the dialog closed, then builds the screen the choice started; follow fails the test if that
     * is not the expected class.
     */
    private <T extends Activity> T choose(int button, int item, Class<T> type) {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(button).performClick();
        dialog().getCustomView().findViewById(item).performClick();
        assertFalse(dialog().isShowing());
        return follow(login, type);
    }

    /**
     * idle runs whatever the click posted, such as the SDK's reply and the toast it leads to.
     */
    private static void click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    /**
     * Registers through the SDK directly so a test can start from an existing account; idle lets
     * the registration finish first.
     */
    private static void account(String user, String password) {
        GizWifiSDK.sharedInstance().registerUser(user, password, null, null);
        idle();
    }

    @Test
    public void registerByEmailChecksPasswordsAndCreatesTheAccount() {
        // In the dialogs, text1 leads to the e-mail screens and text2 to the phone screens.
        RegisterActivity register = choose(R.id.text_button_register, R.id.text1, RegisterActivity.class);
        type(register, R.id.edit_username, "ann@example.com");
        type(register, R.id.edit_password, "secret");
        type(register, R.id.edit_re_password, "secrets");
        click(register, R.id.text_button_register);
        // With a mismatched second password, the screen answers with a toast and no account is
        // made.
        assertEquals(text(R.string.error_different_password), toast());

        type(register, R.id.edit_re_password, "secret");
        click(register, R.id.text_button_register);
        // The register screen returns result code 1 and the new user name in the username extra,
        // then finishes.
        assertEquals(1, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());
        assertEquals("ann@example.com", shadowOf(register).getResultIntent().getStringExtra("username"));
        // logIn gives a non-null uid only when the cloud accepts the credentials, so this proves
        // the account exists.
        assertNotNull(logIn("ann@example.com", "secret")[0]);
    }

    @Test
    public void registerByPhoneSendsACodeAndNeedsIt() {
        RegisterPhoneActivity register = choose(R.id.text_button_register, R.id.text2, RegisterPhoneActivity.class);
        type(register, R.id.edit_phone, "13800000000");
        click(register, R.id.text_button_get);
        assertEquals(text(R.string.get_phone_code_success), toast());

        type(register, R.id.edit_password, "secret");
        type(register, R.id.edit_re_password, "secret");
        click(register, R.id.text_button_register);
        // With the passwords filled in but no code, the screen asks for the code instead of
        // registering.
        assertEquals(text(R.string.input_phone_code), toast());

        // The code requested above is taken as 1234.
        type(register, R.id.edit_phone_code, "1234");
        click(register, R.id.text_button_register);
        assertEquals(1, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());
        assertEquals("13800000000", shadowOf(register).getResultIntent().getStringExtra("username"));
        assertNotNull(logIn("13800000000", "secret")[0]);
    }

    @Test
    public void resetByEmailChecksTheAddressAndSetsTheNewPassword() {
        account("ann@example.com", "old");
        ForgotPasswordActivity reset = choose(R.id.text_button_forgot_password, R.id.text1, ForgotPasswordActivity.class);
        type(reset, R.id.edit_username, "ann.example.com");
        type(reset, R.id.edit_password, "new");
        click(reset, R.id.text_button_next);
        // An address without @ is refused with the e-mail format toast.
        assertEquals(text(R.string.error_email_format), toast());

        type(reset, R.id.edit_username, "ann@example.com");
        click(reset, R.id.text_button_next);
        // On success a dialog shows the sent message, a colon and the address.
        assertEquals(text(R.string.email_send_success) + ":ann@example.com", dialog().getContentView().getText().toString());
        assertTrue(logIn("ann@example.com", "new")[0] != null);
    }

    @Test
    public void resetByPhoneFailsForAnUnknownPhoneAndSetsTheNewPassword() {
        account("13800000000", "old");
        ForgotPasswordPhoneActivity reset = choose(R.id.text_button_forgot_password, R.id.text2, ForgotPasswordPhoneActivity.class);
        // 13900000000 has no account: asking for a code still toasts success, but the reset below
        // fails and the screen stays open.
        type(reset, R.id.edit_phone, "13900000000");
        click(reset, R.id.text_button_get);
        assertEquals(text(R.string.get_phone_code_success), toast());
        type(reset, R.id.edit_phone_code, "1234");
        type(reset, R.id.edit_password, "new");
        click(reset, R.id.text_button_next);
        assertEquals(text(R.string.operator_failed), toast());
        assertFalse(reset.isFinishing());

        // The code and new password are kept; only the phone number changes, to the registered
        // one.
        type(reset, R.id.edit_phone, "13800000000");
        click(reset, R.id.text_button_next);
        assertEquals(text(R.string.operator_success), toast());
        assertTrue(reset.isFinishing());
        assertTrue(logIn("13800000000", "new")[0] != null);
    }

    @Test
    public void registeringATakenNameShowsTheCloudErrorAndStays() {
        // Both names are taken first, so each register screen gets the cloud's name-taken error.
        account("ann@example.com", "old");
        account("13800000000", "old");
        RegisterActivity email = start(RegisterActivity.class);
        type(email, R.id.edit_username, "ann@example.com");
        type(email, R.id.edit_password, "secret");
        type(email, R.id.edit_re_password, "secret");
        click(email, R.id.text_button_register);
        // The toast shows the string resource for the SDK's error, and the screen stays open for
        // another try.
        assertEquals(text(R.string.GIZ_OPENAPI_USERNAME_UNAVALIABLE), toast());
        assertFalse(email.isFinishing());

        // Clears the recorded toasts so that toast() below cannot return the one the e-mail screen
        // showed.
        ShadowToast.reset();
        RegisterPhoneActivity phone = start(RegisterPhoneActivity.class);
        type(phone, R.id.edit_phone, "13800000000");
        type(phone, R.id.edit_phone_code, "1234");
        type(phone, R.id.edit_password, "secret");
        type(phone, R.id.edit_re_password, "secret");
        click(phone, R.id.text_button_register);
        assertEquals(text(R.string.GIZ_OPENAPI_USERNAME_UNAVALIABLE), toast());
        assertFalse(phone.isFinishing());
    }

    @Test
    public void isEmailTakesDottedAndDashedPartsOnly() {
        // Dots, dashes and + are allowed in the local part, and there may be several dotted labels
        // in the domain. The domain needs a dot, and an empty local part, a space, a doubled @ or
        // a local part ending in a dot are refused.
        assertTrue(AppUtil.isEmail("ann.lee-x+1@mail.example.co.uk"));
        assertFalse(AppUtil.isEmail("ann@example"));
        assertFalse(AppUtil.isEmail("@example.com"));
        assertFalse(AppUtil.isEmail("ann lee@example.com"));
        assertFalse(AppUtil.isEmail("ann@@example.com"));
        assertFalse(AppUtil.isEmail("ann.@example.com"));
    }
}
