/*
 * Drives the launcher into the intro through Robolectric and checks the intro's pager. The pager
 * has five pages. The first page shows its own layout, and the other four share a layout whose
 * instruction text comes, in order, from string resources. Last, the get-started button starts the
 * login activity. The intro is built from the intent the launcher started, so this test also
 * depends on the launcher choosing the intro.
 */
package com.pelvinia;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvinia.activities.IntroActivity;
import com.pelvinia.activities.LoginActivity;
import com.pelvinia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The intro pages its five pages, and its button opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void pagesFiveIntroPagesThenOpensLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the intro from the launcher's next started intent gives it whatever the
        // launcher put into that intent, not a bare intent.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, page(pager, 0).findViewById(R.id.fragment_intro_pager_linFirst).getVisibility());
        assertEquals(View.GONE, page(pager, 0).findViewById(R.id.fragment_intro_pager_linOthers).getVisibility());
        // texts[i - 1] belongs to page i, so page 1 expects intro_text_two and page 4 expects
        // intro_text_five.
        int[] texts = {R.string.intro_text_two, R.string.intro_text_three, R.string.intro_text_four,
                R.string.intro_text_five};
        for (int i = 1; i < 5; i++) {
            // Passing false jumps to the page without a scroll animation.
            pager.setCurrentItem(i, false);
            Backend.settle(50);
            View page = page(pager, i);
            assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_intro_pager_linOthers).getVisibility());
            assertEquals(intro.getString(texts[i - 1]), ((TextView) page.findViewById(
                    R.id.fragment_vacent_spot_tv_instruction)).getText().toString());
        }
        intro.findViewById(R.id.intro_btnGetStarted).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Casts the adapter's item for the position to a Fragment and returns its root view, so this
     * works only with a fragment-based adapter.
     */
    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
