/*
 * Turns a view click into a callback call that carries a fixed button index, so one callback can
 * serve several buttons.
 */
package com.dalderen.trafficlights.ui.adapter;

import android.view.View;

/**
 * A click listener that tells its callback which of the binding's buttons was clicked.
 */
public final class ItemClickListener implements View.OnClickListener {

    private final ClickCallback callback;
    /**
     * Fixed at construction and passed on unchanged with the clicked view on every click.
     */
    private final int buttonIndex;

    public ItemClickListener(ClickCallback callback, int buttonIndex) {
        this.callback = callback;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(buttonIndex, view);
    }

    public interface ClickCallback {
        void onItemClick(int buttonIndex, View view);
    }
}
