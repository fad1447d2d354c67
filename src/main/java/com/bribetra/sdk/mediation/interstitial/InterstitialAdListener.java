/*
 * Receives what InterstitialNetworkAd forwards from its adapter: clicks and hides carry the ad, a
 * display carries nothing, and an error carries the adapter's MediationError.
 */
package com.bribetra.sdk.mediation.interstitial;

import com.bribetra.sdk.mediation.MediationError;

/**
 * What a shown interstitial tells the mediation manager.
 */
public interface InterstitialAdListener {

    void onAdClicked(InterstitialNetworkAd mediationAd);

    void onAdError(MediationError mediationError);

    void onAdHidden(InterstitialNetworkAd mediationAd);

    void onAdDisplayed();
}
