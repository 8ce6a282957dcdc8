package com.peltania.heart_beat.camera;

/**
 * Implemented by HeartRateDetector, which divides elapsedSecs by 1000 before forwarding it.
 */
public interface FrameStatsListener {

    /**
     * Notifies the listener of frame statistics.
     *
     * @param frameCount  the first statistic value
     * @param elapsedSecs the second statistic value
     */
    void onFrameStats(int frameCount, int elapsedSecs);
}
