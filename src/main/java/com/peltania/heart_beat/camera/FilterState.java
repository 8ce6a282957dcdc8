/*
 * Holds one recursive filter's coefficients, ring histories for inputs and outputs, their orders,
 * and a shared write counter.
 */
package com.peltania.heart_beat.camera;

final class FilterState {
        double[] numCoeffs = new double[50];
        double[] denomCoeffs = new double[50];
        double[] inputHistory = new double[50];
        double[] outputHistory = new double[50];
        int numOrder;
        int denomOrder;
        int writeIndex;
    }
