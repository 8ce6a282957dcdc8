package com.peltania.heart_beat.camera;

import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

final class StartPreviewAction extends PreviewAction {

    final HeartRateDetector detector2;

    StartPreviewAction(HeartRateDetector detector) {
        super(detector);
        detector2 = detector;
    }

    @Override
    public final void start() {
        // The torch goes on first. setTorch does nothing unless the camera is already open.
        detector2.setTorch(true);
        try {
            detector2.camera.setPreviewDisplay(detector2.surfaceView.getHolder());

            // Orient the preview to match the display rotation.
            Camera.CameraInfo cameraInfo = null;
            if (Build.VERSION.SDK_INT >= 9) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, cameraInfo);
            }

            int rotation = 0;

            // Surface rotation constants map to degrees; any other value counts as 0.
            switch (detector2.rotation) {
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

            // The front camera is mirrored, so its angle is inverted. A back camera at 90 with the
            // display at 90 gives 0; a front camera at 270 with the display at 0 gives 90.
            detector2.camera.setDisplayOrientation(
                    cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                            ? (360 - ((cameraInfo.orientation + rotation) % 360)) % 360
                            : (cameraInfo.orientation - rotation + 360) % 360);

            try {
                // The preview may not be running yet, so a failure here is ignored.
                detector2.camera.stopPreview();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // Runs even when the setup above failed, so the frames still reach the detector.
        detector2.camera.setPreviewCallback(detector2);
        detector2.camera.startPreview();
        detector2.previewing = true;

    }

    @Override
    public final void stop() {
        HeartRateDetector.runOnMainThread(detector2.context, new UiRetryTask(StartPreviewAction.this));
    }
}
