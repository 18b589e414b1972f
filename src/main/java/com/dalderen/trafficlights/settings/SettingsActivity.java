/*
 * Shows the settings screen: a data-bound layout with its toolbar installed as the action bar, and
 * the preference fragment. The fragment is added only on first creation, so a recreated activity
 * keeps the restored one.
 */
package com.dalderen.trafficlights.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.dalderen.trafficlights.R;

/**
 * The settings screen: its toolbar above the preference fragment.
 */
public final class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar_settings));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
