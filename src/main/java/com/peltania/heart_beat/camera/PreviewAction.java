/*
 * Base for the steps run after a camera open attempt: start on success, stop on failure.
 */
package com.peltania.heart_beat.camera;

public abstract class PreviewAction {

    final HeartRateDetector detector;

    public PreviewAction(HeartRateDetector detector) {
        this.detector = detector;
    }

    public abstract void start();

    public abstract void stop();
}
