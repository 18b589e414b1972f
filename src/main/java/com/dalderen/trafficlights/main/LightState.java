/*
 * Defines the car light's four phases in cycle order, each with its length in seconds and a
 * pedestrian colour; next walks the declaration order and wraps around.
 */
package com.dalderen.trafficlights.main;

import android.graphics.Color;

/**
 * The phases of the car light in their order, each with its duration in seconds and the colour
 * that the pedestrian light shows for it.
 */
public enum LightState {
    RED(10, Color.RED),
    YELLOW_TO_GREEN(3, Color.YELLOW),
    GREEN(10, Color.GREEN),
    YELLOW_TO_RED(3, Color.YELLOW);

    private final int duration;
    private final int pedestrianColor;

    LightState(int duration, int pedestrianColor) {
        this.duration = duration;
        this.pedestrianColor = pedestrianColor;
    }

    public int getDuration() {
        return duration;
    }

    public int getPedestrianColor() {
        return pedestrianColor;
    }

    /**
     * The phase that follows this one; YELLOW_TO_RED is followed by RED again.
     */
    public LightState next() {
        // YELLOW_TO_RED has ordinal 3, and (3 + 1) % 4 = 0 gives RED; reordering the constants
        // changes the cycle.
        return values()[(ordinal() + 1) % values().length];
    }
}
