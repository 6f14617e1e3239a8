/*
 * Walks through the home screen once for a freshly registered user, against the local backend. It
 * waits for the home data to arrive and compares what the screen shows and stores with the
 * backend's own gethomescreendata answer. It then checks that the quick-pick broadcast updates the
 * remaining-ticket label. Finally it opens each menu entry, checks the activity it starts, and
 * logs out.
 */
package com.pelvinia;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.MyAccountActivity;
import com.pelvinia.activities.MyTicketsActivity;
import com.pelvinia.activities.PrizeDetailActivity;
import com.pelvinia.activities.QuickPickPreviewActivity;
import com.pelvinia.activities.SubscribePlanActivity;
import com.pelvinia.activities.TermsAndConditionActivity;
import com.pelvinia.activities.ViewTodayTicketsActivity;
import com.pelvinia.activities.WinnerHistoryActivity;
import com.pelvinia.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (its quick picks' results: QuickPickTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsTheDrawOpensEveryScreenAndLogsOut() throws Exception {
        String userId = Backend.signInNewUser();
        // Reset to 0 so that the check below passes only if the home data wrote the backend's
        // value.
        AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW = 0;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView remaining = home.findViewById(R.id.main_tvRemainingTickets);
        // The label stays empty until the home data has arrived.
        Backend.waitFor(() -> remaining.getText().length() > 0);

        JSONObject data = Backend.post("gethomescreendata", "user_id", userId,
                "encrypted_data", AppConstants.encode(userId));
        assertEquals("Remaining tickets: " + data.getInt("remaining_tickets"), remaining.getText().toString());
        assertEquals(data.getInt("max_number"), AppConstants.getMaxTicketNumber());
        // The 5-second tolerance covers the gap between the screen's request and this later one,
        // plus any countdown ticks.
        assertEquals(data.getLong("seconds_remaining"), AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW, 5);

        // Uses the same action and extra key that QuickPickPreviewActivity sends. The label must
        // read 2 once the main looper has delivered the broadcast.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(
                QuickPickPreviewActivity.UPDATE_REMAINING_TICKET_COUNT).putExtra("remainingTickets", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Remaining tickets: 2", remaining.getText().toString());

        // items and screens are parallel arrays: tapping items[i] must start screens[i]. The
        // jackpot and other-winners entries both open WinnerHistoryActivity and differ only in the
        // isJackpotWinners extra.
        int[] items = {R.id.action_coming_draw_tickets, R.id.action_my_tickets, R.id.action_prize_details,
                R.id.action_jackpot_winners, R.id.action_other_winners, R.id.action_subscribe,
                R.id.action_my_account, R.id.action_terms_and_conditions};
        Class<?>[] screens = {ViewTodayTicketsActivity.class, MyTicketsActivity.class, PrizeDetailActivity.class,
                WinnerHistoryActivity.class, WinnerHistoryActivity.class, SubscribePlanActivity.class,
                MyAccountActivity.class, TermsAndConditionActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == WinnerHistoryActivity.class) {
                // The extra must be true for the jackpot entry and false for the other-winners
                // entry.
                assertEquals(items[i] == R.id.action_jackpot_winners, next.getBooleanExtra("isJackpotWinners", false));
            }
        }

        shadowOf(home).clickMenuItem(R.id.action_logout);
        // Logout is complete when the home screen is finishing, and waitFor runs the looper until
        // it is.
        Backend.waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConstants.isUserLoggedIn());
    }
}
