/*
 * Feeds HeartRateDetector 20 seconds of uniform frames whose brightness swings as a sine at a
 * chosen bpm, and keeps the last bpm passed to onFrameStats; HeartRateAnalyzer is given raw
 * samples directly.
 */
package com.peltania.heart_beat.camera;

import static org.junit.Assert.assertEquals;

import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

    /** The last bpm that 20 s of frames at the given rate report, for a finger pulsing at bpm. */
    private static int measure(int framesPerSecond, double bpm) {
        HeartRateDetector detector = new HeartRateDetector(
                new SurfaceView(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication(), 0);
        // A one-element array lets the anonymous listener write the result; -1 is returned if
        // onFrameStats is never called.
        final int[] last = {-1};
        detector.setListener(new HeartRateListener() {
            public void onFrameStats(int reported, int seconds) {
                last[0] = reported;
            }

            public void onBpmSample(long time, float value) {
            }
        });
        // 176 * 144 * 3 / 2 = 38016 bytes, the size of a 176 by 144 YUV 4:2:0 frame; this one
        // array is refilled and reused at every step.
        byte[] frame = new byte[176 * 144 * 3 / 2];
        for (int i = 0; i < framesPerSecond * 20; i++) {
            // Multiplying before dividing keeps the times from drifting: at 30 fps, i = 1, 2, 3
            // gives 100033, 100066, 100100 ms.
            long time = 100000 + i * 1000L / framesPerSecond;
            Arrays.fill(frame, (byte) Math.round(150 + 20 * Math.sin(2 * Math.PI * bpm / 60 * time / 1000.0)));
            detector.processFrame(frame, time);
        }
        return last[0];
    }

    @Test
    public void aPulseFasterThanAQuarterOfTheFrameRateIsRejected() {
        // At 8 frames a second the cap is 8 * 60 / 4 = 120 bpm.
        assertEquals(90, measure(8, 90));
        assertEquals(0, measure(8, 150));
        // At 30 fps the cap is 30 * 60 / 4 = 450 bpm, so 150 passes.
        assertEquals(150, measure(30, 150));
    }

    @Test
    public void aRiseWithNoReferencePointsToTimeItAgainstIsSkipped() {
        HeartRateAnalyzer analyzer = new HeartRateAnalyzer();
        analyzer.reset();
        analyzer.addSample(100, -160);
        analyzer.addSample(200, -140);
        analyzer.addSample(300, -160);
        analyzer.addSample(400, -140);
        assertEquals(0, analyzer.peakCount);
    }
}
