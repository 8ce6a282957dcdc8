/*
 * Reads a boolean from the app's default shared preferences and returns false when the key is
 * absent.
 */
package com.peltania.heart_beat.util;

import android.content.Context;
import android.preference.PreferenceManager;

public final class Prefs {
    
    public static boolean getBooleanPref(final Context context, final String pref) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(pref, false);
    }
}
