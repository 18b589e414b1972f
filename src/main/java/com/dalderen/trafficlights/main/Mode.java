/*
 * Names the three operating modes that TrafficLightViewModel.setMode switches between.
 */
package com.dalderen.trafficlights.main;

public enum Mode {
    NORMAL,
    FLASHING_RED,
    FLASHING_YELLOW
}
