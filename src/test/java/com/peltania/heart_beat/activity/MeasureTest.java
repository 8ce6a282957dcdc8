/*
 * Tests the measuring screen, MainActivity, against simulated camera frames from Phone.pulse.
 * After a pulse the screen shows a live bpm and a countdown, then stores one reading, shows the
 * result, closes the camera and shows ads. Try Again restarts the screen for a second reading.
 * Other tests cover a camera without orientation info, graph drawing that leaves its points
 * unchanged, steady light that stores nothing, and both answers to the camera permission request.
 * Every test starts from fresh database singletons and a registered back camera; the permission is
 * granted per test, before or after the screen opens.
 */
package com.peltania.heart_beat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.peltania.heart_beat.Phone;
import com.peltania.heart_beat.R;
import com.peltania.heart_beat.adapter.HeartRateItem;
import com.peltania.heart_beat.database.BpmRecords;
import com.peltania.heart_beat.util.AdUtils;
import com.peltania.heart_beat.view.HeartBeatGraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    @Before
    public void phone() throws Exception {
        Phone.freshStart();
        Phone.giveBackCamera();
    }

    private static MainActivity open() {
        // setup() runs the full lifecycle, so a granted camera is already open on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ArrayList<HeartRateItem> stored() {
        // The list is newest first, so get(0) is the latest reading.
        return BpmRecords.loadHistory(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPulseIsMeasuredCountedDownStoredAndShownThenTryAgainMeasuresAnother() throws Exception {
        Phone.grantCamera();
        MainActivity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.result_layout).getVisibility());

        // Ten seconds is long enough for a live bpm and too short for a stored reading.
        Phone.pulse(screen, 72, 10);
        assertEquals(72, Integer.parseInt(text(screen, R.id.heart_beat)), 2);
        // The status reads like "Measuring (12 sec left )...".
        assertTrue(text(screen, R.id.bpm_status), text(screen, R.id.bpm_status).matches("Measuring \\(\\d+ sec left \\)\\.\\.\\."));
        assertTrue(stored().isEmpty());

        // 22 seconds in all; pulse stops early once the screen closes the camera.
        Phone.pulse(screen, 72, 12);
        assertEquals(1, stored().size());
        int reading = stored().get(0).getRate();
        assertEquals(72, reading, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_layout).getVisibility());
        assertEquals(String.valueOf(reading), text(screen, R.id.heart_beat_result));
        assertNull("the camera is closed", Phone.openCamera(screen));
        // The result's banner and the interstitial that follows a reading.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_addview).getVisibility());
        // The interstitial is a private static field of AdUtils, read by reflection.
        Field interstitial = AdUtils.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        assertFalse("shown, so no longer waiting", ((InterstitialAd) interstitial.get(null)).isLoaded());

        Phone.tap(screen, screen.getString(R.string.try_again));
        // Try Again finishes this screen and starts a new MainActivity, which is built from the
        // recorded intent.
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.result_layout).getVisibility());
        // The second run allows ±3 bpm around 96, against ±2 for 72.
        Phone.pulse(again, 96, 22);
        assertEquals(2, stored().size());
        assertEquals(96, stored().get(0).getRate(), 3);
    }

    @Test
    public void aCameraThatGivesNoInfoForItsOrientationStillMeasures() throws Exception {
        // Removes the back camera that @Before registered, so no camera info exists.
        ShadowCamera.clearCameraInfo();
        Phone.grantCamera();
        MainActivity screen = open();
        Phone.pulse(screen, 72, 10);
        assertEquals(72, Integer.parseInt(text(screen, R.id.heart_beat)), 2);
    }

    @Test
    public void drawingTheGraphKeepsItsPoints() {
        Phone.grantCamera();
        HeartBeatGraphView graph = open().findViewById(R.id.graphView);
        // 20 frames a second: the oldest points lie outside the last 4 s, and above their range.
        for (int i = 0; i < 100; i++) {
            graph.addPoint(i * 50L, i < 10 ? -100000 : -150000 + 20000 * Math.sin(i));
        }
        // graph.values is cloned before drawing, so the comparison sees any change that drawing
        // makes.
        double[] points = graph.values.clone();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Drawn twice, so a change made by one draw would show up on the second.
        graph.draw(canvas);
        graph.draw(canvas);
        assertArrayEquals(points, graph.values, 0);
    }

    @Test
    public void steadyLightStoresNothing() throws Exception {
        Phone.grantCamera();
        MainActivity screen = open();
        // bpm 0 holds every frame at 150 for 22 seconds.
        Phone.pulse(screen, 0, 22);
        assertTrue(stored().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.result_layout).getVisibility());
        assertEquals(screen.getString(R.string.bpm_initial_status), text(screen, R.id.bpm_status));
    }

    @Test
    public void aDeniedCameraClosesTheScreen() throws Exception {
        // The permission is not granted here, so opening requests it and no camera is open.
        MainActivity screen = open();
        assertNull(Phone.openCamera(screen));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Cleared so that the null check below sees only activities started by the reply.
        shadowOf(screen).clearNextStartedActivities();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aGrantedCameraRestartsTheScreenWithTheCameraOpen() throws Exception {
        MainActivity screen = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Granted before the reply so the restarted screen can open the camera.
        Phone.grantCamera();
        shadowOf(screen).clearNextStartedActivities();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(Phone.openCamera(restarted));
    }
}
