/*
 * Receives the camera error notifications that openCamera registers, and takes no action on them.
 */
package com.peltania.heart_beat.camera;

import android.hardware.Camera;

final class CameraErrorCallback implements Camera.ErrorCallback {

    final HeartRateDetector detector;

    CameraErrorCallback(HeartRateDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void onError(int i, Camera camera) {
    }
}
