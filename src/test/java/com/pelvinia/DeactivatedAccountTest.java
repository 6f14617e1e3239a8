/*
 * Tests the account that the local backend treats as deactivated: dave, user id 2. The first test
 * types dave's credentials on the login screen and expects the deactivation snackbar and no saved
 * session. The second stores dave as signed in and opens the home screen. It then expects the home
 * screen to finish, clear the session and start the login screen, which shows the same message.
 */
package com.pelvinia;

import android.content.Intent;
import android.widget.EditText;

import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A deactivated account (dave, user id 2) is refused at login and sent back from a screen. */
@RunWith(RobolectricTestRunner.class)
public class DeactivatedAccountTest {

    @Test
    public void loginShowsDeactivationMessage() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_etEmailAddress)).setText("dave@example.com");
        ((EditText) login.findViewById(R.id.activity_login_etPassword)).setText("secret2");
        login.findViewById(R.id.activity_login_btnSubmit).performClick();
        // The snackbar appears only once the backend's refusal has been delivered on the main
        // looper.
        Backend.waitFor(() -> LoginTest.snackbar(login) != null);
        assertEquals(login.getString(R.string.account_deactivation_message), LoginTest.snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login must leave no user saved.
        assertFalse(AppConstants.isUserLoggedIn());
    }

    @Test
    public void signedInDeactivatedUserIsSentToLoginAndLoggedOut() throws Exception {
        // The session is written straight into preferences, skipping the login screen.
        AppConstants.saveUserPreference("2", "dave@example.com", "Dave Deactivated", "");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity on the
        // next line.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(AppConstants.isUserLoggedIn());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // A short run of the main looper gives the login screen time to show its snackbar.
        Backend.settle(100);
        assertEquals(login.getString(R.string.account_deactivation_message), LoginTest.snackbar(login));
    }
}
