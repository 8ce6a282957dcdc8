/*
 * Runs samples through two fixed recursive filters: a first-order high-pass that removes a steady
 * level, and a four-tap sum. The static block fills both shared states once. Each apply call
 * updates the given state's ring histories and counter, so each state needs its own single,
 * ordered stream of samples.
 */
package com.peltania.heart_beat.camera;

public final class SignalFilters {

    public static FilterState highPass = new FilterState();
    public static FilterState lowPass = new FilterState();
    public static boolean initialized = false;

    static {
        // first-order high-pass (DC removal)
        highPass.numCoeffs[0]  = 1.0;
        highPass.numCoeffs[1]  = -1.0;
        highPass.numOrder = 2;
        highPass.denomCoeffs[0] = 1.0;
        // With numerator 1, -1 this gives y = x[n] - x[n-1] + 0.93 y[n-1], so inputs 1 then 1
        // yield 1 then 0.93.
        highPass.denomCoeffs[1] = -0.929977907300027;
        highPass.denomOrder = 2;
        highPass.writeIndex = 0;


        // moving average
        lowPass.numCoeffs[0] = 1.0;
        lowPass.numCoeffs[1] = 1.0;
        lowPass.numCoeffs[2] = 1.0;
        lowPass.numCoeffs[3] = 1.0;
        // Four equal taps and no feedback give the plain sum of the last four inputs, which is
        // four times their mean.
        lowPass.numOrder = 4;
        lowPass.denomCoeffs[0] = 1.0;
        lowPass.denomOrder = 1;
        lowPass.writeIndex = 0;

        initialized = true;
    }


    public static double apply(final FilterState state, final double newInput) {
        /* insert newest input into input history */
        state.inputHistory[state.writeIndex % state.numOrder] = newInput;
        int arrayIndex = state.writeIndex + state.numOrder;

        double y = 0;

        /* sum of weighted inputs */
        for (int i = 0; i < state.numOrder; ++i) {
            // Adding the order keeps the index non-negative; i = 0 reads the sample just stored
            // and i = 1 the one before it.
            y += state.inputHistory[(arrayIndex - i) % state.numOrder] * state.numCoeffs[i];
        }

        arrayIndex = state.writeIndex + state.denomOrder;
        /* sum of weighted ouputs */
        for (int i = 1; i < state.denomOrder; ++i) {
            // The loop starts at 1 because denomCoeffs[0] is taken as 1 and never divided out; i =
            // 1 reads the previous output.
            y -= state.outputHistory[(arrayIndex - i) % state.denomOrder] * state.denomCoeffs[i];
        }

        /* insert newest output into output history */
        state.outputHistory[state.writeIndex % state.denomOrder] = y;
        state.writeIndex++;
        return y;
    }

}
