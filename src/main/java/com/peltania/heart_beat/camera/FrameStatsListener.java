package com.peltania.heart_beat.camera;

/**
 * Implemented by HeartRateDetector, which divides elapsedMillis by 1000 before forwarding it.
 */
public interface FrameStatsListener {

    /**
     * Notifies the listener of a checked peak.
     *
     * @param bpm           the pulse rate, or 0 when none is valid
     * @param elapsedMillis the summed beat intervals of the running measurement
     */
    void onFrameStats(int bpm, int elapsedMillis);
}
