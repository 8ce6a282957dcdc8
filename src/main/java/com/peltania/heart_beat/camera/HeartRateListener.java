package com.peltania.heart_beat.camera;

/**
 * onBpmSample is called once per processed frame with the filtered, negated brightness sum.
 */
public interface HeartRateListener {

    /**
     * Notifies the listener of a checked peak.
     *
     * @param bpm     the pulse rate, or 0 when none is valid
     * @param seconds the summed beat intervals of the running measurement, in seconds
     */
    void onFrameStats(int bpm, int seconds);

    /**
     * Notifies the listener of the current filtered sample.
     *
     * @param time  the sample time in milliseconds
     * @param value the filtered brightness value
     */
    void onBpmSample(long time, float value);
}
