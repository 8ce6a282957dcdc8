// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry
// serves: only the members that the app calls, with no ad service behind them.
package com.google.android.gms.ads;

/**
 * A banner size; only the screen-wide banner is used.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
