/*
 * Inflates the preference hierarchy from R.xml.settings, rooted at rootKey when one is given, and
 * leaves storing each change to the preference library.
 */
package com.dalderen.trafficlights.settings;

import android.os.Bundle;

import com.dalderen.trafficlights.R;
import com.takisoft.preferencex.PreferenceFragmentCompat;

/**
 * The settings that util.AppPreferences reads.
 */
public final class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }
}
