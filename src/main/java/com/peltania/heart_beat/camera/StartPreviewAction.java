/*
 * Starts the preview once the camera is open. It turns the torch on, attaches the preview surface,
 * matches the display orientation to the screen rotation and then sends frames to the detector. On
 * a failed open, stop posts a task to the UI thread.
 */
package com.peltania.heart_beat.camera;

import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

final class StartPreviewAction extends PreviewAction {

    StartPreviewAction(HeartRateDetector detector) {
        super(detector);
    }

    @Override
    public final void start() {
        detector.setTorch(true);
        try {
            detector.camera.setPreviewDisplay(detector.surfaceView.getHolder());

            // Orient the preview to match the display rotation.
            Camera.CameraInfo cameraInfo = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                cameraInfo = new Camera.CameraInfo();
                // Only camera 0 is queried. Below Gingerbread cameraInfo stays null, and reading
                // facing then throws into the outer catch.
                Camera.getCameraInfo(0, cameraInfo);
            }

            int rotation = 0;

            switch (detector.rotation) {
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
            }

            // Example: a back camera mounted at 90 with ROTATION_90 gives (90-90+360)%360 = 0. A
            // front camera at 270 with ROTATION_0 gives (360-270)%360 = 90; the front branch
            // compensates for its mirrored preview.
            detector.camera.setDisplayOrientation(
                    cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                            ? (360 - ((cameraInfo.orientation + rotation) % 360)) % 360
                            : (cameraInfo.orientation - rotation + 360) % 360);

            try {
                detector.camera.stopPreview();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // Runs even when the setup above failed, so the frames still reach the detector.
        detector.camera.setPreviewCallback(detector);
        detector.camera.startPreview();
        detector.previewing = true;

    }

    @Override
    public final void stop() {
        HeartRateDetector.runOnMainThread(detector.context, new UiRetryTask(this));
    }
}
