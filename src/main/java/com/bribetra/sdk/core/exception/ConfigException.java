/*
 * Reports a network's unreadable config entry with the JSON error as cause; anything that catches
 * ConfigParseException catches it too.
 */
package com.bribetra.sdk.core.exception;

import com.bribetra.sdk.exception.parsing.ConfigParseException;

import org.json.JSONException;

public class ConfigException extends ConfigParseException {

    public ConfigException(String network, JSONException cause) {
        super("Invalid configuration of network '" + network + "'", cause);
    }
}
