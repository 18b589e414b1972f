package com.dalderen.trafficlights.util;

public final class PhoneFormatKt {

    private PhoneFormatKt() {
    }

    /**
     * The text of a countdown button: the number of seconds, or nothing while no countdown runs.
     */
    public static String formatPhoneNumber(Integer number) {
        return number == null ? "" : String.valueOf(number);
    }
}
