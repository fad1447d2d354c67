/*
 * An unchecked failure tied to one network, whose message is prefixed as in "Network 'RTB': ".
 * report sends its class's simple name and the network name to ErrorReporter along with the
 * exception.
 */
package com.bribetra.sdk.exception.network;

import com.bribetra.sdk.util.ErrorReporter;

/**
 * A failure of one mediation network, named by network.
 */
public class NetworkException extends RuntimeException {

    public final String network;

    public NetworkException(String network, String message, Throwable cause) {
        super("Network '" + network + "': " + message, cause);
        this.network = network;
    }

    public final void report() {
        ErrorReporter.report(this.getClass().getSimpleName(), this.network, null, this);
    }
}
