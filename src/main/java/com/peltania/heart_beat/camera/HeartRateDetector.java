package com.peltania.heart_beat.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Opens the camera with the torch on and sums the pixel brightness of each preview frame. It
 * filters the sum and feeds each sample to the analyzer, which tracks turning points and frame
 * timing.
 */
public final class HeartRateDetector implements Camera.PreviewCallback, FrameStatsListener {

    /**
     * Display rotation, used to orient the preview.
     */
    int rotation;

    /**
     * The listener to notify of changes.
     */
    HeartRateListener listener;

    /**
     * Our analyzer.
     */
    HeartRateAnalyzer analyzer;

    /**
     * Our flash controller.
     */
    FlashlightController flashlight;

    int frameBacklog = 0;

    int bufferIndex = 0;

    /**
     * Used for sampling every Nth pixel.
     */
    private int sampleStep = 25;

    /**
     * Counter that wraps around at sampleInterval.
     */
    int sampleTick = 0;

    /**
     * Wrap point of sampleTick.
     */
    int sampleInterval = 10;

    boolean torchRequested = true;

    /**
     * Whether we are currently getting a preview.
     */
    boolean previewing = false;

    /**
     * Whether the preview should start once the surface is created.
     */
    boolean startPending = false;

    // If the surface is ready.
    boolean surfaceReady = true;

    /**
     * The camera; used for getting a preview.
     */
    Camera camera = null;

    /**
     * Whether to switch on torch mode when the camera opens.
     */
    boolean useTorch = true;

    /**
     * The context used to reach the UI thread.
     */
    Context context;

    /**
     * A handle to the current surface view (preview).
     */
    SurfaceView surfaceView;

    /**
     * The holder of the preview surface.
     */
    private SurfaceHolder holder;

    // Camera methods looked up by reflection.

    Method setBufferCallbackMethod;
    Method addBufferMethod;

    // Whether the buffers are off.
    boolean buffersDisabled = false;
    // How many buffers to use.
    private int bufferCount = 0;
    // If the camera is currently open.
    boolean cameraOpened = false;


    /**
     * System.nanoTime() of the last preview frame.
     */
    long lastFrameNanos = 0;

    /**
     * The preview frame rate.
     */
    int frameRate = 30;

    // If the frame rate is known.
    boolean frameRateKnown = false;

    double heartRate = 0.0;

    int sampleTotal = 0;

    int frameIndex = 0;

    private double lowBound = 0.0;
    private double highBound = 0.0;
    private double meanRate = 0.0;

    private boolean refreshPending = true;

    int pendingFrames = 0;

    public HeartRateDetector(SurfaceView surfaceView, Context context, int rotation) {
        this.rotation = rotation;
        this.listener = null;

        this.analyzer = new HeartRateAnalyzer();
        this.flashlight = new FlashlightController();

        try {
            // Looked up by reflection. If a lookup fails, addBufferMethod stays null and every
            // callback-buffer step is skipped.
            this.setBufferCallbackMethod = Camera.class.getMethod("setPreviewCallbackWithBuffer",
                    Camera.PreviewCallback.class);

            this.addBufferMethod = Camera.class.getMethod("addCallbackBuffer", byte[].class);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {

        }

        // Retain these for later.
        this.context = context;

        this.surfaceView = surfaceView;

        holder = surfaceView.getHolder();

        holder.addCallback(new SurfaceCallback(this));
        // Older Android needs this for camera preview surfaces; later versions ignore it.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Analyzer statistics come back through onFrameStats.
        this.analyzer.listener = this;
    }

    static void runOnMainThread(Context context, Runnable action) {
        // Only an Activity can run the action on the UI thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(action);
        }
    }

    /**
     * Set the torch to be turned on or off.
     *
     * @param on if the torch should be on.
     */
    void setTorch(boolean on) {
        // Does nothing without an open camera. Sets both the camera flash mode and the hardware
        // service; failures are only logged.
        if (this.camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
                        : Camera.Parameters.FLASH_MODE_OFF);
                this.camera.setParameters(parameters);
                this.flashlight.setTorch(on);
            } catch (Throwable t) {
                Log.wtf("Failed setting flashlight to " + on, t);
            }
        }

    }

    /**
     * Handle the preview start method.
     *
     * @param action the PreviewAction to take.
     */
    private synchronized boolean runPreviewStart(PreviewAction action) {
        // Opens a camera only when the surface is ready and none exists; otherwise it returns at
        // once. Always returns true.
        if (surfaceReady && this.camera == null) {
            Object lock = new Object();
            // Open the camera on its own thread and wait until it signals.
            Thread thread = new Thread(new OpenCameraTask(this, action, lock));
            synchronized (lock) {
                // Started while the lock is held, so its notify cannot come before the wait.
                thread.start();
                try {
                    // Blocks, holding this object's monitor, until OpenCameraTask has run the
                    // action and notified.
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return true;
    }

    /**
     * Release the camera.
     */
    synchronized void releaseCamera() {
        // Cleared first so that queued FrameTasks skip processing.
        previewing = false;
        try {
            if (this.camera != null) {
                this.camera.setOneShotPreviewCallback(null);
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
            // camera is cleared on every path, so the next start opens a fresh one.
            cameraOpened = false;
            this.camera = null;
        } catch (Exception e) {
            cameraOpened = false;
            this.camera = null;
        } catch (Throwable w) {
            cameraOpened = false;
            this.camera = null;
        }
    }

    /**
     * Process a frame with a timestamp.
     */
    public synchronized int processFrame(byte[] data, long time) {

        final int step = sampleStep;
        // Sum every step-th byte of the first 2/3 of the frame data.
        final int sampleCount = (data.length * 2) / 3;
        int sample = 0;


        // With frames of 12 bits per pixel, the first two thirds is width*height bytes, one per
        // pixel. A 176x144 frame of 38016 bytes scans 25344 bytes and sums every 25th: 1014
        // values.
        for (int j = 0; j < sampleCount; j += step) {

            // & 0xFF reads the byte as 0..255 rather than as a negative number.
            int currentValue = data[j] & 0xFF;
            sample += currentValue;

        }

        // Negate the sum.
        sample = -1 * sample;

        // sampleTick cycles through 0..sampleInterval, which is 11 values with the default of 10.
        if (sampleTick == sampleInterval) {
            sampleTick = 0;
        } else {
            sampleTick++;
        }

        // The pre-filter output goes through the low-pass filter, and the result is truncated to
        // int.
        sample = (int) SignalFilters.apply(SignalFilters.lowPass, SignalFilters.apply(SignalFilters.highPass, sample));

        if (this.listener != null) {

            listener.onBpmSample(time, sample);

        }

        try {
            // The sample is stored at refCount before the index advances. If the arrays are
            // full, the store throws and the catch resets the analyzer.
            analyzer.refTimes[analyzer.refCount] = time;
            analyzer.refPositions[analyzer.refCount] = sample;

            // Once a second, take over the frame count and reset the frame gaps.
            if (time - analyzer.secondStartTime > 1000L) {
                analyzer.lastSecondFrames = analyzer.currentSecondFrames;
                analyzer.currentSecondFrames = 0;
                analyzer.secondStartTime = time;
                // The upper rate limit is last second's frame count *60/rateDivisor, capped at
                // defaultMaxBpm.
                analyzer.maxBpm = Math.min(analyzer.defaultMaxBpm,
                        analyzer.lastSecondFrames * 60 / analyzer.rateDivisor);
                analyzer.maxFrameGap = 0L;
                // Reset to 1000 so that any gap under a second during the new second lowers it.
                analyzer.minFrameGap = 1000L;
            }
            analyzer.currentSecondFrames++;
            // Skipped for the first sample, which has no previous time.
            if (analyzer.lastSampleTime > 0L) {
                analyzer.maxFrameGap = Math.max(analyzer.maxFrameGap, time - analyzer.lastSampleTime);
                analyzer.minFrameGap = Math.min(analyzer.minFrameGap, time - analyzer.lastSampleTime);
            }
            analyzer.lastSampleTime = time;
            analyzer.refCount++;

            // Record the previous sample whenever the signal changes direction.
            if (analyzer.refCount >= 2) {
                // A two-state detector. Once the latest sample moves the way the current state
                // watches for, the sample before it is recorded as a turning point and the state
                // flips. Before any state is set, the first pair of samples sets it.
                if (analyzer.trend == analyzer.awaitingFall) {
                    if (analyzer.refPositions[analyzer.refCount - 1] < analyzer.refPositions[analyzer.refCount - 2]) {
                        analyzer.addSample(analyzer.refTimes[analyzer.refCount - 2],
                                analyzer.refPositions[analyzer.refCount - 2]);
                        analyzer.trend = analyzer.awaitingRise;
                    }
                } else if (analyzer.trend == analyzer.awaitingRise) {
                    if (analyzer.refPositions[analyzer.refCount - 1] > analyzer.refPositions[analyzer.refCount - 2]) {
                        analyzer.addSample(analyzer.refTimes[analyzer.refCount - 2],
                                analyzer.refPositions[analyzer.refCount - 2]);
                        analyzer.trend = analyzer.awaitingFall;
                    }
                } else if (analyzer.refPositions[analyzer.refCount - 1] < analyzer.refPositions[analyzer.refCount - 2]) {
                    analyzer.trend = analyzer.awaitingFall;
                } else {
                    analyzer.trend = analyzer.awaitingRise;
                }
            }
        } catch (Exception e) {
            analyzer.reset();
        }

        return 0;
    }

    @Override
    public final void onFrameStats(int bpm, int elapsedMillis) {
        if (this.listener != null) {
            // For example, 5000 becomes 5.
            listener.onFrameStats(bpm, elapsedMillis / 1000);
        }
    }

    public final void setListener(HeartRateListener listener) {
        this.listener = listener;
    }

    /**
     * Open the camera for previewing.
     */
    final boolean openCamera() {
        try {
            // Opens the first back-facing camera. Any failure from here on lands in the outer
            // catch.
            this.camera = Camera.open();
            Camera.Parameters parameters = this.camera.getParameters();

            // Register a default for the preview size.
            int lowHeight = 0;

            int lowWidth = 0;

            // Find the smallest preview resolution, preferring 176x144.

            final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                // 176x144 wins at once. Otherwise the first size is taken and replaced only by one
                // smaller in both width and height: 640x480, 320x240, 352x288 yields 320x240.
                for (Camera.Size size : sizes) {
                    if (size.width == 176 && size.height == 144) {
                        lowWidth = size.width;
                        lowHeight = size.height;
                        break;
                    }
                    if (lowWidth == 0 || lowHeight == 0) {
                        lowWidth = size.width;
                        lowHeight = size.height;
                    } else if (size.width < lowWidth && size.height < lowHeight) {
                        lowWidth = size.width;
                        lowHeight = size.height;
                    }
                }
            }

            // Step so that about a thousand pixels are read per frame.
            this.sampleStep = lowWidth * lowHeight / 1000;

            // Droid devices keep their default preview size, even though the step above comes from
            // the smallest size.
            if (!DeviceQuirks.getInstance().isDroid()) {
                // Droid devices keep their default preview size.
                if (DeviceQuirks.getInstance().isDesireHd()) {
                    parameters.setPreviewSize(176, 144);
                } else {
                    parameters.setPreviewSize(lowWidth, lowHeight);
                }
            }

            // The size is applied alone first, so a rejected torch or focus setting, which
            // re-reads the parameters, keeps it.
            this.camera.setParameters(parameters);

            try {
                if (this.useTorch) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    this.camera.setParameters(parameters);
                }
            } catch (Exception e) {
                // Re-read the parameters if the torch could not be set.
                parameters = this.camera.getParameters();
            }

            // Try to set the focus at infinity.
            try {
                // If the camera rejects the focus or exposure, the catch re-reads the parameters
                // so that they match what the camera accepted.
                parameters.setFocusMode("infinity");
                // Also try to set the exposure compensation to 0.
                try {
                    final Method compMethod =
                            Camera.Parameters.class.getMethod("setExposureCompensation", int.class);
                    if (compMethod != null) {
                        compMethod.invoke(parameters, 0);
                    }
                } catch (Exception ne) {
                    // Not fatal; do nothing.
                }
                this.camera.setParameters(parameters);
            } catch (Exception e) {
                // Re-read the parameters if the focus could not be set.
                parameters = this.camera.getParameters();
            }

            if (DeviceQuirks.getInstance().isDroid()) {
                try {
                    parameters.setPreviewFrameRate(20);
                } catch (Exception e) {
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Use the last supported fps range.
                final List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
                if (fpsRanges != null && fpsRanges.size() != 0) {
                    // The last listed range is used.
                    final int[] maxFpsRange = fpsRanges.get(fpsRanges.size() - 1);
                    try {
                        parameters.setPreviewFpsRange(maxFpsRange[0], maxFpsRange[1]);
                    } catch (Exception e) {
                    }
                }
            }

            try {
                // On failure the rate falls back to 20 on Droid and 30 elsewhere, and
                // frameRateKnown stays false.
                this.frameRate = parameters.getPreviewFrameRate();
                this.frameRateKnown = true;
            } catch (Exception e) {
                // Fall back to a default frame rate.
                this.frameRate = DeviceQuirks.getInstance().isDroid() ? 20 : 30;
                this.frameRateKnown = false;
            }

            this.camera.setParameters(parameters);

            if (this.addBufferMethod != null && !this.buffersDisabled) {

                Camera.Size size = this.camera.getParameters().getPreviewSize();
                // At 12 bits per pixel, 176x144 needs 38016 bytes.
                int bufSize = size.width * size.height * 12 / 8; // in bytes
                int bufCount = 0;
                if (bufSize != 0) {
                    // The count is 4,000,000 / bufSize clamped to 1..16. 38016 bytes gives 105, so
                    // 16; a 1920x1080 frame of 3110400 bytes gives 1.
                    int max = 4000000 / bufSize;
                    max = max < 16 ? max : 16;
                    bufCount = 1 > max ? 1 : max;
                } else {
                    bufCount = 16; // default
                }

                this.bufferCount = bufCount;

                for (int i = 0; i < bufCount; i++) {
                    try {
                        this.addBufferMethod.invoke(this.camera, new byte[bufSize]);
                    } catch (Exception e) {
                    }
                }
            }

            this.camera.setErrorCallback(new CameraErrorCallback(this));

            this.cameraOpened = true;

            this.previewing = true;

            return true;
        } catch (Exception e) {
            // Couldn't get a camera: release whatever was opened.
            try {
                // camera may be null here; the resulting exception is ignored too.
                this.camera.release();
            } catch (Exception re) {
                // Ignore failures while releasing.
            }
            this.camera = null;

        }
        return false;
    }

    /**
     * Register a PreviewCallback with the camera and start the preview display
     * frame callbacks.
     */
    public final synchronized boolean startPreview() {
        try {
            // Measurement state is cleared before each start.
            this.heartRate = 0.0;
            this.sampleTotal = 0;
            analyzer.reset();

            // Left set so that surfaceCreated starts the preview if the surface was not ready.
            this.startPending = true;
            runPreviewStart(new StartPreviewAction(this));
        } catch (Exception e) {

            if (this.listener != null && this.camera != null) {
                this.camera.getParameters();
            }
        }

        // Always true; failures are swallowed.
        return true;
    }
    
   
    /**
     * Stop the preview.
     */
    public final synchronized void stopPreview() {
        // Cleared so that a later surfaceCreated does not restart the preview.
        this.startPending = false;
        try {
            // The torch goes off before release, because setTorch needs the open camera.
            setTorch(false);
            this.previewing = false;
            this.releaseCamera();
        } catch (Exception e) {
        }


    }


    /**
     * Request that the preview be updated on the next frame.
     */
    public final void requestRefresh() {
        this.refreshPending = true;
    }

    /**
     * @return true if this is currently running
     */
    public final boolean isPreviewing() {
        // True only while a camera is open and frames are being processed.
        return this.camera != null && this.previewing;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera cam) {
        // nanoTime in milliseconds: 2,500,000,000 ns gives 2500. Only differences between frames
        // carry meaning.
        final long time = ((this.lastFrameNanos = System.nanoTime()) / 1000000);
        // FrameTask lowers this again. If the context is not an Activity, the task never runs and
        // the count stays raised.
        this.pendingFrames++;
        // Process the frame on the main thread.
        runOnMainThread(this.context, new FrameTask(this, data, time));
    }
}
