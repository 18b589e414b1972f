/*
 * Holds one process-wide instance that reads and writes the app's settings in the default shared
 * preferences. initialize must run before any getter or setter, because until then preferences is
 * null and every call throws NullPointerException. Each getter reads the stored value afresh and
 * falls back to its default when the key is absent.
 */
package com.dalderen.trafficlights.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalderen.trafficlights.main.Mode;

/**
 * The settings, read from the app's default shared preferences: the same keys and defaults as
 * res/xml/settings.xml, which the settings screen edits.
 */
public final class AppPreferences {

    public static final AppPreferences INSTANCE = new AppPreferences();

    private static final String WORK_MODE = "work_mode";
    private static final String RED_YELLOW_TOGETHER = "red_yellow_together";
    private static final String FLASHING_GREEN = "flashing_green";
    private static final String PEDESTRIAN_FLASHING_GREEN = "pedestrian_flashing_green";
    private static final String SHOW_DURATION = "show_duration";
    private static final String PEDESTRIAN_SHOW_DURATION = "pedestrian_show_duration";

    private SharedPreferences preferences;

    private AppPreferences() {
    }

    public void initialize(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Mode getWorkMode() {
        // valueOf throws IllegalArgumentException for a stored string that names no Mode constant;
        // with nothing stored it yields NORMAL.
        return Mode.valueOf(preferences.getString(WORK_MODE, Mode.NORMAL.name()));
    }

    public void setWorkMode(Mode mode) {
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // getWorkMode straight after sees the new mode.
        preferences.edit().putString(WORK_MODE, mode.name()).apply();
    }

    public boolean getRedYellowTogether() {
        return preferences.getBoolean(RED_YELLOW_TOGETHER, false);
    }

    public boolean getFlashingGreen() {
        return preferences.getBoolean(FLASHING_GREEN, false);
    }

    public boolean getPedestrianFlashingGreen() {
        return preferences.getBoolean(PEDESTRIAN_FLASHING_GREEN, false);
    }

    public boolean getShowDuration() {
        return preferences.getBoolean(SHOW_DURATION, false);
    }

    public boolean getPedestrianShowDuration() {
        return preferences.getBoolean(PEDESTRIAN_SHOW_DURATION, false);
    }
}
