/*
 * Drives quick pick from start to finish for a new user who starts with five remaining tickets. A
 * home button opens the preview screen with an isAllTickets extra, Done stores the shown tickets
 * on the backend, and the result handed back to home updates the remaining count and the snackbar.
 * A separate test builds the preview directly with a highest number of 8 to check that every pick
 * has seven distinct numbers in range. tickets() reads a list by binding each adapter position
 * into a fresh view holder, so it reads rows that are off screen as well as visible ones.
 */
package com.pelvinia;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.QuickPickPreviewActivity;
import com.pelvinia.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick pick one ticket, quick pick all remaining tickets; the picks' rule. */
@RunWith(RobolectricTestRunner.class)
public class QuickPickTest {

    @Test
    public void quickPickOneAddsOneTicket() throws Exception {
        // The one-ticket button makes the preview list a single ticket, so five remaining drops to
        // four.
        quickPick(false, 1);
    }

    @Test
    public void quickPickAllAddsEveryRemainingTicket() throws Exception {
        // Five equals the new user's starting count checked in quickPick, so the remaining count
        // ends at zero.
        quickPick(true, 5);
    }

    /** From home's button to the backend's tickets, the home's count and the result's snackbar. */
    private void quickPick(boolean all, int count) throws Exception {
        String userId = Backend.signInNewUser();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView remaining = home.findViewById(R.id.main_tvRemainingTickets);
        // Waits for the backend's count to show; the 5 expected here is also the number that count
        // is later subtracted from.
        Backend.waitFor(() -> remaining.getText().toString().equals("Remaining tickets: 5"));

        home.findViewById(all ? R.id.main_btnQuickPickAll : R.id.main_btnQuickPickOne).performClick();
        Backend.settle(300);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The default is the opposite of all, so a missing extra fails this check instead of
        // matching by chance.
        assertEquals(all, started.intent.getBooleanExtra("isAllTickets", !all));
        QuickPickPreviewActivity pick = Robolectric.buildActivity(QuickPickPreviewActivity.class, started.intent)
                .setup().get();
        List<String> shown = tickets(pick.findViewById(R.id.fragment_quick_pick_rvListOfTickets));
        assertEquals(count, shown.size());

        pick.findViewById(R.id.fragment_quick_pick_tvDone).performClick();
        Backend.waitFor(pick::isFinishing);
        // Reads the user's tickets back from the backend; the user was created in this test, so
        // the only tickets are the ones just added, and the response's date is the one the
        // snackbar has to name.
        JSONObject added = Backend.post("getticketsofdate", "user_id", userId, "date", "-1",
                "encrypted_data", AppConstants.encode(userId));
        List<String> held = new ArrayList<>();
        for (int i = 0; i < added.getJSONArray("ticket").length(); i++) {
            held.add(added.getJSONArray("ticket").getJSONObject(i).getString("number"));
        }
        assertEquals(shown, held);

        // Hands the preview's result code and intent to home as the system would; the remaining
        // count and the snackbar are checked only after this.
        shadowOf(home).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Backend.settle(300);
        assertEquals("Remaining tickets: " + (5 - count), remaining.getText().toString());
        // One ticket takes the singular: 1 gives "1 ticket added to the draw of …", and 5 gives "5
        // tickets added …".
        assertEquals(count + (count == 1 ? " ticket" : " tickets") + " added to the draw of " + added.getString("date") + ".",
                ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void quickPicksAreSevenDistinctNumbersWithinTheHighest() throws Exception {
        // With a highest number of 8 and seven numbers per ticket, each ticket leaves out exactly
        // one value, and the final assertion expects all eight values to appear across the 100
        // tickets.
        AppConstants.setMaxTicketNumber(8);
        // With isAllTickets true, 100 remaining tickets makes the preview list 100 tickets.
        AppConstants.setRemainingTicketsToPreference(100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickPickPreviewActivity.class)
                .putExtra("isAllTickets", true);
        QuickPickPreviewActivity pick = Robolectric.buildActivity(QuickPickPreviewActivity.class, intent).setup().get();
        List<String> shown = tickets(pick.findViewById(R.id.fragment_quick_pick_rvListOfTickets));
        assertEquals(100, shown.size());
        TreeSet<Integer> used = new TreeSet<>();
        for (String ticket : shown) {
            TreeSet<Integer> numbers = new TreeSet<>();
            // The TreeSet drops repeats, so a size of 7 proves the seven numbers are distinct, and
            // first and last give the smallest and largest values for the range check.
            for (String n : ticket.split(",")) {
                numbers.add(Integer.parseInt(n));
            }
            assertEquals(ticket, 7, numbers.size());
            assertTrue(ticket, numbers.first() >= 1 && numbers.last() <= 8);
            used.addAll(numbers);
        }
        assertEquals("every number up to the highest is drawn", 8, used.size());
    }

    /** The tickets a list shows, each row's seven numbers joined with commas. */
    @SuppressWarnings("unchecked")
    static List<String> tickets(RecyclerView list) {
        // The adapter is taken as a raw type so createViewHolder and bindViewHolder accept a plain
        // ViewHolder, which is why the unchecked warning is suppressed.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        int[] ids = {R.id.row_view_ticket_item_tvNumberOne, R.id.row_view_ticket_item_tvNumberTwo,
                R.id.row_view_ticket_item_tvNumberThree, R.id.row_view_ticket_item_tvNumberFour,
                R.id.row_view_ticket_item_tvNumberFive, R.id.row_view_ticket_item_tvNumberSix,
                R.id.row_view_ticket_item_tvNumberSeven};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder bound by the adapter directly, so rows are read
            // without being laid out; view type 0 is used for every row.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            List<String> numbers = new ArrayList<>();
            for (int id : ids) {
                numbers.add(((TextView) row.itemView.findViewById(id)).getText().toString());
            }
            out.add(String.join(",", numbers));
        }
        return out;
    }
}
