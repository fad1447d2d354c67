/*
 * Thrown by MediationAdapter.updateManifest; NetworkAd turns it into NetworkSkippedException.
 */
package com.bribetra.sdk.core.exception;

public class ManifestException extends Exception {

    public ManifestException(String message) {
        super(message);
    }
}
