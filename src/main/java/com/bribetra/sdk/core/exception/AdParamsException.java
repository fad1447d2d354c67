/*
 * Reports a network's unreadable ad load parameters, keeping the JSON error as the cause.
 */
package com.bribetra.sdk.core.exception;

import org.json.JSONException;

public class AdParamsException extends Exception {

    public AdParamsException(String network, JSONException cause) {
        super("Invalid ad parameters of network '" + network + "'", cause);
    }
}
