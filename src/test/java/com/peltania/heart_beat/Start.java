/*
 * Runs the app's launcher screen under Robolectric and prints its status line and bpm before and
 * after an eight-second simulated pulse.
 */
package com.peltania.heart_beat;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric stands in for the phone. It grants the camera, gives a back camera,
 * launches the manifest's launcher activity and prints what its screen shows, first as it opens,
 * then with a finger on the lens (a pulse of 72 a minute) for eight seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Lets the test run as a plain program: failures print their traces to stderr, and the exit
     * status is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Phone.grantCamera();
        Phone.giveBackCamera();
        // The launcher class comes from the manifest's launch intent, so the test follows whatever
        // activity the manifest names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.peltania.heart_beat");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the camera
        // request runs before the first show.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        show(screen);
        Phone.pulse(screen, 72, 8);
        show(screen);
    }

    private static void show(Activity screen) {
        // Prints the status text, then the bpm value with its unit.
        System.out.println(text(screen, R.id.bpm_status));
        System.out.println(text(screen, R.id.heart_beat) + " bpm");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
