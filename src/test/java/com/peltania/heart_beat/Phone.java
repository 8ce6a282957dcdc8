/*
 * Test helpers that play the device around the app under Robolectric. They clear the database
 * singletons between tests, grant the camera permission, register a back camera and feed synthetic
 * preview frames to whatever camera the measuring screen holds. pulse and openCamera reach into
 * the activity's private heartSensor field and its camera field by reflection, so they depend on
 * those names. The tests set up the permission and camera info before building the activity. pulse
 * then moves the main looper's clock forward between frames, so the app sees time pass.
 */
package com.peltania.heart_beat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The host's part of a run, which a phone gives: the camera permission, a back camera, and a
 * finger on the lens whose brightness rises and falls with the pulse.
 */
public final class Phone {

    /**
     * A new process for each test: Robolectric keeps the app's static fields from one test to the
     * next, so the database singletons of an earlier test's app are dropped.
     */
    public static void freshStart() throws Exception {
        for (String name : new String[]{"BpmDatabase", "ConnectionTracker"}) {
            // Each named class in the database package must declare a static field called
            // instance; setting it to null leaves no stored object for the next test.
            Field instance = Class.forName("com.peltania.heart_beat.database." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    public static void giveBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera id 0, mounted at 90 degrees.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Delivers 30 preview frames a second for the given seconds to the camera that the screen has
     * open, moving the clock on between them. A bpm of 0 holds the brightness steady.
     */
    public static void pulse(Activity screen, double bpm, double seconds) throws Exception {
        // Eight seconds give 240 frames; the frame's time comes from the looper clock, not from i.
        for (int i = 1; i <= (int) (seconds * 30); i++) {
            // 30 frames a second: 33 or 34 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i * 1000L / 30 - (i - 1) * 1000L / 30));
            // The app closes the camera once it has its reading.
            Camera camera = openCamera(screen);
            if (camera == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // width × height × 3/2 bytes, the size of a YUV 4:2:0 preview frame.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // Brightness swings between 130 and 170 at bpm/60 cycles a second; 72 bpm is 1.2 Hz,
            // an 833 ms period, and bpm 0 gives a steady 150.
            double level = 150 + 20 * Math.sin(2 * Math.PI * bpm / 60 * SystemClock.uptimeMillis() / 1000.0);
            Arrays.fill(frame, (byte) Math.round(level));
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    /** Taps the view that shows the given text, as a finger on the screen would. */
    public static void tap(Activity screen, CharSequence text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match and throws if no view shows the text; idling afterwards runs
        // whatever the click posted.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera that the screen's detector holds, or null when it has none open. */
    public static Camera openCamera(Activity screen) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Object detector = field(screen, "heartSensor");
        return (Camera) field(detector, "camera");
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
