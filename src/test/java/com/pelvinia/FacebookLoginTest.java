/*
 * Tests the Facebook button on the login screen. LoginManager.setAccountForTest picks the account
 * the button signs in with, and the local backend decides whether that id is known.
 * signInWithFacebook builds the login screen, taps the button and waits until a screen is started;
 * each test then checks where that leads. The new-user test continues through the profile screen.
 * It then asks checksocialid whether the backend stored the id with the typed email and the
 * signed-in user's id.
 */
package com.pelvinia;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.pelvinia.activities.CompleteProfileActivity;
import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook sign-in: a known id goes home, a new one completes its profile first. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @After
    public void resetFacebook() {
        // Runs after every test so that an account set by one test does not carry into the next.
        LoginManager.setAccountForTest(null, null);
        LoginManager.getInstance().logOut();
    }

    /** Presses the Facebook button and answers the screen the login screen then starts. */
    private static Intent signInWithFacebook() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_btnSignInWithFacebook).performClick();
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void knownFacebookUserGoesHome() throws Exception {
        LoginManager.setAccountForTest("fb-1001", "Fiona Facebook");
        assertEquals(MainActivity.class.getName(), signInWithFacebook().getComponent().getClassName());
        // The backend links fb-1001 to user id 3, which must now be saved as the signed-in user.
        assertEquals("3", AppConstants.getCurrentLoggedInUserId());
    }

    @Test
    public void newFacebookUserCompletesProfileThenGoesHome() throws Exception {
        // The nanoTime suffix gives an id the backend has not seen, so every run takes the
        // new-user path.
        String fbId = "fb-" + System.nanoTime();
        LoginManager.setAccountForTest(fbId, "Nora New");
        Intent next = signInWithFacebook();
        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        // The Facebook id and name reach the profile screen as the extras fbId and fullName.
        assertEquals(fbId, next.getStringExtra("fbId"));
        assertEquals("Nora New", next.getStringExtra("fullName"));

        final CompleteProfileActivity profile = Robolectric.buildActivity(CompleteProfileActivity.class, next).setup().get();
        // The name field is filled in from the fullName extra, so only the email has to be typed.
        assertEquals("Nora New", ((EditText) profile.findViewById(R.id.complete_profile_etFullName)).getText().toString());
        String email = "nora" + System.nanoTime() + "@example.com";
        ((EditText) profile.findViewById(R.id.complete_profile_etEmailAddress)).setText(email);
        profile.findViewById(R.id.complete_profile_btnDone).performClick();
        Backend.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppConstants.isUserLoggedIn());

        // Asks the backend directly whether the id is now linked. encrypted_data carries
        // AppConstants.encode("0"), as the calls made before any user exists do.
        JSONObject check = Backend.post("checksocialid", "id", fbId, "encrypted_data", AppConstants.encode("0"));
        assertTrue(check.getBoolean("is_exist"));
        assertEquals(email, check.getJSONObject("User").getString("email_id"));
        assertEquals(AppConstants.getCurrentLoggedInUserId(), check.getJSONObject("User").getString("user_id"));
    }
}
