/*
 * Holds one history row: a date string shown as given and a rate in bpm that stays 0 until set.
 */
package com.peltania.heart_beat.adapter;

    public final class HeartRateItem {
    private String date;
    private int rate  = 0;

    public final String getDate() {
        return this.date;
    }

    public final void setRate(int rate) {
        this.rate = rate;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final int getRate() {
        return this.rate;
    }
}
