/*
 * Android helpers that convert a 2 dp stroke to pixels, inflate the heart monitor layout, format
 * timestamps, and load interstitial and banner ads. loadInterstitial stores its ad in a
 * package-wide static field before loading starts, and InterstitialAdListener reads that field to
 * show the ad.
 */
package com.peltania.heart_beat.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltania.heart_beat.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class AdUtils {

    public static String drawingSizeKey = "drawing_size";


    static InterstitialAd interstitialAd;

    // Always converts 2 dp and rounds half up: density 1.5 gives (int) 3.5 = 3.
    public static int dpToPx(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((2 * displayMetrics.density) + 0.5f); // 2 dp
    }

    // Returns null instead of throwing when inflation fails with a runtime exception, so callers
    // must check the result.
    public static View inflateMonitorLayout(Context context) {
        try {
            return LayoutInflater.from(context).inflate(R.layout.tool_heart_monitor, null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Formats in the default locale and time zone; a malformed pattern throws
    // IllegalArgumentException.
    public static String formatTime(long timestamp, String datePattern) {
        final DateFormat dateFormat = new SimpleDateFormat(datePattern);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return dateFormat.format(calendar.getTime());
    }

    // Each call replaces the shared field, so an earlier request's listener reads the newest ad.
    public static void loadInterstitial(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.ad_unit_id_inter));
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new InterstitialAdListener());
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Loads a banner ad into the given layout.
     */
    public static void showBannerAd(final Activity activity, final LinearLayout linearLayout) {
        final AdView mAdView = new AdView(activity);
        mAdView.setAdUnitId(activity.getString(R.string.add_mov_id));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdListener(new BannerAdListener(linearLayout));
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The layout's old children are replaced only after loading starts; BannerAdListener makes
        // it visible once the ad arrives.
        linearLayout.removeAllViews();
        linearLayout.addView(mAdView);

    }


}
