/*
 * Carries one preview frame to the UI thread. There it feeds the detector, hands the byte array
 * back to the camera and lowers the pending count that onPreviewFrame raised.
 */
package com.peltania.heart_beat.camera;

final class FrameTask implements Runnable {

    final HeartRateDetector detector;
    final byte[] frameData;
    final long timestamp;

    FrameTask(HeartRateDetector detector, byte[] frameData, long timestamp) {
        this.detector = detector;
        this.frameData = frameData;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        if (detector.previewing) {

            detector.processFrame(frameData, timestamp);
        }
        // The array is returned only after processing, so the camera cannot refill it while it is
        // being read.
        if (detector.addBufferMethod != null && !detector.buffersDisabled) {
            try {
                detector.addBufferMethod.invoke(detector.camera, frameData);
            } catch (Exception e) {
            }
        }
        detector.pendingFrames--;
    }
}
