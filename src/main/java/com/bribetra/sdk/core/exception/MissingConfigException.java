/*
 * Passes a null cause, so getCause returns null, unlike a parse failure.
 */
package com.bribetra.sdk.core.exception;

/**
 * No ad parameters were given for the network.
 */
public class MissingConfigException extends AdParamsException {

    public MissingConfigException(String network) {
        super(network, null);
    }
}
