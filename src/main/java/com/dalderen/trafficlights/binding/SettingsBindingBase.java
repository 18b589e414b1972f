/*
 * Abstract base for the settings binding that forwards the binding component, root view and
 * observed field count to ViewDataBinding.
 */
package com.dalderen.trafficlights.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class SettingsBindingBase extends ViewDataBinding {

    protected SettingsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
                                  FrameLayout settingsContainer, View toolbarSettings) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
