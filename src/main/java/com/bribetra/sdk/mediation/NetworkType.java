/*
 * Lists the bundled networks. Each constant holds one MediationNetwork, whose createService makes
 * that network's service on first use.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.mediation.facebook.FacebookMediationService;
import com.bribetra.sdk.mediation.inmobi.InMobiMediationService;

/**
 * The networks bundled with the SDK.
 */
public enum NetworkType {

    FACEBOOK(new MediationNetwork() {
        @Override
        protected MediationService createService() {
            return new FacebookMediationService();
        }
    }),
    INMOBI(new MediationNetwork() {
        @Override
        protected MediationService createService() {
            return new InMobiMediationService();
        }
    });

    /**
     * One instance per constant for the whole process, so every user of a constant shares the
     * lazily built service.
     */
    public final MediationNetwork network;

    NetworkType(MediationNetwork network) {
        this.network = network;
    }
}
