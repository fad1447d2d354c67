/*
 * Wraps a ManifestException and copies its message after "skipped, ", so the text reads "Network
 * 'RTB': skipped, " followed by what the manifest lacks.
 */
package com.bribetra.sdk.exception.network;

import com.bribetra.sdk.core.exception.ManifestException;

/**
 * The network can't run in this app (its manifest entries are missing) and is left out.
 */
public class NetworkSkippedException extends NetworkException {

    public NetworkSkippedException(String network, ManifestException cause) {
        super(network, "skipped, " + cause.getMessage(), cause);
    }
}
