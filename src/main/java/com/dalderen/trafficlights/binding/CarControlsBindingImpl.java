package com.dalderen.trafficlights.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalderen.trafficlights.R;
import com.dalderen.trafficlights.ui.adapter.ItemClickListener;
import com.dalderen.trafficlights.util.CountdownFormat;
import com.dalderen.trafficlights.main.LightState;
import com.dalderen.trafficlights.main.TrafficLightViewModel;

public class CarControlsBindingImpl extends CarControlsBinding implements ItemClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    private final ConstraintLayout rootLayout;
    private final android.view.View.OnClickListener yellowClickListener;
    private final android.view.View.OnClickListener greenClickListener;
    private final android.view.View.OnClickListener redClickListener;
    /**
     * Flags 0x1, 0x2 and 0x4 mark changes in remaining seconds, pedestrian request and car light
     * (local fields 0, 1 and 2). 0x8 marks a new view model and 0x10 a full refresh. Bits 0x20 and
     * above are set only on the local copy inside executeBindings().
     */
    private long dirtyFlags = -1;

    static {
        // Slots 4 to 6 match the ImageView casts in the constructor. Slots 1 to 3 are the buttons
        // and slot 0 is the root.
        viewIdMap.put(R.id.imageview_car_first_part, 4);
        viewIdMap.put(R.id.imageview_car_second_part, 5);
        viewIdMap.put(R.id.imageview_car_third_part, 6);
    }

    public CarControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The 7 is one more than the highest bindings index read, which is 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includedLayouts, viewIdMap));
    }

    private CarControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed local fields. It must cover ids 0 to 2 used in updateLiveDataRegistration calls
        // and in onFieldChange().
        super(bindingComponent, root, 3,
                (Button) bindings[1],
                (Button) bindings[2],
                (Button) bindings[3],
                (ImageView) bindings[4],
                (ImageView) bindings[5],
                (ImageView) bindings[6]);

        this.redButton.setTag(null);
        this.yellowButton.setTag(null);
        this.greenButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);

        // These ids must match the cases in onItemClick: 1 is red, 2 is yellow, 3 is green.
        yellowClickListener = new ItemClickListener(this, 2);
        greenClickListener = new ItemClickListener(this, 3);
        redClickListener = new ItemClickListener(this, 1);

        invalidateAll();
    }

    private boolean onStateChanged(MutableLiveData<LightState> liveData, int fieldId) {
        // Only field id 0 counts as a change. Any other id is ignored and reported as unhandled.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        return true;
    }

    private boolean onPedestrianRequestedChanged(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        return true;
    }

    private boolean onCountdownChanged(MutableLiveData<Integer> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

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
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x8 falls inside the 0x1f mask, so every expression in executeBindings() is recomputed for the new
            // model.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, which replaces the initial -1 and any pending bits.
            // 0x10 alone triggers everything, because every mask in executeBindings() includes it.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final void onItemClick(int buttonIndex, android.view.View callbackArg) {
        // A click before setViewModel, or one with an unknown index, does nothing.
        switch (buttonIndex) {
            case 1: {
                if (viewModel != null) {
                    viewModel.setLight(LightState.RED);
                }
                break;
            }
            case 2: {
                if (viewModel != null) {
                    // The yellow button requests YELLOW_TO_RED, not a plain yellow state.
                    viewModel.setLight(LightState.YELLOW_TO_RED);
                }
                break;
            }
            case 3: {
                if (viewModel != null) {
                    viewModel.setLight(LightState.GREEN);
                }
                break;
            }
        }
    }

    // The yellow button shows the remaining seconds only while the car duration is shown,
    // no request is pending and the car light is red or green.
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during the
            // rebind sets fresh bits and is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TrafficLightViewModel viewModel = this.viewModel;

        boolean carDurationShown;
        // 0x400 or 0x200 records the show-duration result on the local copy. For example, 0x10 with
        // show duration on becomes 0x410.
        if ((dirtyFlags & 0x1fL) != 0) {
            carDurationShown = androidx.databinding.ViewDataBinding.safeUnbox(viewModel != null ? viewModel.isCarDurationShown() : false);
            if((dirtyFlags & 0x1fL) != 0) {
                if(carDurationShown) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }
        else {
            carDurationShown = false;
        }

        boolean countdownEnabled;
        if ((dirtyFlags & 0x400L) != 0) {
            androidx.lifecycle.LiveData<java.lang.Boolean> requestedData = null;
            if (viewModel != null) {
                requestedData = viewModel.getPedestrianRequested();
            }
            updateLiveDataRegistration(1, requestedData);
            // The request value is negated, so countdownEnabled is true only when the request does
            // not read as true.
            countdownEnabled = !androidx.databinding.ViewDataBinding.safeUnbox(requestedData != null ? requestedData.getValue() : null);
        }
        else {
            countdownEnabled = false;
        }

        if ((dirtyFlags & 0x1fL) != 0) {
            // countdownEnabled needs both show duration and the request check. Without show duration
            // it is forced to false, even though 0x400 was not set.
            if (!carDurationShown) {
                countdownEnabled = false;
            }
            if((dirtyFlags & 0x1fL) != 0) {
                if(countdownEnabled) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        else {
            countdownEnabled = false;
        }

        LightState carLightState;
        int carLightIsRed;
        if ((dirtyFlags & 0x100L) != 0) {
            androidx.lifecycle.LiveData<LightState> carLightData = null;
            if (viewModel != null) {
                carLightData = viewModel.getLightCar();
            }
            updateLiveDataRegistration(2, carLightData);
            if (carLightData != null) {
                carLightState = carLightData.getValue();
            }
            else {
                carLightState = null;
            }
            // Red sets 0x1000 and anything else sets 0x800. Only the 0x800 path goes on to test
            // for GREEN.
            carLightIsRed = carLightState == LightState.RED ? 1 : 0;
            if((dirtyFlags & 0x100L) != 0) {
                if(carLightIsRed != 0) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
        }
        else {
            carLightState = null;
            carLightIsRed = 0;
        }

        int carLightIsGreen = (dirtyFlags & 0x800L) != 0 && carLightState == LightState.GREEN ? 1 : 0;
        // Starts at 1 so a red light shows the countdown. Otherwise it takes the green result, and
        // RED_TO_YELLOW-like or null states give 0.
        int showCountdown = 1;
        if ((dirtyFlags & 0x100L) != 0) {
            if (carLightIsRed == 0) {
                showCountdown = carLightIsGreen;
            }
        }
        else {
            showCountdown = 0;
        }

        // Worked example: 0x10 with show duration on, no request and GREEN gives
        // 0x10|0x400|0x100|0x800|0x40 = 0xD50, so remaining seconds are read.
        if ((dirtyFlags & 0x1fL) != 0) {
            if (!countdownEnabled) {
                showCountdown = 0;
            }
            if((dirtyFlags & 0x1fL) != 0) {
                if(showCountdown != 0) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
        else {
            showCountdown = 0;
        }

        java.lang.String countdownText;
        // Remaining seconds are observed and read only when the countdown will be shown. In that
        // case 0x40 guarantees countdownText was computed.
        if ((dirtyFlags & 0x40L) != 0) {
            androidx.lifecycle.LiveData<java.lang.Integer> remainingSecondsData = null;
            if (viewModel != null) {
                remainingSecondsData = viewModel.getRemainingSeconds();
            }
            updateLiveDataRegistration(0, remainingSecondsData);
            countdownText = CountdownFormat.formatSeconds(remainingSecondsData != null ? remainingSecondsData.getValue() : null);
        }
        else {
            countdownText = null;
        }

        java.lang.String yellowButtonText = null;
        if ((dirtyFlags & 0x1fL) != 0) {
            // A hidden countdown blanks the yellow button with an empty string rather than leaving
            // old text.
            yellowButtonText = showCountdown == 0 ? "" : countdownText;
        }
        // Listeners are attached only on a full refresh. A later setViewModel does not reattach
        // them, because clicks read viewModel when they happen.
        if ((dirtyFlags & 0x10L) != 0) {
            this.redButton.setOnClickListener(redClickListener);
            this.yellowButton.setOnClickListener(yellowClickListener);
            this.greenButton.setOnClickListener(greenClickListener);
        }
        if ((dirtyFlags & 0x1fL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.yellowButton, yellowButtonText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each localFieldId must match the index passed to updateLiveDataRegistration for the same LiveData in executeBindings().
        switch (localFieldId) {
            case 0 :
                return onCountdownChanged((MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onPedestrianRequestedChanged((MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onStateChanged((MutableLiveData<com.dalderen.trafficlights.main.LightState>) object, fieldId);
        }
        return false;
    }

}
