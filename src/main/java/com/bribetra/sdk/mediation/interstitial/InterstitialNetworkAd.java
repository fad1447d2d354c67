/*
 * The interstitial form of NetworkAd, which MediationNetwork.createAd always builds.
 * setInterstitialListener merges the adapter's event and load callbacks into one
 * InterstitialAdListener, passing this wrapper rather than the adapter on clicks and hides.
 */
package com.bribetra.sdk.mediation.interstitial;

import android.app.Activity;

import com.bribetra.sdk.mediation.LoadCallback;
import com.bribetra.sdk.mediation.MediationError;
import com.bribetra.sdk.mediation.MediationNetwork;
import com.bribetra.sdk.mediation.NetworkAd;

public final class InterstitialNetworkAd extends NetworkAd {

    public InterstitialNetworkAd(MediationNetwork network, MediationAdapter adapter) {
        super(network, adapter);
    }

    public final void setActivity(Activity activity) {
        this.adapter.setActivity(activity);
    }

    /**
     * From then on the adapter's events, and its failures, go to the listener.
     */
    public final void setInterstitialListener(final InterstitialAdListener listener) {
        // The adapter argument of onClicked and onDismissed is ignored; the listener always
        // receives this InterstitialNetworkAd.
        this.adapter.setEventCallback(new EventCallback() {
            @Override
            public void onClicked(MediationAdapter adapter) {
                listener.onAdClicked(InterstitialNetworkAd.this);
            }

            @Override
            public void onDismissed(MediationAdapter adapter) {
                listener.onAdHidden(InterstitialNetworkAd.this);
            }

            @Override
            public void onDisplayed() {
                listener.onAdDisplayed();
            }
        });
        // onLoaded is left empty. This uses the adapter's setLoadCallback, the same method
        // NetworkAd.setListener(LoadCallback) calls.
        this.adapter.setLoadCallback(new LoadCallback() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onFailed(MediationError error) {
                listener.onAdError(error);
            }
        });
    }
}
