/*
 * Opens both winner lists from the home menu as the same activity, which shows the list for the
 * chosen menu item, and checks rows by name, date and prize. On the full list, typing in the
 * search box narrows the rows by name, and clearing the box restores them all. open builds each
 * screen from the intent the menu click started. assertRow scrolls to a row before reading it,
 * because only laid-out rows have view holders.
 */
package com.pelvinia;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.WinnerHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home menu's Jackpot winners and Other winners, and the search by name. */
@RunWith(RobolectricTestRunner.class)
public class WinnersTest {

    @Test
    public void bothMenuEntriesListTheirWinnersAndTheSearchFiltersByName() throws Exception {
        Backend.signInNewUser();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        WinnerHistoryActivity jackpot = open(home, R.id.action_jackpot_winners);
        RecyclerView rows = jackpot.findViewById(R.id.winner_history_rvWinners);
        // Waiting for the exact count also waits for loading to finish before any row is read.
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Jackpot winners", ((TextView) jackpot.findViewById(R.id.tv_title)).getText().toString());
        assertRow(rows, 0, "Alice Active", "08 Dec, 2026", "1000000 USD");
        assertRow(rows, 1, "Bob Builder", "20 Nov, 2026", "1000000 USD");

        WinnerHistoryActivity others = open(home, R.id.action_other_winners);
        RecyclerView all = others.findViewById(R.id.winner_history_rvWinners);
        Backend.waitFor(() -> all.getAdapter().getItemCount() == 17);
        assertRow(all, 0, "Alice Active", "06 Dec, 2026", "7 Tickets");
        ((EditText) others.findViewById(R.id.winner_history_etSearch)).setText("fiOna");
        Backend.settle(100);
        assertEquals(2, all.getAdapter().getItemCount());
        assertRow(all, 0, "Fiona Facebook", "22 Nov, 2026", "500 USD");
        assertRow(all, 1, "Fiona Facebook", "14 Nov, 2026", "10000 USD");
        ((EditText) others.findViewById(R.id.winner_history_etSearch)).setText("");
        assertEquals(17, all.getAdapter().getItemCount());
    }

    private static WinnerHistoryActivity open(MainActivity home, int menuItem) {
        shadowOf(home).clickMenuItem(menuItem);
        return Robolectric.buildActivity(WinnerHistoryActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
    }

    private static void assertRow(RecyclerView rows, int position, String name, String date, String prize)
            throws Exception {
        // Scrolling first gets the position laid out, so findViewHolderForAdapterPosition returns
        // a holder instead of null.
        rows.scrollToPosition(position);
        Backend.settle(100);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, text(row, R.id.row_item_winner_history_tvName));
        assertEquals(date, text(row, R.id.row_item_winner_history_tvDate));
        assertEquals(prize, text(row, R.id.row_item_winner_history_tvPrize));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
