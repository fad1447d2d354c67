/*
 * Checked; NetworkObject's constructor declares it, so subclass parsers may throw it for a
 * network's unreadable JSON.
 */
package com.bribetra.sdk.exception.parsing;

import org.json.JSONException;

public class NetworkParseException extends Exception {

    public NetworkParseException(String network, JSONException cause) {
        super("Invalid object of network '" + network + "'", cause);
    }
}
