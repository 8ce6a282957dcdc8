/*
 * Ties the camera to the lifecycle of the preview surface. Creation marks the surface ready and,
 * if a start was requested while no camera was open, runs startPreview to open one; it then
 * attaches the surface and sets the orientation. A size change restarts the preview with the
 * detector as frame callback. Destruction clears readiness, so runPreviewStart will not open a
 * camera, and then releases the camera.
 */
package com.peltania.heart_beat.camera;

import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * A surface callback that handles notifications.
 *
 */
final class SurfaceCallback implements SurfaceHolder.Callback {

    final HeartRateDetector detector;

    SurfaceCallback(HeartRateDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                                     int height) {
        if (detector.camera != null) {
            try {
                detector.camera.stopPreview();
            } catch (Exception e) {
            }
            // Stopping first and registering the callback again restarts frame delivery after the
            // surface changed.
            detector.camera.setPreviewCallback(detector);
            detector.camera.startPreview();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        detector.surfaceReady = true;

        // With a camera already open, nothing starts and startPending is kept. Otherwise a pending
        // start runs and the flag is cleared.
        boolean startNow = detector.camera == null;
        try {
            if (startNow) {
                if (detector.startPending) {
                    // Blocks until the camera thread has opened the camera and run
                    // StartPreviewAction.
                    detector.startPreview();
                }
                detector.startPending = false;
            }
        } catch (Exception e) {
        }
        try {

            if (detector.camera != null) {
                detector.camera.setPreviewDisplay(surfaceHolder);

                // Orient the preview to match the display rotation.
                Camera.CameraInfo cameraInfo = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    cameraInfo = new Camera.CameraInfo();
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
                // Uses the same rotation-to-orientation formula as StartPreviewAction.start.
                detector.camera.setDisplayOrientation(
                        cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                                ? (360 - ((cameraInfo.orientation + rotation) % 360)) % 360
                                : (cameraInfo.orientation - rotation + 360) % 360);
            }
        } catch (IOException e) {

        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {


            detector.surfaceReady = false;
            detector.releaseCamera();
        } catch (Exception e) {
        }
    }
}
