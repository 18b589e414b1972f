/*
 * Hosts the car and pedestrian fragments and opens settings from its menu. onCreate gets the
 * activity-scoped view model before adding the fragments, which fetch the same instance. Each
 * onResume reapplies the stored work mode and rebinds every fragment's layout, so settings changed
 * on the other screen show on return.
 */
package com.dalderen.trafficlights.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.trafficlights.R;
import com.dalderen.trafficlights.settings.SettingsActivity;

/**
 * The launcher: the car light beside the pedestrian light, both driven by this activity's
 * TrafficLightViewModel.
 */
public final class MainActivity extends AppCompatActivity {

    private TrafficLightViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewModel = ViewModelProviders.of(this).get(TrafficLightViewModel.class);
        // After a recreation the fragment manager restores the fragments itself; adding them again
        // would put a second copy in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.car_container, CarFragment.Companion.newInstance())
                    .add(R.id.pedestrian_container, PedestrianFragment.Companion.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored work mode, so that a mode chosen in settings takes effect here.
        TrafficLightViewModel.setModeDefault(viewModel, null, 1, null);
        // The bindings read the show-duration settings when they rebind.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // invalidateAll makes each binding evaluate all its expressions again on its next
            // pass; requireView throws if a listed fragment has no view.
            DataBindingUtil.getBinding(fragment.requireView()).invalidateAll();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
