/*
 * Binding for the settings layout that has no variables or expressions. It finds the root, toolbar
 * and settings container through mapBindings, and its rebind cycle only clears a single dirty
 * flag.
 */
package com.dalderen.trafficlights.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dalderen.trafficlights.R;

public class SettingsBinding extends SettingsBindingBase {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    private final ConstraintLayout rootLayout;

    private long dirtyFlags = -1;

    static {
        // The toolbar goes to slot 1 and the container to slot 2, matching the casts passed to the
        // base constructor.
        viewIdMap.put(R.id.toolbar_settings, 1);
        viewIdMap.put(R.id.settings_container, 2);
    }

    public SettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 slots: root layout, toolbar and settings container.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }

    private SettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, so onFieldChange() has no cases and always
        // returns false.
        super(bindingComponent, root, 0, (FrameLayout) bindings[2], (View) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to locate the root layout.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 1 is enough here because executeBindings() only tests the flags against zero.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    /**
     * There is nothing to bind, so a pass only clears the pending flag.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
