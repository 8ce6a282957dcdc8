// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry
// serves: only the members that the app calls, with no ad service behind them.
package com.google.android.gms.ads;

/**
 * Told when an ad has loaded and when a shown ad is closed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
