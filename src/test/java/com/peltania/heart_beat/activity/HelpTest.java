/*
 * Checks that the main screen's Help button starts HelpActivity, and that the help screen keeps
 * its banner hidden until it is visible and then lays out text containing the expected
 * instructions. The activity is stepped through its lifecycle by hand so the banner's visibility
 * can be checked before and after it appears.
 */
package com.peltania.heart_beat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peltania.heart_beat.Phone;
import com.peltania.heart_beat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpShowsTheInstructionsAndItsBannerOnceLoaded() {
        Phone.grantCamera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping only records the started intent; the help screen is built from that intent next.
        Phone.tap(main, main.getString(R.string.help));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        // Created but not yet started, so the banner can be checked before the screen is visible.
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, intent).create();
        View banner = help.get().findViewById(R.id.layout_addview);
        assertEquals(View.GONE, banner.getVisibility());
        help.start().resume().visible();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Idling runs the queued layout pass, which gives help_text its height.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.get().findViewById(R.id.help_text).getHeight() > 0);

        String text = ((TextView) help.get().findViewById(R.id.help_text)).getText().toString();
        // Passing the text as the message prints all of it when a phrase is missing.
        assertTrue(text, text.contains("covers both camera and flash."));
        assertTrue(text, text.contains("Don't move your finger."));
        assertTrue(text, text.contains("Wait 15-20 sec to get the final result."));
        assertTrue(text, text.contains("Change the setting to get more accurate result."));
    }
}
