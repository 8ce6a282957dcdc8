/*
 * Runs on the UI thread after a failed open and reads the camera parameters only if a camera is
 * held.
 */
package com.peltania.heart_beat.camera;

final class UiRetryTask implements Runnable {

    final StartPreviewAction owner;

    UiRetryTask(StartPreviewAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.detector.camera != null) {
            owner.detector.camera.getParameters();
        }
    }
}
