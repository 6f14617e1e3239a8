/*
 * Signs in, opens the prize details screen from the home menu, and checks the four match-count
 * prize labels and the jackpot dialog opened by tapping the seven-match image. The screen is built
 * from the intent that the menu click started, so the click has to come before the build. The
 * prize labels are read only once they are no longer empty, because their text is set after setup
 * has finished.
 */
package com.pelvinia;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvinia.activities.MainActivity;
import com.pelvinia.activities.PrizeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The prize table and its jackpot dialog. */
@RunWith(RobolectricTestRunner.class)
public class PrizeDetailTest {

    @Test
    public void showsThePrizeTableAndTheJackpot() throws Exception {
        Backend.signIn("alice@example.com", "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_prize_details);
        PrizeDetailActivity screen = Robolectric.buildActivity(PrizeDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView three = screen.findViewById(R.id.prize_detail_tvThreeMatches);
        // The labels start empty and are filled once the backend answers; reading them any earlier
        // would compare empty text.
        Backend.waitFor(() -> three.getText().length() > 0);
        // Joining the four labels with "|" checks them in one assertion, and a mismatch shows
        // every value at once.
        assertEquals("7 Tickets|50 USD|500 USD|10000 USD", three.getText() + "|"
                + ((TextView) screen.findViewById(R.id.prize_detail_tvFourMatches)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.prize_detail_tvFiveMatches)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.prize_detail_tvSixMatches)).getText());

        screen.findViewById(R.id.prize_detail_ivSevenMatches).performClick();
        // The dialog is looked up only after settling, because getLatestDialog returns whichever
        // dialog was shown last.
        Backend.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Jackpot amount for the current lottery is $ 1000000 USD.",
                ((TextView) dialog.findViewById(R.id.dialog_wish_desc)).getText().toString());
    }
}
