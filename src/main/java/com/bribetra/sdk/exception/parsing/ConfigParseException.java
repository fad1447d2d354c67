/*
 * Checked base of config parse failures; ConfigException extends it for a single network.
 */
package com.bribetra.sdk.exception.parsing;

public class ConfigParseException extends Exception {

    public ConfigParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
