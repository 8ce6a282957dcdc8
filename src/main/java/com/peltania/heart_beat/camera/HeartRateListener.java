package com.peltania.heart_beat.camera;

/**
 * onBpmSample is called once per processed frame with the filtered, negated brightness sum.
 */
public interface HeartRateListener {

    /**
     * Notifies the listener of frame statistics.
     *
     * @param frameCount  the first statistic value
     * @param elapsedSecs the second statistic value, divided by 1000
     */
    void onFrameStats(int frameCount, int elapsedSecs);

    /**
     * Notifies the listener of the current filtered sample.
     *
     * @param time  the sample time in milliseconds
     * @param value the filtered brightness value
     */
    void onBpmSample(long time, float value);
}
