/*
 * Waits for the help screen's banner to load and then makes its container visible, so the
 * container appears once an ad is in it.
 */
package com.peltania.heart_beat.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

final class HelpAdListener extends AdListener {
    final HelpActivity activity;
    final LinearLayout layout;

    HelpAdListener(HelpActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public final void onAdLoaded() {
        super.onAdLoaded();
        this.layout.setVisibility(View.VISIBLE);
    }
}
