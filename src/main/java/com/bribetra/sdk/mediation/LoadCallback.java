/*
 * InterstitialNetworkAd installs one of these that forwards onFailed and ignores onLoaded.
 */
package com.bribetra.sdk.mediation;

/**
 * What an adapter tells of its load, and of a failure after it.
 */
public interface LoadCallback {

    void onLoaded();

    void onFailed(MediationError error);
}
