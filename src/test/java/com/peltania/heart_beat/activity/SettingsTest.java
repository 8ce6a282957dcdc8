/*
 * Checks through Robolectric that the beep switch in HeartbeatSettingsActivity decides whether a
 * simulated pulse on the main screen plays R.raw.beep. Every check builds a new MainActivity, so
 * the result has to come from state kept outside one instance. The test toggles twice and expects
 * off, then on, then off again.
 */
package com.peltania.heart_beat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import com.peltania.heart_beat.Phone;
import com.peltania.heart_beat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens Settings from the main screen's button and taps the beep switch. */
    private static void toggleBeep(MainActivity main) {
        Phone.tap(main, main.getString(R.string.setting));
        // getNextStartedActivity gives null when nothing was started, so a tap that launched
        // nothing fails at getComponent with a NullPointerException rather than at the assertion.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HeartbeatSettingsActivity.class.getName(), intent.getComponent().getClassName());
        HeartbeatSettingsActivity settings =
                Robolectric.buildActivity(HeartbeatSettingsActivity.class, intent).setup().get();
        shadowOf(settings.getListView()).clickFirstItemContainingText(settings.getString(R.string.beep_sound));
        settings.finish();
    }

    private static boolean beeped(MainActivity main) throws Exception {
        Phone.pulse(main, 72, 8);
        SoundPool sounds = main.soundPool;
        // Asks Robolectric's shadow of the pool held by main whether R.raw.beep was played on it
        // after Phone.pulse.
        return shadowOf(sounds).wasResourcePlayed(R.raw.beep);
    }

    @Test
    public void theBeepSettingTurnsTheBeatBeepOnAndOffAndStays() throws Exception {
        Phone.freshStart();
        Phone.grantCamera();
        Phone.giveBackCamera();
        assertFalse("off when never set", beeped(open()));

        toggleBeep(open());
        assertTrue(beeped(open()));

        toggleBeep(open());
        assertFalse(beeped(open()));
    }
}
