/*
 * Requests a new interstitial each time the current one is closed, through
 * MainActivity.loadInterstitialAd.
 */
package com.peltania.heart_beat.activity;

import com.google.android.gms.ads.AdListener;

final class MainAdListener extends AdListener {
    final MainActivity activity;

    MainAdListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onAdClosed() {
        this.activity.loadInterstitialAd();
    }
}
