package com.pelvinia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.MyAccountActivity;
import com.pelvinia.utils.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: My account from the home menu, each of its settings reaching the backend. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4"
            + "nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", Base64.DEFAULT);

    private String userId;
    private MyAccountActivity activity;

    @After
    public void signOutOfFacebook() {
        LoginManager.setAccountForTest(null, null);
        LoginManager.getInstance().logOut();
    }

    @Test
    public void updatingTheProfileUploadsTheGalleryPicture() throws Exception {
        open(Backend.register("Test User"));
        press(R.id.my_account_relUpdateProfile);
        EditText name = activity.findViewById(R.id.update_profile_etFullName);
        Backend.waitFor(() -> name.getText().toString().equals("Test User"));
        name.setText(" ");
        press(R.id.update_profile_tvDone);
        assertEquals(activity.getString(R.string.val_please_enter_full_name), name.getError().toString());
        name.setText("Pictured User");

        press(R.id.update_profile_ivTakePic);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);                  // Gallery
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        File picture = new File(activity.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), PNG);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        press(R.id.update_profile_tvDone);
        Backend.waitFor(() -> "Profile updated.".equals(snackbar()));

        JSONObject user = profile();
        assertEquals("Pictured User", user.getString("fullname"));
        String image = user.getString("profile_image");
        assertTrue(image, image.startsWith(System.getProperty("server.base.url").replace("/web/v1/user/", "/files/")));
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }

    @Test
    public void changingThePasswordMakesTheNewOneSignIn() throws Exception {
        String email = Backend.register("Test User");
        open(email);
        press(R.id.my_account_relChangePassword);
        ((EditText) activity.findViewById(R.id.change_password_etOldPassword)).setText("secret1");
        ((EditText) activity.findViewById(R.id.change_password_etNewPassword)).setText("secret77");
        EditText confirm = activity.findViewById(R.id.change_password_etConfirmPassword);
        confirm.setText("secret78");
        press(R.id.change_password_tvDone);
        assertEquals(activity.getString(R.string.val_please_password_and_confirm_password_does_not_match),
                confirm.getError().toString());
        confirm.setText("secret77");
        press(R.id.change_password_tvDone);
        Backend.waitFor(() -> "Password changed.".equals(snackbar()));
        assertEquals(userId, Backend.signIn(email, "secret77"));
    }

    @Test
    public void payPalIdPaymentMethodNotificationsAndFacebookAreSaved() throws Exception {
        open(Backend.register("Test User"));
        press(R.id.my_account_relConfigurePaypal);
        EditText payPal = activity.findViewById(R.id.configure_paypal_etPaypalId);
        Backend.waitFor(() -> activity.findViewById(R.id.configure_paypal_relParent).getVisibility() == View.VISIBLE);
        payPal.setText("me@paypal.example");
        press(R.id.configure_paypal_tvDone);
        Backend.waitFor(() -> "PayPal account saved.".equals(snackbar()));
        assertEquals("me@paypal.example", profile().getString("paypal_id"));

        Backend.waitFor(() -> activity.findViewById(R.id.my_account_relChangePaymentMenthod) != null);
        press(R.id.my_account_relChangePaymentMenthod);
        ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.custom_choose_quantity_lv_range);
        methods.performItemClick(null, 2, 2);
        Backend.waitFor(() -> "Payment method set to Cheque.".equals(snackbar()));
        assertEquals("Cheque", ((TextView) activity.findViewById(R.id.my_account_tvPaymentMethod)).getText().toString());
        assertEquals("Cheque", Backend.post("paymentmethod", "user_id", userId,
                "encrypted_data", AppConstants.encode(userId)).getString("selected"));

        View notifications = activity.findViewById(R.id.my_account_sbNotification);
        notifications.performClick();                                       // on, as the backend has it
        Backend.waitFor(AppConstants::isNotificationOn);
        notifications.performClick();
        Backend.waitFor(() -> !AppConstants.isNotificationOn());
        assertEquals("n", profile().getString("push_notification_on"));

        LoginManager.setAccountForTest("fb-7700", "Test User");
        press(R.id.my_account_relConnectFacebook);
        assertEquals(activity.getString(R.string.my_account_connected_with_facebook),
                ((TextView) activity.findViewById(R.id.my_account_tvConnectFacebook)).getText().toString());
    }

    private void open(String email) throws Exception {
        userId = Backend.signIn(email, "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_my_account);
        activity = Robolectric.buildActivity(MyAccountActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        Backend.waitFor(() -> "PayPal".equals(
                ((TextView) activity.findViewById(R.id.my_account_tvPaymentMethod)).getText().toString()));
    }

    /** Taps a view; the screens act when its press animation ends. */
    private void press(int id) throws Exception {
        activity.findViewById(id).performClick();
        Backend.settle(300);
    }

    private String snackbar() {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private JSONObject profile() throws Exception {
        return Backend.post("getuserprofile", "user_id", userId, "encrypted_data", AppConstants.encode(userId))
                .getJSONObject("User");
    }
}
