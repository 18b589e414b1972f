package com.takisoft.preferencex;

import android.content.Intent;

import androidx.preference.Preference;

/**
 * Handles a {@link Preference} for its host and the results of activities started for it.
 */
public interface PreferenceActivityResultListener {

    /**
     * Handles the given preference for the given host.
     *
     * @param host host that is associated with the preference
     * @param pref the preference
     */
    void onPreferenceClick(PreferenceFragmentCompat host, Preference pref);

    /**
     * Receives the result of a started activity.
     *
     * @param requestCode the request code the activity was started with
     * @param resultCode  the result code returned by the activity
     * @param data        the data returned by the activity
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
