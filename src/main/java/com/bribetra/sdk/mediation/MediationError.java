/*
 * Bundles an adapter's failure. The network is taken from the adapter's getMediationService when
 * the error is built, the category chooses the app-facing label, and errorCode keeps the network's
 * own text.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.mediation.interstitial.MediationAdapter;

/**
 * A failure that an adapter reports: its category, the failing network and the network's own text.
 */
public final class MediationError {

    public enum Type {
        NETWORK("NETWORK_ERROR"),
        NO_MORE_INVENTORY("NO_MORE_INVENTORY"),
        INTEGRATION("INTEGRATION_ERROR"),
        UNKNOWN("UNKNOWN_ERROR");

        public final String label;

        /**
         * The label is the code the app sees; for example, UNKNOWN becomes "UNKNOWN_ERROR", which
         * MediationErrorException passes on.
         */
        Type(String label) {
            this.label = label;
        }
    }

    public final Type category;
    public final MediationService network;
    private final String errorCode;

    public MediationError(MediationAdapter adapter, Type category, String errorCode) {
        this.network = adapter.getMediationService();
        this.category = category;
        this.errorCode = errorCode;
    }

    public final String getErrorCode() {
        return this.errorCode;
    }
}
