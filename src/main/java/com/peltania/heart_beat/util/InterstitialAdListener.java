/*
 * Shows the interstitial stored in AdUtils as soon as it finishes loading; closing it does
 * nothing.
 */
package com.peltania.heart_beat.util;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    @Override
    public final void onAdLoaded() {
        if (AdUtils.interstitialAd.isLoaded()) {
            AdUtils.interstitialAd.show();
        }
    }

    @Override
    public final void onAdClosed() {
    }
}
