/*
 * Covers registration in two tests. One opens the form from the login screen, fills every field,
 * picks a country from the dialog and registers; it then checks that the result prefills the login
 * form and that the backend stored the name and country. The other walks through the field checks
 * one failure at a time. Both set the registration field before using the type, register and
 * errorOf helpers. register presses the button and then settles, because the checks run after the
 * press.
 */
package com.pelvinia;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.RegistrationActivity;
import com.pelvinia.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign up from the login screen; the form's field checks and its country dialog. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Each test assigns this before calling the helpers below, which read their views from it.
     */
    private RegistrationActivity registration;

    private void type(int id, String text) {
        ((TextView) registration.findViewById(id)).setText(text);
    }

    /** Presses REGISTER and lets the press animation end. */
    private void register() throws Exception {
        registration.findViewById(R.id.registration_btnSignUp).performClick();
        Backend.settle(300);
    }

    private String errorOf(int id) {
        // Adding to "" turns a null error into the text "null", so a field with no error fails the
        // comparison instead of throwing.
        return "" + ((TextView) registration.findViewById(id)).getError();
    }

    @Test
    public void registersAndFillsTheLoginForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_tvNewHere).performClick();
        Backend.settle(300);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegistrationActivity.class.getName(), started.intent.getComponent().getClassName());
        registration = Robolectric.buildActivity(RegistrationActivity.class, started.intent).setup().get();

        // nanoTime makes the address differ on each run, so every run signs up with an address not
        // used before.
        String email = "signup" + System.nanoTime() + "@example.com";
        type(R.id.registration_etFullName, "Sam Signup");
        type(R.id.registration_etEmailAddress, email);
        type(R.id.registration_etPassword, "secret9");
        type(R.id.registration_etConfirmPassword, "secret9");
        type(R.id.registration_etPhoneNumber, "9876543210");
        type(R.id.registration_etAge, "30");
        // the country dialog: the chosen entry's name, without " (+code)", lands in the field
        registration.findViewById(R.id.registration_etSelectCountry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The country's position is taken from the same string array the dialog shows, so the test
        // does not depend on where that entry sits, as long as the dialog lists the array in
        // order.
        int india = Arrays.asList(registration.getResources().getStringArray(R.array.CountryArray)).indexOf("India (+91)");
        shadowOf((ListView) dialog.findViewById(R.id.custom_choose_quantity_lv_range)).performItemClick(india);
        assertEquals("India", ((TextView) registration.findViewById(R.id.registration_etSelectCountry)).getText().toString());
        // Picking an entry also closes the dialog.
        assertFalse(dialog.isShowing());

        register();
        // Registration finishes only after the backend answers, so the result is read once the
        // activity is finishing.
        Backend.waitFor(registration::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        // Replaying RESULT_OK with the registration's result intent is what fills the login fields
        // checked next.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(registration).getResultIntent());
        assertEquals(email, ((EditText) login.findViewById(R.id.activity_login_etEmailAddress)).getText().toString());
        assertEquals("secret9", ((EditText) login.findViewById(R.id.activity_login_etPassword)).getText().toString());

        // Logging in to the backend with the new account confirms that the full name from the form
        // and the country picked in the dialog were stored.
        JSONObject user = Backend.post("login", "email_id", email, "password", "secret9", "device_type", "A",
                "device_id", "", "timezone_string", "UTC", "encrypted_data", AppConstants.encode("0")).getJSONObject("User");
        assertEquals("Sam Signup", user.getString("fullname"));
        assertEquals("India", user.getString("country"));
    }

    @Test
    public void fieldChecks() throws Exception {
        registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Each row holds the field to type into (null for none), the text to type, the field
        // expected to show the error, and that error's string. Rows run in order and keep earlier
        // input, so each correction moves the first failing check forward. For example, a
        // nine-digit phone "987654321" is rejected, and ten digits moves the error on to age,
        // where 17 fails.
        Object[][] steps = {
                {null, null, R.id.registration_etFullName, R.string.val_please_enter_full_name},
                {R.id.registration_etFullName, "Sam", R.id.registration_etEmailAddress, R.string.val_email_null},
                {R.id.registration_etEmailAddress, "sam@", R.id.registration_etEmailAddress, R.string.val_email},
                {R.id.registration_etEmailAddress, "sam@example.com", R.id.registration_etPassword, R.string.val_please_enter_password},
                {R.id.registration_etPassword, "sec ret", R.id.registration_etPassword, R.string.val_spaces_not_allowed},
                {R.id.registration_etPassword, "secr", R.id.registration_etPassword, R.string.val_please_enter_password_at_least_six_char_long},
                {R.id.registration_etPassword, "secret", R.id.registration_etConfirmPassword, R.string.val_please_enter_confirm_password},
                {R.id.registration_etConfirmPassword, "secreT", R.id.registration_etConfirmPassword, R.string.val_please_password_and_confirm_password_does_not_match},
                {R.id.registration_etConfirmPassword, "secret", R.id.registration_etSelectCountry, R.string.val_please_select_country},
                {R.id.registration_etSelectCountry, "India", R.id.registration_etPhoneNumber, R.string.val_please_enter_phone_number},
                {R.id.registration_etPhoneNumber, "987654321", R.id.registration_etPhoneNumber, R.string.val_please_enter_valid_phone_number},
                {R.id.registration_etPhoneNumber, "9876543210", R.id.registration_etAge, R.string.val_please_enter_age},
                {R.id.registration_etAge, "17", R.id.registration_etAge, R.string.val_please_select_age_above},
        };
        for (Object[] step : steps) {
            // The first row types nothing, so pressing REGISTER on the blank form has to flag the
            // full name first.
            if (step[0] != null) {
                type((Integer) step[0], (String) step[1]);
            }
            register();
            // The message names the text just typed, so a failure shows which step broke.
            assertEquals("after " + step[1], registration.getString((Integer) step[3]), errorOf((Integer) step[2]));
        }
        // No snackbar and no finishing confirms that none of the failing steps let the form
        // through.
        assertNull(LoginTest.snackbar(registration));
        assertFalse(registration.isFinishing());
    }
}
