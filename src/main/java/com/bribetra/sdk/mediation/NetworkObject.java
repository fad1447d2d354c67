/*
 * Base for objects parsed from a network's answer; the constructor reads nothing itself but
 * declares NetworkParseException for subclass parsers.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.exception.parsing.NetworkParseException;

import org.json.JSONObject;

/**
 * An object that a network's answer holds, read from its JSON by the subclass.
 */
public abstract class NetworkObject {

    public NetworkObject(JSONObject json) throws NetworkParseException {
    }

    protected abstract String getNetworkName();
}
