package com.bribetra.sdk.core;

import com.bribetra.sdk.model.mediation.AdType;

/**
 * Holds the ad type of a mediation manager, shared with its event reporter.
 */
public final class AdTypeHolder {

    /**
     * Mutable and shared by reference: every reporter built with this holder sees a change.
     */
    public AdType adType = null;

    public AdTypeHolder(AdType adType) {
        this.adType = adType;
    }
}
