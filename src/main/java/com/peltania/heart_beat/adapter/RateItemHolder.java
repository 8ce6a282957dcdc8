/*
 * Keeps a row's date and rate views so reused rows skip lookups.
 */
package com.peltania.heart_beat.adapter;

import android.widget.TextView;

final class RateItemHolder {
    TextView dateView;
    TextView rateView;

    RateItemHolder() {
    }
}
