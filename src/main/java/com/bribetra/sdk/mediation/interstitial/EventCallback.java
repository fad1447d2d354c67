/*
 * Set on an adapter by InterstitialNetworkAd, which forwards each call to its
 * InterstitialAdListener.
 */
package com.bribetra.sdk.mediation.interstitial;

/**
 * What an adapter tells of its shown ad.
 */
public interface EventCallback {

    void onClicked(MediationAdapter adapter);

    void onDismissed(MediationAdapter adapter);

    void onDisplayed();
}
