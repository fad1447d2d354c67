/*
 * Maps display format strings to constants. Only "interstitial" exists, and fromValue returns null
 * for any other string or for null, matching exactly and case-sensitively.
 */
package com.bribetra.sdk.model;

/**
 * The ad types that an RTB bid can be shown as.
 */
public enum DisplayFormat {

    INTERSTITIAL("interstitial");

    public final String value;

    DisplayFormat(String value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static DisplayFormat fromValue(String value) {
        for (DisplayFormat format : DisplayFormat.values()) {
            if (format.value.equals(value)) {
                return format;
            }
        }
        return null;
    }
}
