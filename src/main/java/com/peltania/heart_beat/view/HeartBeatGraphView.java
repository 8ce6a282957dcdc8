/*
 * A custom view that draws a line graph of the latest 100 samples, with the newest at the right
 * edge. addPoint shifts each value and its time in seconds into slot 0 and requests a redraw.
 * onDraw scales the height to the samples near the newest, then draws leftward to older samples.
 * onLayout and onSizeChanged store the size used for scaling.
 */
package com.peltania.heart_beat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.peltania.heart_beat.R;
import com.peltania.heart_beat.util.AdUtils;

public class HeartBeatGraphView extends View {

    public HeartBeatGraphView(Context context) {
        super(context);
        initPaint();
    }

    public HeartBeatGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HeartBeatGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeartBeatGraphView(Context context, AttributeSet attrs, int defStyle,
                              int styleRes) {
        super(context, attrs, defStyle, styleRes);
        initPaint();
    }

    /**
     * Initial low and high bounds used before any data arrives
     */
    private final int initLow = -20000;
    private final int initHigh = +20000;

    double highBound = initHigh;
    double lowBound = initLow;

    private boolean hasData = false;
    /**
     * Samples up to this many seconds older than the newest, plus the first sample past that
     * limit, set the vertical range.
     */
    public double windowSeconds = 4.0;
    private Paint paint;
    private double width = 1;
    private double height = 1;
    Path path = new Path();
    public double[] timeValues = new double[100];
    public double[] values = new double[100];
    long baseline = 0;
    final int pointCount = 100;
    /**
     * Counts every sample since the last reset, including those past 100, and limits how many
     * points onDraw connects.
     */
    private long sampleCount = 0;

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AdUtils.dpToPx(getContext()));
        paint.setColor(getResources().getColor(R.color.bpm_graph_color));
    }

    /**
     * Leaves hasData set, so the next draw scales the zeros: the flat bounds become -1 and 1, and
     * the line sits at mid-height.
     */
    public final void reset() {
        for (int i = 0; i < pointCount; i++) {
            values[i] = 0;
            timeValues[i] = 0;
        }
        sampleCount = 0;
    }

    public final void addPoint(long timeMillisNow, final double value) {
        hasData = true;
        sampleCount++;
        // Shifts both arrays one slot toward the end and drops the oldest entry, so index 0 always
        // holds the newest sample.
        System.arraycopy(timeValues, 0, timeValues, 1, timeValues.length - 1);
        System.arraycopy(values, 0, values, 1, values.length - 1);
        values[0] = value;
        timeValues[0] = timeMillisNow / 1000.0;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (hasData) {
            lowBound = highBound = values[0];
            double t = timeValues[0];
            for (int i = 0; i < pointCount; i++) {
                if (values[i] < lowBound) {
                    lowBound = values[i];
                }
                if (values[i] > highBound) {
                    highBound = values[i];
                }
                // The value check comes first, so the first sample past the window still widens
                // the bounds before the loop stops.
                if (t - timeValues[i] > windowSeconds) {

                    break;
                }
            }
            // A flat signal gives equal bounds, which would divide by zero; widen them by one.
            if (highBound == lowBound) {
                lowBound--;
                highBound++;
            }
        } else {
            lowBound = initLow;
            highBound = initHigh;
        }

        path.reset();
        double x = width - 2;
        // Maps lowBound to the bottom and highBound to the top: with bounds -1 to 1, value 0 and
        // height 200, y = 100.
        double y = height - ((values[0] - lowBound) / (highBound - lowBound) * height);
        path.moveTo((float) x, (float) y);
        for (int i = 1; i < pointCount; i++) {
            // Each sample moves 1/100 of the width leftward: with width 300, i = 50 gives x = 150.
            x = width - (i * width / pointCount);
            // outlier clipping: older points outside the bounds are drawn at the nearer bound
            double value = Math.min(Math.max(values[i], lowBound), highBound);
            y = height - ((value - lowBound) / (highBound - lowBound) * height);
            if (i < sampleCount) {
                path.lineTo((float) x, (float) y);
            }
            // With three samples, i = 1 and i = 2 add segments and then the loop stops; with zero
            // or one sample only the moveTo exists, so nothing visible is drawn.
            if (i + 1 >= sampleCount) {
                break;
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Right minus left and bottom minus top give the view's own size for scaling.
        width = right - left;
        height = bottom - top;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }
}
