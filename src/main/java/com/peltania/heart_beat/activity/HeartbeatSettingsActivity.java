/*
 * Shows the app's settings screen, built from the settings XML resource; PreferenceActivity saves
 * each changed preference to the default shared preferences.
 */
package com.peltania.heart_beat.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.peltania.heart_beat.R;

/**
 * The beep switch. It is kept under "beep_sound" in the default shared preferences, which
 * Prefs.getBooleanPref reads.
 */
public class HeartbeatSettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must follow super.onCreate, which sets up the activity's preference manager that this
        // call fills.
        this.addPreferencesFromResource(R.xml.settings);
    }
}
