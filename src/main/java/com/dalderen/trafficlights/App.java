/*
 * Hands this Application to the AppPreferences singleton at process start, before any activity is
 * created.
 */
package com.dalderen.trafficlights;

import android.app.Application;

import com.dalderen.trafficlights.util.AppPreferences;

public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.INSTANCE.initialize(this);
    }
}
