/*
 * Binds the pedestrian controls layout to TrafficLightViewModel: it puts a formatted countdown on
 * one button and forwards red and green clicks to the model's toggleLight. LiveData observer
 * callbacks, setViewModel and invalidateAll set bits in dirtyFlags under the instance lock and
 * request a rebind. executeBindings then takes and clears those bits, decides which button, if
 * either, shows the countdown, and writes both texts. Each click listener carries an index that
 * onItemClick maps to a light state.
 */
package com.dalderen.trafficlights.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalderen.trafficlights.R;
import com.dalderen.trafficlights.ui.adapter.ItemClickListener;
import com.dalderen.trafficlights.util.CountdownFormat;
import com.dalderen.trafficlights.main.LightState;
import com.dalderen.trafficlights.main.TrafficLightViewModel;

/**
 * Implementing ClickCallback lets each ItemClickListener pass its index back to onItemClick.
 */
public class PedestrianControlsBindingImpl extends PedestrianControlsBinding implements ItemClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps views that have no binding expression to their slots in the bindings array, so
     * mapBindings can place the two image views at 3 and 4.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    private final ConstraintLayout rootLayout;
    private final android.view.View.OnClickListener redClickListener;
    private final android.view.View.OnClickListener greenClickListener;
    /**
     * Flags 0x1 and 0x2 mark changes in pedestrian light and next-change seconds (local fields 0
     * and 1). 0x4 marks a new view model and 0x8 a full refresh. Higher bits are set only on the
     * local copy in executeBindings().
     */
    private long dirtyFlags = -1;

    static {
        viewIdMap.put(R.id.imageview_pedestrian_first_part, 3);
        viewIdMap.put(R.id.imageview_pedestrian_second_part, 4);
    }

    public PedestrianControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has 5 slots: 0 is the root layout, 1 and 2 are the red and green buttons, and
        // 3 and 4 are the image views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    private PedestrianControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed local fields: id 0 is the pedestrian light and id 1 is the next-change
        // seconds.
        super(bindingComponent, root, 2,
                (Button) bindings[1],
                (Button) bindings[2],
                (ImageView) bindings[3],
                (ImageView) bindings[4]);

        // Clears the tags that mapBindings used to find these views.
        this.redButton.setTag(null);
        this.greenButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Links the binding to its root view so the binding can later be looked up from that view.
        setRootTag(root);

        // These indexes must match the cases in onItemClick.
        redClickListener = new ItemClickListener(this, 1);
        greenClickListener = new ItemClickListener(this, 2);

        // Starts with a full refresh, so the first executeBindings sets the listeners and both
        // texts.
        invalidateAll();
    }

    /**
     * Returning true tells ViewDataBinding that the binding changed and needs a rebind; any
     * fieldId other than 0 is ignored.
     */
    private boolean onStateChanged(MediatorLiveData<LightState> observableLiveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    /**
     * Same pattern as onStateChanged, but marks the seconds value with 0x2.
     */
    private boolean onCountdownChanged(MutableLiveData<Integer> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        return true;
    }

    /**
     * Any id other than 1 returns false, so the caller can tell that the variable does not belong
     * to this layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 1 is the viewModel variable, the id that setViewModel notifies.
        if (variableId != 1) {
            return false;
        }
        setViewModel((TrafficLightViewModel) variable);
        return true;
    }

    @Override
    public void setViewModel(TrafficLightViewModel viewModel) {
        // Only the flag update is locked; the field is written before it.
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing drops any pending bits. 0x8 is inside every 0xf test
            // and also gates the listener setup in executeBindings.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final void onItemClick(int buttonIndex, android.view.View callbackArg) {
        // Any other index does nothing, and clicks made before a model is set are ignored.
        switch (buttonIndex) {
            case 1: {
                if (viewModel != null) {
                    viewModel.toggleLight(LightState.RED);
                }
                break;
            }
            case 2: {
                if (viewModel != null) {
                    viewModel.toggleLight(LightState.GREEN);
                }
                break;
            }
        }
    }

    // While the pedestrian duration is shown, the red button shows the countdown when the
    // pedestrian light is green and the green button shows it when the light is red.
    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets new bits for the next pass instead of being lost.
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TrafficLightViewModel viewModel = this.viewModel;

        boolean pedestrianDurationShown;
        if ((dirtyFlags & 0xfL) != 0) {
            // When there is no model, the duration counts as hidden.
            pedestrianDurationShown = androidx.databinding.ViewDataBinding.safeUnbox(viewModel != null ? viewModel.isPedestrianDurationShown() : false);
            if((dirtyFlags & 0xfL) != 0) {
                if(pedestrianDurationShown) {
                        // The show-duration path sets both 0x80 and 0x800, which gate the GREEN and
                        // RED checks below. The other path sets 0x40 and 0x400, so the light
                        // is never read.
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
            }
        }
        else {
            pedestrianDurationShown = false;
        }

        int pedestrianLightIsGreen;
        int pedestrianLightIsRed;
        // The light is read only on the show-duration path. With the duration hidden, neither 0x80
        // nor 0x800 is set and both results stay 0.
        if ((dirtyFlags & 0x880L) != 0) {
            androidx.lifecycle.LiveData<LightState> pedestrianLightData = null;
            if (viewModel != null) {
                pedestrianLightData = viewModel.getPedestrianLight();
            }
            // Registers the light under id 0, so its changes come back through onFieldChange case
            // 0. When there is no model, the LiveData is null.
            updateLiveDataRegistration(0, pedestrianLightData);
            LightState pedestrianLightState = null;
            if (pedestrianLightData != null) {
                pedestrianLightState = pedestrianLightData.getValue();
            }
            pedestrianLightIsGreen = (dirtyFlags & 0x80L) != 0 && pedestrianLightState == LightState.GREEN ? 1 : 0;
            pedestrianLightIsRed = (dirtyFlags & 0x800L) != 0 && pedestrianLightState == LightState.RED ? 1 : 0;
        }
        else {
            pedestrianLightIsGreen = 0;
            pedestrianLightIsRed = 0;
        }

        // Both default to 0, so a hidden duration leaves both buttons blank.
        int redButtonShowsCountdown = 0;
        int greenButtonShowsCountdown = 0;
        if ((dirtyFlags & 0xfL) != 0) {
            // Worked example: 0x8 with show duration on and the light RED gives 0x8|0x880|0x10|0x200
            // = 0xA98. The green button shows the countdown and the red one is blank.
            if (pedestrianDurationShown) {
                redButtonShowsCountdown = pedestrianLightIsGreen;
                greenButtonShowsCountdown = pedestrianLightIsRed;
            }
            if((dirtyFlags & 0xfL) != 0) {
                // 0x20 means the red button shows the countdown and 0x10 means it does not; 0x200
                // and 0x100 do the same for the green button below.
                if(redButtonShowsCountdown != 0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0xfL) != 0) {
                if(greenButtonShowsCountdown != 0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
        }

        java.lang.String countdownText;
        // 0x220 is true only if at least one button shows the countdown. Otherwise the seconds
        // LiveData is neither read nor registered in this pass.
        if ((dirtyFlags & 0x220L) != 0) {
            androidx.lifecycle.LiveData<java.lang.Integer> nextChangeSecondsData = null;
            if (viewModel != null) {
                nextChangeSecondsData = viewModel.getNextChangeSeconds();
            }
            updateLiveDataRegistration(1, nextChangeSecondsData);
            countdownText = CountdownFormat.formatSeconds(nextChangeSecondsData != null ? nextChangeSecondsData.getValue() : null);
        }
        else {
            countdownText = null;
        }

        java.lang.String redButtonText = null;
        java.lang.String greenButtonText = null;
        if ((dirtyFlags & 0xfL) != 0) {
            // A button without the countdown gets an empty string rather than null.
            redButtonText = redButtonShowsCountdown != 0 ? countdownText : "";
            greenButtonText = greenButtonShowsCountdown != 0 ? countdownText : "";
        }
        // The listeners are attached only when 0x8 is set, which only invalidateAll does.
        if ((dirtyFlags & 0x8L) != 0) {
            this.redButton.setOnClickListener(redClickListener);
            this.greenButton.setOnClickListener(greenClickListener);
        }
        // Both texts are written whenever any low bit is set, including a new model or a field
        // change.
        if ((dirtyFlags & 0xfL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.redButton, redButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.greenButton, greenButtonText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true before the first pass as well, because invalidateAll leaves 0x8 set.
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case must match the updateLiveDataRegistration index for the same LiveData in executeBindings(): 0 is the pedestrian light
        // and 1 is the next-change seconds.
        switch (localFieldId) {
            case 0 :
                return onStateChanged((MediatorLiveData<com.dalderen.trafficlights.main.LightState>) object, fieldId);
            case 1 :
                return onCountdownChanged((MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }

}
