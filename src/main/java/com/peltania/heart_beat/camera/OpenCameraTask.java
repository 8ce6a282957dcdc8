/*
 * Opens the camera on a dedicated thread and runs the start or stop action. It then wakes the
 * caller waiting in runPreviewStart and keeps looping.
 */
package com.peltania.heart_beat.camera;

import android.os.Looper;

final class OpenCameraTask implements Runnable {

    final HeartRateDetector detector;
    final PreviewAction action;
    final Object lock;

    OpenCameraTask(HeartRateDetector detector, PreviewAction action, Object lock) {
        this.detector = detector;
        this.action = action;
        this.lock = lock;
    }

    @Override
    public final void run() {
        // The camera delivers callbacks to the looper of the thread that opened it, so that looper
        // must exist first.
        Looper.prepare();
        if (detector.openCamera()) {
            action.start();
        } else {
            action.stop();
        }

        synchronized (lock) {
            lock.notify();
        }

        while (true) {
            Looper.loop();
        }
    }
}
