/*
 * Turns a stream of (time, brightness) samples into pulse-rate estimates. addSample logs every
 * sample and also keeps a window in which flat steps are collapsed. It treats a rise across the
 * oldest two of the newest four window points as a peak, and times that peak by interpolating in
 * the reference series refTimes/refPositions. Peaks that pass an amplitude check and a level check
 * yield an interval, and a trimmed mean over the newest intervals gives currentBpm. That value
 * goes to listener.onFrameStats with the running intervalSum and is logged in
 * beatTimes/beatBpmValues. This class never writes the reference series and only resets refCount,
 * so both must be filled before rises can be timed; reset() starts a new run.
 */
package com.peltania.heart_beat.camera;

import java.util.Arrays;

/**
 * Finds rising edges in a sample stream and times them against the reference series. It reports a
 * pulse rate from the spread of recent peak intervals.
 */
public final class HeartRateAnalyzer {

    // pulse refinement settings
    public int minBpm = 30;
    public int defaultMaxBpm = 190;
    /**
     * Field initializers run in order, so this copies defaultMaxBpm's 190 once; later changes to
     * defaultMaxBpm do not move it.
     */
    public int maxBpm = defaultMaxBpm;
    public int defaultMinBpm = 30;

    int slopeDivisor = 4;
    long maxSpan = 1500l;

    // peak detection settings
    int minPeakGap = 1000;
    int amplitudeRatioPercent = 50;

    /**
     * Bounds of the interval window searched in addSample; maxWindow has to stay within
     * sortBuffer's 100 slots.
     */
    final int minWindow = 4;
    final int maxWindow = 30;


    // input data buffers
    long[] refTimes = new long[5000 * 10];
    int[] refPositions = new int[5000 * 10];
    int refCount = 0;

    /**
     * Counts only go back to zero in reset(), so more than 12500 samples without a reset run past
     * these arrays.
     */
    long[] sampleTimes = new long[12500];
    int[] sampleValues = new int[12500];
    int sampleCount = 0;

    /**
     * The window log differs from the sample log because flat steps are collapsed in place, so
     * windowCount can fall by two while sampleCount keeps growing.
     */
    long[] windowTimes = new long[12500];
    int[] windowValues = new int[12500];
    int windowCount = 0;

    /**
     * Parallel per-peak arrays indexed by peak number. intervals[k] is the gap from peak k-1 to
     * peak k, so intervals[0] is never written.
     */
    long[] peakTimes = new long[12500];
    int[] peakPositions = new int[12500];
    int[] peakAmplitudes = new int[12500];
    int[] intervals = new int[12500];
    int peakCount = 0;

    /**
     * One entry per peak that reaches the bpm search, whether or not its rate was accepted.
     */
    long[] beatTimes = new long[12500];
    int[] beatBpmValues = new int[12500];
    int beatCount = 0;

    /**
     * refIndex only moves forward until reset(), so each reference point is passed at most once
     * per run.
     */
    int refIndex = 0;
    int baseIndex = 0;
    // Direction states of the turning-point search in HeartRateDetector.processFrame.
    int awaitingFall = 1;
    int awaitingRise = -1;
    /**
     * Starts at 0, which is neither awaitingFall nor awaitingRise.
     */
    int trend = baseIndex;
    long lastSampleTime = 0;
    int pendingIndex = 0;

    long totalTime = 0;

    // Frame timing, kept by HeartRateDetector.processFrame once a second.
    long secondStartTime = 0;
    int lastSecondFrames = 0;
    int currentSecondFrames = 0;
    long maxFrameGap = 0;
    long minFrameGap = 1000;
    /**
     * A beat needs about four frames (two rising, two falling), so maxBpm is capped at a quarter
     * of the frame rate per minute.
     */
    int rateDivisor = 4;

    long lastTime = 0;
    long windowMillis = 1000;
    int minHistory = 6;
    int maxDeviation = 200;
    int maxSumInterval = 15000;
    int minCount = 5;
    int enabled = 1;
    int toleranceFactor = 5;
    int lastPeakIndex = -1;
    int windowSize = 0;
    int pendingPeaks = 0;
    int restartCount = 0;
    int resetCount = 0;
    int discardCount = 0;
    int intervalSum = 0;
    int lowCount = 0;

    final int[] sortBuffer = new int[100];

    public HeartRateAnalyzer() {
    }

    /**
     * Clears counts, cursors and beat times. Settings and buffer contents are kept.
     */
    public final void reset() {
        refCount = 0;
        sampleCount = 0;
        windowCount = 0;
        peakCount = 0;
        beatCount = 0;
        trend = baseIndex;
        refIndex = 0;
        windowSize = 0;
        pendingPeaks = 0;
        restartCount = 0;
        resetCount = 0;
        discardCount = 0;
        // With intervalSum and firstBeatTime back at 0, the next accepted beat seeds the sum from
        // its whole window and sets a new start time.
        intervalSum = 0;
        lastBeatTime = 0;
        firstBeatTime = 0;
    }

    /**
     * Expects times in increasing order. No index checks are made, so a run depends on the array
     * sizes and on reset() as noted on the sample logs.
     */
    public final void addSample(long time, int value) {
        sampleTimes[sampleCount] = time;
        sampleValues[sampleCount] = value;
        windowTimes[windowCount] = time;
        windowValues[windowCount] = value;
        sampleCount++;
        windowCount++;
        // Three differences need four window points; until then samples are only stored.
        if (windowCount >= 4) {
            // Each diff is the older value minus the newer one, so a negative diff is a rise.
            int diff1 = windowValues[windowCount - 4] - windowValues[windowCount - 3];
            int diff2 = windowValues[windowCount - 3] - windowValues[windowCount - 2];
            int diff3 = windowValues[windowCount - 2] - windowValues[windowCount - 1];
            // span runs from point w-4 to w-2, the two steps that diff1 and diff2 cover; for times
            // 0, 33 and 66 it is 66 ms.
            long span = (windowTimes[windowCount - 3] - windowTimes[windowCount - 4]) + (windowTimes[windowCount - 2] - windowTimes[windowCount - 3]);
            // A step under a quarter of the one before it counts as flat and collapses two points,
            // for example 100 followed by less than 25, within 1500 ms. With integer division, a
            // step of 3 or less never collapses.
            if (Math.abs(diff2) < Math.abs(diff1 / slopeDivisor) && span < maxSpan) {
                if (Math.abs(diff3) < Math.abs(diff2)) {
                    // Keeps the two older points and drops the two newest.
                    windowCount = windowCount - 2;
                } else {
                    // Moves the newest point next to the oldest, which drops the two middle
                    // points.
                    windowValues[windowCount - 3] = windowValues[windowCount - 1];
                    windowTimes[windowCount - 3] = windowTimes[windowCount - 1];
                    windowCount = windowCount - 2;
                }
            } else {
                // diff1 < 0 is a rise from point w-4 to w-3. It is handled only while the
                // reference cursor is still before that rise.
                if (diff1 < 0 && refTimes[refIndex] < windowTimes[windowCount - 4]) {
                    // The threshold is the midpoint of the rise.
                    int threshold = (windowValues[windowCount - 4] + windowValues[windowCount - 3]) / 2;
                    // The first loop moves past reference points older than the rise's start. The
                    // second moves on to the first point at or above the threshold, so refIndex-1
                    // and refIndex bracket the crossing.
                    while (refIndex < refCount && refTimes[refIndex] < windowTimes[windowCount - 4]) {
                        refIndex++;
                    }
                    while (refIndex < refCount && refPositions[refIndex] < threshold) {
                        refIndex++;
                    }
                    // Without filled reference points on both sides of the crossing, the rise cannot
                    // be timed and is skipped.
                    if (refIndex == 0 || refIndex == refCount) {
                        return;
                    }
                    // Interpolates between the reference points on either side of the threshold
                    // crossing.
                    int posDiff = refPositions[refIndex] - refPositions[refIndex - 1];
                    // Equal positions would divide by zero, so 1 is used instead.
                    if (posDiff == 0) {
                        posDiff = 1;
                    }
                    // ratio is in thousandths. Positions 100 and 200 with threshold 150 give 500,
                    // and times 1000 and 1040 then give 1020.
                    int ratio = (threshold - refPositions[refIndex - 1]) * 1000 / posDiff;
                    long timeDiff = refTimes[refIndex] - refTimes[refIndex - 1];
                    long interpolatedTime = refTimes[refIndex - 1] + timeDiff * ratio / 1000;
                    // diff1 < 0 here, so amplitude is the positive height of the rise.
                    int amplitude = windowValues[windowCount - 3] - windowValues[windowCount - 4];
                    peakTimes[peakCount] = interpolatedTime;
                    peakPositions[peakCount] = threshold;
                    peakAmplitudes[peakCount] = amplitude;
                    peakCount++;
                    // The first peak has no predecessor, so it is stored without an interval or a
                    // beat.
                    if (peakCount != 1) {
                        // Drops a peak below half the previous amplitude that arrives within 1000
                        // ms, for example 150 after 400 at 700 ms.
                        if (
                            peakAmplitudes[peakCount - 2] * amplitudeRatioPercent / 100 > amplitude &&
                                interpolatedTime - peakTimes[peakCount - 2] < minPeakGap) {
                            peakCount--;
                        } else {
                            int interval = (int) (interpolatedTime - peakTimes[peakCount - 2]);
                            // Stored at the later peak's index, so intervals line up with
                            // peakTimes.
                            intervals[peakCount - 1] = interval;
                            // Consecutive peak levels may differ by at most five times this
                            // amplitude. Otherwise the running sum resets and the peak stays
                            // stored with no beat entry.
                            boolean isValid = Math.abs(peakPositions[peakCount - 2] - peakPositions[peakCount - 1]) <=
                                Math.abs(amplitude) * toleranceFactor;
                            if (!isValid) {
                                if (listener != null) {
                                    listener.onFrameStats(0, intervalSum);
                                }
                                intervalSum=0;
                                return;
                            }
                            // Cleared first, so a search that ends at its first window leaves 0.
                            currentBpm = 0;
                            currentSum = 0;
                            // Grows a window over the newest 4 to 30 intervals. Min and max are
                            // trimmed for the mean, and intervals within 200 ms of it are counted.
                            int maxWindowSize = Math.min(maxWindow, peakCount - 1);
                            for (int windowSizeCandidate = minWindow; windowSizeCandidate <= maxWindowSize; windowSizeCandidate++) {
                                System.arraycopy(intervals, peakCount - windowSizeCandidate, sortBuffer, 0, windowSizeCandidate);
                                Arrays.sort(sortBuffer, 0, windowSizeCandidate);
                                int trimmedSum = 0;
                                for (int i = 1; i < windowSizeCandidate - 1; i++) {
                                    trimmedSum += sortBuffer[i];
                                }
                                // The window size is at least 4, so the divisor is at least 2. For
                                // 790, 800, 810 and 1200 the trimmed mean is (800+810)/2 = 805;
                                // 1200 lies 395 away as the one outlier, and the inliers give
                                // 2400/3 = 800.
                                int trimmedMean = trimmedSum / (windowSizeCandidate - 2);
                                int inlierSum = 0;
                                int outlierCount = 0;
                                int inlierCount = 0;
                                for (int i = 0; i < windowSizeCandidate; i++) {
                                    if (Math.abs(sortBuffer[i] - trimmedMean) > maxDeviation) {
                                        outlierCount++;
                                    } else {
                                        inlierCount++;
                                        inlierSum += sortBuffer[i];
                                    }
                                }
                                // Two or more outliers end the search and keep the last good
                                // window. With fewer than five peaks, or a stop at the first
                                // window, currentBpm stays 0.
                                if (outlierCount > 1) {
                                    break;
                                }
                                // At most one outlier leaves at least three inliers, so the count
                                // is never zero. A mean of 800 ms gives 75 bpm.
                                currentBpm = 60000 / (inlierSum / inlierCount);
                                currentSum = inlierSum;
                                windowSize = windowSizeCandidate;
                                // Stops growing once the inliers cover more than 15 s.
                                if (currentSum > maxSumInterval) {
                                    break;
                                }
                            }
                            // Both bounds are inclusive: 30 to 190 unless the public fields are
                            // changed.
                            if (currentBpm >= minBpm && currentBpm <= maxBpm) {
                                // The first accepted beat seeds the sum with the whole window and
                                // backdates firstBeatTime by it. Later beats add one interval
                                // each.
                                if (intervalSum == 0) {
                                    intervalSum = currentSum;
                                    if (firstBeatTime == 0) {
                                        // firstBeatTime is set once per run; after a rejected beat
                                        // clears intervalSum, the next seed leaves it as it is.
                                        firstBeatTime = interpolatedTime - currentSum;
                                    }
                                } else {
                                    intervalSum += interval;
                                }
                                if (listener != null) {
                                    listener.onFrameStats(currentBpm, intervalSum);
                                }
                                // lastBeatTime moves only on accepted beats.
                                lastBeatTime = interpolatedTime;
                            } else {
                                if (listener != null) {
                                    listener.onFrameStats(0, intervalSum);
                                }
                                intervalSum=0;
                            }
                            // Every peak that passes the checks logs a beat, with bpm 0 when the
                            // rate is out of range.
                            beatTimes[beatCount] = interpolatedTime;
                            beatBpmValues[beatCount] = currentBpm;
                            beatCount++;
                        }
                    }
                }
            }
        }
    }
    /**
     * Time of the newest accepted beat and the backdated start of the run; reset() sets both back
     * to 0.
     */
    long lastBeatTime;
    long firstBeatTime;

    /**
     * Result of the newest bpm search and the inlier sum behind it; both are 0 when the search
     * found no usable window.
     */
    int currentBpm = 0;
    int currentSum = 0;

    /**
     * Receives every bpm report. Each call site checks for null, so without a listener the reports
     * are just not sent.
     */
    FrameStatsListener listener;
}
