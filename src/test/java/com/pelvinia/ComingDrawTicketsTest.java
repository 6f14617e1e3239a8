/*
 * Tests ViewTodayTicketsActivity under Robolectric against the local backend. The first test posts
 * tickets and reads them back from the list. The second checks how the countdown splits
 * AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW into day, hour, minute and second fields. The
 * third checks that leaving the screen stops the countdown. The countdown value is static shared
 * state, so the tests assign it directly before building the screen.
 */
package com.pelvinia;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.ViewTodayTicketsActivity;
import com.pelvinia.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coming draw's tickets under the countdown. */
@RunWith(RobolectricTestRunner.class)
public class ComingDrawTicketsTest {

    @Test
    public void listsTheTicketsAddedForTheComingDraw() throws Exception {
        String userId = Backend.signInNewUser();
        // Two tickets are posted as a JSON array of comma-separated numbers. The first and seventh
        // numbers of each ticket (3 and 35, then 1 and 49) are what the list check reads back.
        JSONObject added = Backend.post("addticket", "user_id", userId,
                "tickets", "[\"3,14,15,9,26,5,35\",\"1,2,3,4,5,6,49\"]", "encrypted_data", AppConstants.encode(userId));
        assertTrue(added.toString(), added.getBoolean("status"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item only records the start request. The screen is then built from that
        // recorded intent, because Robolectric does not launch activities by itself.
        shadowOf(home).clickMenuItem(R.id.action_coming_draw_tickets);
        ViewTodayTicketsActivity screen = Robolectric.buildActivity(ViewTodayTicketsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.fragment_view_today_tickets_rvListOfTickets);
        // The list fills only after the backend's answer is delivered on the main looper, which
        // waitFor keeps running until then.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is bound by hand, since the list may not have laid out every row. View
            // type 0 is passed to createViewHolder.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().onBindViewHolder(row, i);
            shown.add(text(row.itemView, R.id.row_view_ticket_item_tvNumberOne) + ","
                    + text(row.itemView, R.id.row_view_ticket_item_tvNumberSeven));
        }
        // The order is checked too: the rows must appear in the order the tickets were posted.
        assertEquals(Arrays.asList("3,35", "1,49"), shown);
    }

    @Test
    @Config(shadows = RealViewAnimator.class)
    public void countdownShowsDaysHoursMinutesSeconds() throws Exception {
        Backend.signIn("alice@example.com", "secret1");
        // 2 days and 3 hours are 51 hours, or 3060 minutes. Adding 4 gives 3064 minutes, which is
        // 183840 seconds, plus 30 gives 183870.
        long start = ((2 * 24 + 3) * 60 + 4) * 60 + 30; // 2 d 3 h 4 min 30 s
        AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW = start;
        ViewTodayTicketsActivity screen = Robolectric.buildActivity(ViewTodayTicketsActivity.class).setup().get();
        // Moving the main looper's clock on by one second lets the countdown tick. The check below
        // accepts between one and nine ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long left = AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW;
        assertTrue("ticked: " + left, left < start && left > start - 10);
        String shown = "";
        for (int id : new int[]{R.id.dashboard_tvDays, R.id.dashboard_tvHours, R.id.dashboard_tvMins, R.id.dashboard_tvSecs}) {
            shown += ((TextView) ((TextSwitcher) screen.findViewById(id)).getCurrentView()).getText() + " ";
        }
        // Fewer than 30 seconds pass, so days, hours and minutes stay 02 03 04 and only the
        // seconds drop by the number of ticks. One tick gives 29.
        assertEquals(String.format("02 03 04 %02d ", 30 - (start - left)), shown);
    }

    @Test
    public void leavingTheScreenStopsItsCountdown() throws Exception {
        Backend.signIn("alice@example.com", "secret1");
        AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW = 8;
        ActivityController<ViewTodayTicketsActivity> screen = Robolectric.buildActivity(ViewTodayTicketsActivity.class)
                .setup();
        // A back press followed by the whole pause, stop and destroy sequence, as the system would
        // run it when leaving the screen.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        long left = AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW;
        // Five simulated seconds would otherwise take the counter from 8 toward zero. The value
        // must not change, and the screen must start no other activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertEquals(left, AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW);
    }

    /**
     * TextSwitcher as on a device: Robolectric's ShadowViewAnimator keeps its own shown child, apart
     * from the one ViewSwitcher.getNextView writes to, so every other tick would show an empty view.
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Reads the text of one view in a bound row, looked up by id.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
