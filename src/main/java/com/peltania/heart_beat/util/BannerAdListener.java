/*
 * Listens for a banner ad and makes its container layout visible once the ad loads; on any other
 * outcome the visibility is left as it was.
 */
package com.peltania.heart_beat.util;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

final class BannerAdListener extends AdListener {

    final LinearLayout layout;

    BannerAdListener(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        layout.setVisibility(View.VISIBLE);
    }
}
