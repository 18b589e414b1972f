package com.takisoft.preferencex;

import android.content.Intent;

import androidx.preference.Preference;

/**
 * Handles a {@link Preference} for its host and the results of activities started for it.
 */
public interface b_2 {

    /**
     * Handles the given preference for the given host.
     *
     * @param host host that is associated with the preference
     * @param pref the preference
     */
    void a(PreferenceFragmentCompat host, Preference pref);

    /**
     * Receives the result of a started activity.
     *
     * @param requestCode the request code the activity was started with
     * @param resultCode  the result code returned by the activity
     * @param data        the data returned by the activity
     */
    void b(int requestCode, int resultCode, Intent data);
}
