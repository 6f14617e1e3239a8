/*
 * Starts the launcher with no signed-in user. It checks that the next started intent targets
 * IntroActivity and that the launcher is finishing, so the launcher does not stay behind the
 * intro.
 */
package com.pelvinia;

import android.content.Intent;

import com.pelvinia.activities.IntroActivity;
import com.pelvinia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher without a signed-in user hands over to the intro. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherWithoutUserOpensIntroAndFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
