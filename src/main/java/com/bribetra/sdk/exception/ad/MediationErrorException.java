/*
 * Turns a MediationError into an app-facing code: category NETWORK gives "NETWORK_ERROR", and the
 * network and its own code are dropped.
 */
package com.bribetra.sdk.exception.ad;

import com.bribetra.sdk.mediation.MediationError;

/**
 * A network's failure after its ad was shown; the code is the label of the error's category.
 */
public class MediationErrorException extends AdException {

    public MediationErrorException(MediationError mediationError) {
        super(mediationError.category.label);
    }
}
