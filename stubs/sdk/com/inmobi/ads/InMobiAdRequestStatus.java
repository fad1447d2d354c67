// Stand-in for the InMobi SDK, an ad service that is not rebuilt here.
package com.inmobi.ads;

/**
 * Why a load failed.
 */
public final class InMobiAdRequestStatus {

    /**
     * Holds only some of the real SDK's status codes.
     */
    public enum StatusCode {
        INTERNAL_ERROR,
        SERVER_ERROR,
        EARLY_REFRESH_REQUEST,
        REQUEST_PENDING,
        REQUEST_TIMED_OUT,
        NETWORK_UNREACHABLE,
        AD_ACTIVE,
        REQUEST_INVALID,
        NO_FILL
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return this.statusCode;
    }
}
