/*
 * Maps the config's action strings to constants. fromValue compares exactly, so only "is_ready"
 * and "show" match, while "SHOW" or null give null.
 */
package com.bribetra.sdk.model.config;

/**
 * The app's action that an event report stems from, written as its value in the config's lists.
 */
public enum AdAction {

    IS_READY("is_ready"),
    SHOW("show");

    public final String value;

    AdAction(String value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static AdAction fromValue(String value) {
        for (AdAction action : AdAction.values()) {
            if (action.value.equals(value)) {
                return action;
            }
        }
        return null;
    }
}
