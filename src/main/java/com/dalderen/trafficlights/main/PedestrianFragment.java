/*
 * Shows the pedestrian light controls and keeps them in step with a TrafficLightViewModel shared
 * through the hosting activity. The view model is fetched lazily on first use, so the fragment
 * must be attached by then. onCreateView inflates the data-bound layout and hands it the view
 * model. It then adds two observers: the pedestrian light sets the stop and walk buttons' text
 * colors and tinted icons, and the flashing-green flag toggles the walk icon. Both observers write
 * the green button's background, so the most recent update decides what shows.
 */
package com.dalderen.trafficlights.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.trafficlights.R;
import com.dalderen.trafficlights.binding.PedestrianControlsBinding;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class PedestrianFragment extends Fragment {
    public static final Companion Companion = new Companion();
    private HashMap viewCache;
    /**
     * Created once, on the first getViewModel call, and that call needs an attached activity.
     */
    private final Lazy<TrafficLightViewModel> lazyViewModel = LazyKt.lazy(new ViewModelInitializer());

    private final class ViewModelInitializer implements Function0<TrafficLightViewModel> {
        @Override
        public TrafficLightViewModel invoke() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                TrafficLightViewModel viewModel = ViewModelProviders.of(activity).get(TrafficLightViewModel.class);
                if (viewModel != null) {
                    return viewModel;
                }
            }
            // rethrow never returns; throwing its result only tells the compiler that invoke ends
            // here, and the original Exception reaches the caller unwrapped.
            throw rethrow(new Exception("Invalid Activity"));
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public final PedestrianFragment newInstance() {
            return new PedestrianFragment();
        }
    }

    /**
     * Loads the icon, copies it through its constant state and mutates the copy, so tinting it
     * leaves other users of the same resource untouched. Returns null when the resource gives no
     * drawable or no constant state, and a null background clears the button.
     */
    private final Drawable getTintedDrawable(int color, int drawableRes) {
        Context context = getContext();
        Drawable loadedDrawable = ContextCompat.getDrawable(context, drawableRes);
        Drawable.ConstantState constantState = loadedDrawable != null ? loadedDrawable.getConstantState() : null;
        Drawable drawable = null;
        if (constantState != null) {
            Drawable copy = constantState.newDrawable();
            if (copy != null) {
                drawable = copy.mutate();
            }
        }
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    private final TrafficLightViewModel getViewModel() {
        return this.lazyViewModel.getValue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PedestrianControlsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pedestrian, container, false);
        // Lets binding expressions observe LiveData and stop when the fragment's view is
        // destroyed, not the fragment itself.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setViewModel(getViewModel());
        getViewModel().getPedestrianLight().observe(getViewLifecycleOwner(), new Observer<LightState>() {
            @Override
            public final void onChanged(LightState light) {
                if (light != null) {
                    // GREEN returns early so the walk icon stays; RED, any other state and null
                    // all fall through to clearing the green button. Null is what the view model
                    // sends while a flashing mode runs.
                    switch (light) {
                        case GREEN:
                            binding.redButton.setTextColor(LightState.GREEN.getPedestrianColor());
                            binding.redButton.setBackground(null);
                            binding.greenButton.setBackground(getTintedDrawable(LightState.GREEN.getPedestrianColor(), R.drawable.walk));
                            return;
                        case RED:
                            binding.greenButton.setTextColor(LightState.RED.getPedestrianColor());
                            binding.redButton.setBackground(getTintedDrawable(LightState.RED.getPedestrianColor(), R.drawable.stop));
                            break;
                        default:
                            binding.redButton.setBackground(null);
                            break;
                    }
                } else {
                    binding.redButton.setBackground(null);
                }
                binding.greenButton.setBackground(null);
            }
        });
        getViewModel().getFlashingGreenPedestrianState().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean flashingGreenState) {
                // Each post flips the walk icon on or off, giving the flashing green while the
                // view model's half-second timer runs.
                binding.greenButton.setBackground(flashingGreenState ? getTintedDrawable(LightState.GREEN.getPedestrianColor(), R.drawable.walk) : null);
            }
        });
        return binding.getRoot();
    }
}
