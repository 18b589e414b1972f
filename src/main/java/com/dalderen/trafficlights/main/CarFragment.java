/*
 * Shows the car light as three buttons and keeps their colours in step with the activity-scoped
 * TrafficLightViewModel. onCreateView inflates the binding, gives it the view lifecycle owner and
 * the model, then attaches three flashing-state observers and one observer for the car light.
 * Every observer paints through show, which uses the button's colour when lit and dark grey
 * otherwise, so the value delivered last decides each button's colour.
 */
package com.dalderen.trafficlights.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.trafficlights.R;
import com.dalderen.trafficlights.binding.CarControlsBinding;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The car light: the lit button shows its colour, the others stay dark.
 */
public final class CarFragment extends Fragment {
    public static final Companion Companion = new Companion();
    /**
     * Background of an unlit button; every observer paints either the button's own colour or this
     * one.
     */
    private static final int DARK = Color.DKGRAY;
    /**
     * Scoped to the activity, like PedestrianFragment's, so both fragments share one model.
     */
    private final Lazy<TrafficLightViewModel> lazyViewModel = LazyKt.lazy(
            () -> ViewModelProviders.of(requireActivity()).get(TrafficLightViewModel.class));

    public static final class Companion {
        private Companion() {
        }

        public final CarFragment newInstance() {
            return new CarFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CarControlsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_car, container, false);
        // Data binding follows LiveData in the layout only with a lifecycle owner; using the
        // view's owner ends those updates when the view is destroyed, even if the fragment lives
        // on.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        TrafficLightViewModel viewModel = lazyViewModel.getValue();
        binding.setViewModel(viewModel);
        // While a flashing state runs, each of its values lights or darkens its button.
        observeFlashing(viewModel.getFlashingRedState(), binding.redButton, Color.RED);
        observeFlashing(viewModel.getFlashingYellowState(), binding.yellowButton, Color.YELLOW);
        observeFlashing(viewModel.getFlashingGreenCarState(), binding.greenButton, Color.GREEN);
        // Observed last, so that a new view shows the light rather than an old flashing state.
        viewModel.getLightCar().observe(getViewLifecycleOwner(), light -> {
            show(binding.redButton, light == LightState.RED, Color.RED);
            // Both yellow phases light the yellow button: YELLOW_TO_GREEN gives red false, yellow
            // true and green false.
            show(binding.yellowButton, light == LightState.YELLOW_TO_GREEN || light == LightState.YELLOW_TO_RED, Color.YELLOW);
            show(binding.greenButton, light == LightState.GREEN, Color.GREEN);
        });
        return binding.getRoot();
    }

    private void observeFlashing(LiveData<Boolean> state, Button button, int color) {
        // Tied to the view lifecycle, so observers from an earlier view of this fragment go away
        // with that view instead of painting detached buttons.
        state.observe(getViewLifecycleOwner(), lit -> show(button, lit, color));
    }

    private static void show(Button button, boolean lit, int color) {
        button.setBackgroundColor(lit ? color : DARK);
    }
}
