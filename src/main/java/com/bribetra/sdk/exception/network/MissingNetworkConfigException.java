/*
 * The message reads "Network 'RTB': no configuration" for network RTB, with the given cause kept.
 */
package com.bribetra.sdk.exception.network;

public class MissingNetworkConfigException extends NetworkException {

    public MissingNetworkConfigException(String network, Exception cause) {
        super(network, "no configuration", cause);
    }
}
