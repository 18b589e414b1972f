/*
 * Turns an optional countdown into button text: null becomes the empty string and 7 becomes "7".
 */
package com.dalderen.trafficlights.util;

public final class CountdownFormat {

    private CountdownFormat() {
    }

    /**
     * The text of a countdown button: the number of seconds, or nothing while no countdown runs.
     */
    public static String formatSeconds(Integer seconds) {
        return seconds == null ? "" : String.valueOf(seconds);
    }
}
