/*
 * Callbacks the SDK makes to the app through InterstitialEventDispatcher; ExampleActivity logs
 * each one as a line.
 */
package com.bribetra.sdk;

/**
 * Implemented by the app to hear of its interstitial; every call comes on the main thread.
 */
public interface BribeTraInterstitialEventListener {

    void onAdCached();

    void onAdShown();

    void onAdClicked();

    void onAdHidden();

    /**
     * @param error the code of the failure, as AdException.error gives it.
     */
    void onError(String error);
}
