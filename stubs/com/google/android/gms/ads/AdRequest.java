// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads), which no registry
// serves: only the members that the app calls, with no ad service behind them.
package com.google.android.gms.ads;

/**
 * A request for one ad; it carries nothing.
 */
public final class AdRequest {

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
