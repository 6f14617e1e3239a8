/*
 * Signs alice in and opens My tickets from the home menu. A listener on the request queue records
 * each finished request as its last path segment plus body, so tests can count calls and inspect
 * their parameters. The tests page both tabs until the lists stop growing and check that a page is
 * asked only once while awaited. They also check the marking of matched numbers, the claim button
 * by ticket state, the date filter, and claiming a prize. Counts and dates refer to alice's
 * backend data, which comes in pages of 10, newest date first.
 */
package com.pelvinia;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.MyTicketsActivity;
import com.pelvinia.activities.ViewTicketDetailActivity;
import com.pelvinia.utils.AppConstants;
import com.pelvinia.webservices.VolleySetup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tickets, for alice (28 drawn tickets, 14 of them winners), and its rules. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    private final List<String> sent = new ArrayList<>();   // "call?body" of each answered request
    private MyTicketsActivity activity;
    private RecyclerView list;

    @Before
    public void openMyTickets() throws Exception {
        Backend.signIn("alice@example.com", "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        VolleySetup.getRequestQueue().addRequestFinishedListener((Request<Object> r) -> {
            try {
                sent.add(r.getUrl().replaceAll(".*/", "") + "?" + new String(r.getBody(), "UTF-8"));
            } catch (Exception e) {
                // A body that cannot be read turns into a test failure.
                throw new AssertionError(e);
            }
        });
        shadowOf(home).clickMenuItem(R.id.action_my_tickets);
        activity = Robolectric.buildActivity(MyTicketsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.my_tickets_rvTickets);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void bothTabsPageUntilLastAndATicketsDateOpensThatDate() throws Exception {
        // Winning tab: 10 rows, then 14. The third scroll must not ask again, so exactly two
        // winning calls are recorded.
        scrollToEnd();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 14);
        scrollToEnd();
        Backend.settle(500);
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(2, calls("getmywinningtickets"));

        // All-tickets tab: 10, 20 and 28 rows from three calls; a further scroll at 28 adds
        // nothing.
        activity.findViewById(R.id.my_tickets_tvMyTickets).performClick();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        scrollToEnd();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 20);
        scrollToEnd();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 28);
        scrollToEnd();
        Backend.settle(500);
        assertEquals(28, list.getAdapter().getItemCount());
        assertEquals(3, calls("getmyalltickets"));

        // Row 27 is the oldest ticket. Its clickable date passes the day to the detail screen in
        // server form: 02 Nov, 2026 becomes 2026-11-02.
        TextView date = row(27).findViewById(R.id.row_view_ticket_item_tvTicketNumber);
        assertEquals("02 Nov, 2026", date.getText().toString());
        date.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("2026-11-02", intent.getStringExtra("selectedDate"));
        ActivityController<ViewTicketDetailActivity> details = Robolectric.buildActivity(ViewTicketDetailActivity.class,
                intent).setup();
        ViewTicketDetailActivity detail = details.get();
        RecyclerView tickets = detail.findViewById(R.id.fragment_view_today_tickets_rvListOfTickets);
        Backend.waitFor(() -> tickets.getAdapter().getItemCount() == 1);
        assertEquals("02 Nov, 2026", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        Backend.settle(100);
        assertEquals("38", ((TextView) tickets.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.row_view_ticket_item_tvNumberOne)).getText().toString());

        // back: the countdown stops with the screen
        details.pause().stop().destroy();
        // TOTAL_SECONDS_REMAINING_FOR_DRAW is a shared static. Once the detail screen is
        // destroyed, three seconds of main-looper time must leave it unchanged.
        long left = AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, AppConstants.TOTAL_SECONDS_REMAINING_FOR_DRAW);
    }

    @Test
    public void aPageIsAskedOnceWhileItsAnswerIsAwaited() throws Exception {
        scrollToEndTwiceAtOnce();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 14);
        Backend.settle(500);
        assertEquals(2, calls("getmywinningtickets"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        activity.findViewById(R.id.my_tickets_tvMyTickets).performClick();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        Backend.settle(100);
        scrollToEndTwiceAtOnce();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 20);
        Backend.settle(500);
        assertEquals(20, list.getAdapter().getItemCount());
        // Row 10 is the first row of the second page; its date of 24 Nov, 2026 shows that the page
        // was appended after the first one.
        assertEquals("24 Nov, 2026", ((TextView) row(10).findViewById(R.id.row_view_ticket_item_tvTicketNumber))
                .getText().toString());
    }

    @Test
    public void winningRowsMarkMatchedNumbersAndShowTheClaimButtonByItsState() throws Exception {
        // getWinNumberArray is private, so it is reached by reflection.
        Method match = MyTicketsActivity.class.getDeclaredMethod("getWinNumberArray", String[].class, String[].class);
        match.setAccessible(true);
        // Example: first array 05,12,33 against second array 12,40,5 gives true for 05 and 12 and
        // false for 33. So 05 matches 5 by value, and the result has seven slots, with unused ones
        // false.
        assertArrayEquals(new boolean[]{true, true, false, false, false, false, false},
                (boolean[]) match.invoke(activity, new String[]{"05", "12", "33"}, new String[]{"12", "40", "5"}));

        // 04 Dec: ticket 39,18,32,3,1,26,49 against 1,3,10,18,30,39,42
        View row = row(2);
        int[] numbers = {R.id.row_item_my_winnings_tvNumberOne, R.id.row_item_my_winnings_tvNumberTwo,
                R.id.row_item_my_winnings_tvNumberThree, R.id.row_item_my_winnings_tvNumberFour,
                R.id.row_item_my_winnings_tvNumberFive, R.id.row_item_my_winnings_tvNumberSix,
                R.id.row_item_my_winnings_tvNumberSeven};
        boolean[] won = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // A number counts as matched when its background was inflated from ic_home_win_round.
            won[i] = shadowOf(row.findViewById(numbers[i]).getBackground()).getCreatedFromResId()
                    == R.drawable.ic_home_win_round;
        }
        // Against the draw, 39, 18, 3 and 1 match and 32, 26 and 49 do not.
        assertArrayEquals(new boolean[]{true, true, false, true, true, false, false}, won);

        // By row: an unclaimed cash prize shows an enabled button; a prize of tickets hides it; a
        // claimed prize shows it disabled; a finished claim hides it and disables it.
        assertClaim(0, "08 Dec, 2026", "1000000 USD", View.VISIBLE, true);
        assertClaim(1, "06 Dec, 2026", "7 Tickets", View.GONE, true);
        assertClaim(9, "20 Nov, 2026", "50 USD", View.VISIBLE, false);   // claimed
        scrollToEnd();
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertClaim(12, "14 Nov, 2026", "50", View.GONE, false);         // claim done
    }

    @Test
    public void dateFilterSendsTheRangeAsServerDatesAndListsOnlyIt() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView from = filter.findViewById(R.id.filter_dialog_tvFrom);
        filter.findViewById(R.id.btn_okay).performClick();
        // OK with no from date leaves an error on the From field and sends nothing.
        assertEquals(activity.getString(R.string.val_please_enter_from_date), from.getError().toString());

        from.performClick();
        // DatePickerDialog months are zero-based, so 10 is November, and the range is 2026-11-20
        // to 2026-11-30.
        pickDate(2026, 10, 20);
        filter.findViewById(R.id.filter_dialog_tvTo).performClick();
        pickDate(2026, 10, 30);
        assertEquals("From : 20 Nov, 2026", from.getText().toString());
        filter.findViewById(R.id.btn_okay).performClick();
        // Six winning tickets fall in the range, listed from 30 Nov down to 20 Nov.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 6);
        Backend.settle(200);

        // sent is in finish order, so its last entry is the filtered request, which must carry
        // both dates in server form.
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.startsWith("getmywinningtickets?") && last.contains("start_date=2026-11-20")
                && last.contains("end_date=2026-11-30"));
        assertEquals("30 Nov, 2026", dateOf(0));
        assertEquals("20 Nov, 2026", dateOf(5));
    }

    @Test
    public void claimingAPrizeSendsTheClaimAndDisablesItsButton() throws Exception {
        // Row 6 is 26 Nov, 2026, which the backend stores as ticket 25.
        View row = row(6);
        assertEquals("26 Nov, 2026", dateOf(6));
        View claim = row.findViewById(R.id.row_item_my_winnings_tvClaim);
        claim.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        EditText subject = details.findViewById(R.id.layout_claim_prize_dialog_etSubject);
        // Done with an empty subject is refused with an error on the field, before any payment
        // option is offered.
        details.findViewById(R.id.layout_claim_prize_dialog_btnDone).performClick();
        assertEquals("Please enter subject.", subject.getError().toString());
        subject.setText("My prize");
        ((EditText) details.findViewById(R.id.layout_claim_prize_dialog_etDescription)).setText("Ticket of 26 Nov");
        details.findViewById(R.id.layout_claim_prize_dialog_btnDone).performClick();

        Dialog options = ShadowDialog.getLatestDialog();
        ListView methods = options.findViewById(R.id.custom_choose_quantity_lv_range);
        assertEquals("Bank transfer", methods.getAdapter().getItem(1));
        // Passes the adapter's own view for position 1 as the clicked view, not null.
        methods.performItemClick(methods.getAdapter().getView(1, null, methods), 1, 1);
        // Waits until row 6, read again by position, has its claim button disabled.
        Backend.waitFor(() -> !row(6).findViewById(R.id.row_item_my_winnings_tvClaim).isEnabled());
        assertEquals("Your claim has been sent. We will contact you soon.",
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        // Page 1 of the winning tickets, read straight from the backend, is in the same order as
        // the list, so index 6 is ticket 25, now marked y.
        JSONArray tickets = Backend.post("getmywinningtickets", "user_id", "1",
                "encrypted_data", AppConstants.encode("1"), "page", "1").getJSONArray("ticket");
        JSONObject claimed = tickets.getJSONObject(6);
        assertEquals("25", claimed.getString("ticket_id"));
        assertEquals("y", claimed.getString("is_claimed"));
    }

    private void assertClaim(int position, String date, String prize, int visibility, boolean enabled)
            throws Exception {
        View row = row(position);
        View claim = row.findViewById(R.id.row_item_my_winnings_tvClaim);
        assertEquals(date, dateOf(position));
        // The date is the message of each assertion, so a failure names the row.
        assertEquals(date, prize, ((TextView) row.findViewById(R.id.row_item_my_winnings_tvPrize)).getText().toString());
        assertEquals(date, visibility, claim.getVisibility());
        assertEquals(date, enabled, claim.isEnabled());
    }

    private String dateOf(int position) throws Exception {
        return ((TextView) row(position).findViewById(R.id.row_item_my_winnings_tvDate)).getText().toString();
    }

    private View row(int position) throws Exception {
        // Scrolling first lays the row out; findViewHolderForAdapterPosition returns null for a
        // row without a view, and the next line would then throw.
        list.scrollToPosition(position);
        Backend.settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void scrollToEnd() throws Exception {
        // Reaching the last row is what makes the list ask for its next page in these tests.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Backend.settle(100);
    }

    /** Two scrolls to the last row, with no answer let in between. */
    private void scrollToEndTwiceAtOnce() {
        // A large scroll to the bottom followed by a step back and forward brings the list to its
        // end twice, with no settle in between.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
    }

    private int calls(String name) {
        int n = 0;
        for (String call : sent) {
            // Counts a call only when its name is followed directly by ?, so a longer name that
            // shares the prefix is not counted.
            n += call.startsWith(name + "?") ? 1 : 0;
        }
        return n;
    }

    private static void pickDate(int year, int month, int day) throws Exception {
        // Uses the latest dialog, the picker the tap just opened, and confirms it with its
        // positive button.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle(50);
    }
}
