/*
 * Abstract base for the car controls binding. It keeps the red, yellow and green buttons found in
 * the layout and a TrafficLightViewModel reference, while a subclass supplies setViewModel and the
 * rebinding that fills these views.
 */
package com.dalderen.trafficlights.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.dalderen.trafficlights.main.TrafficLightViewModel;

public abstract class CarControlsBinding extends ViewDataBinding {

    public final Button redButton;
    public final Button yellowButton;
    public final Button greenButton;

    /**
     * The subclass's setViewModel assigns this, and its binding and click code read it; it stays
     * null until a model is set.
     */
    protected TrafficLightViewModel viewModel;

    protected CarControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 Button redButton, Button yellowButton, Button greenButton,
                                 ImageView imageviewCarFirstPart, ImageView imageviewCarSecondPart,
                                 ImageView imageviewCarThirdPart) {
        super(_bindingComponent, _root, _localFieldCount);

        this.redButton = redButton;
        this.yellowButton = yellowButton;
        this.greenButton = greenButton;
    }

    public abstract void setViewModel(TrafficLightViewModel viewModel);

}
