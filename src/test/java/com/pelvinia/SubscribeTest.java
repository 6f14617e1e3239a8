/*
 * Opens the plan list from the home menu for a new user and checks subscribing. The free first
 * plan subscribes when its button is pressed. A paid plan starts a payment activity whose result
 * is handed back, and only a paid result subscribes. PaymentActivity's paid flag is static and set
 * by the test, so the After method clears it for later tests. row() scrolls before fetching a
 * holder, and profile() reads is_subscribed from the backend to confirm what the list shows.
 */
package com.pelvinia;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.SubscribePlanActivity;
import com.pelvinia.utils.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plans from the home menu; a free plan, and a paid one through the PayPal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    /**
     * Set by open(); profile() uses it to read this user's subscription.
     */
    private String userId;
    private SubscribePlanActivity activity;
    private RecyclerView plans;

    @After
    public void unpaid() {
        PaymentActivity.setPaidForTest(false);
    }

    @Test
    public void theFreePlanSubscribesAtOnce() throws Exception {
        open();
        assertEquals("$ 0.0 USD / Week", text(row(0), R.id.row_item_subscribe_plan_tvPriceAndPeriod));
        assertEquals("$ 49.99 USD / Year", text(row(2), R.id.row_item_subscribe_plan_tvPriceAndPeriod));
        row(0).findViewById(R.id.row_item_subscribe_plan_btnSubscribe).performClick();
        // The ends label becomes visible only after the backend answers, so the snackbar and the
        // profile are checked after waiting for it.
        Backend.waitFor(() -> row(0).findViewById(R.id.row_item_subscribe_plan_tvEnds).getVisibility() == View.VISIBLE);

        assertTrue(text(activity.getWindow().getDecorView(), R.id.snackbar_text)
                .startsWith("You are subscribed to the Week plan until"));
        assertTrue(text(row(0), R.id.row_item_subscribe_plan_tvEnds).startsWith("Ends on"));
        assertEquals(View.GONE, row(0).findViewById(R.id.row_item_subscribe_plan_btnSubscribe).getVisibility());
        // "y" in the backend profile shows that the subscription was stored, not only displayed.
        assertEquals("y", profile().getString("is_subscribed"));
    }

    @Test
    public void aPaidPlanStaysUnsubscribedUntilItsPaymentIsMade() throws Exception {
        open();
        // The first payment runs with the paid flag false, so the plan stays unsubscribed; the
        // second runs after the flag is set and subscribes.
        payForPlan(1);
        assertEquals(activity.getString(R.string.payment_not_completed),
                text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.row_item_subscribe_plan_btnSubscribe).getVisibility());
        assertEquals("n", profile().getString("is_subscribed"));

        PaymentActivity.setPaidForTest(true);
        payForPlan(1);
        Backend.waitFor(() -> row(1).findViewById(R.id.row_item_subscribe_plan_tvEnds).getVisibility() == View.VISIBLE);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.snackbar_text)
                .startsWith("You are subscribed to the Month plan until"));
        assertEquals("y", profile().getString("is_subscribed"));
    }

    private void open() throws Exception {
        userId = Backend.signInNewUser();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_subscribe);
        activity = Robolectric.buildActivity(SubscribePlanActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        plans = activity.findViewById(R.id.subscribe_plan_rvPlans);
        // Three plans are expected; the row indexes 0 to 2 used by the tests rely on that.
        Backend.waitFor(() -> plans.getAdapter().getItemCount() == 3);
    }

    /** Presses the plan's button and hands the PayPal stand-in's answer back, as the system would. */
    private void payForPlan(int position) throws Exception {
        row(position).findViewById(R.id.row_item_subscribe_plan_btnSubscribe).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity payPal = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        // The payment activity finishes during setup with its result already set, so its code and
        // intent can be read right away.
        assertTrue(payPal.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(payPal).getResultCode(),
                shadowOf(payPal).getResultIntent());
        Backend.settle(300);
    }

    private View row(int position) throws Exception {
        // Scrolling first gets the position laid out, so findViewHolderForAdapterPosition returns
        // a holder instead of null.
        plans.scrollToPosition(position);
        Backend.settle(50);
        return plans.findViewHolderForAdapterPosition(position).itemView;
    }

    private org.json.JSONObject profile() throws Exception {
        return Backend.post("getuserprofile", "user_id", userId, "encrypted_data", AppConstants.encode(userId))
                .getJSONObject("User");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
