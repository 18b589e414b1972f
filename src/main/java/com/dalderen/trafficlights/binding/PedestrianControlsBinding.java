/*
 * Abstract base for the pedestrian controls binding. It holds the red and green buttons from the
 * layout and a TrafficLightViewModel reference, and a subclass implements setViewModel and the
 * work that updates them.
 */
package com.dalderen.trafficlights.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.dalderen.trafficlights.main.TrafficLightViewModel;

public abstract class PedestrianControlsBinding extends ViewDataBinding {

    public final Button redButton;
    public final Button greenButton;

    /**
     * The subclass assigns this in setViewModel and reads it when binding and on clicks.
     */
    protected TrafficLightViewModel viewModel;

    protected PedestrianControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                        Button redButton, Button greenButton,
                                        ImageView imageviewPedestrianFirstPart,
                                        ImageView imageviewPedestrianSecondPart) {
        super(_bindingComponent, _root, _localFieldCount);

        this.redButton = redButton;
        this.greenButton = greenButton;
    }

    public abstract void setViewModel(TrafficLightViewModel viewModel);

}
