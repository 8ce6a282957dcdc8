// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry
// serves: only the members that the app calls, with no ad service behind them.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner view that shows nothing.
 */
public final class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a loaded ad on the main thread once the view is in a window.
     */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}
