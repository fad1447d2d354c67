/*
 * Wraps a network's MediationAdapter so the core drives one ad through final calls. initialize
 * checks the manifest, setLoadParameters hands the JSON to the adapter's loadConfig, and loadAd,
 * show and destroy forward to the adapter. Manifest failures surface as NetworkSkippedException
 * and unreadable parameters as AdParamsException.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.core.exception.AdParamsException;
import com.bribetra.sdk.core.exception.ManifestException;
import com.bribetra.sdk.exception.network.NetworkSkippedException;
import com.bribetra.sdk.mediation.interstitial.MediationAdapter;

import org.json.JSONObject;

/**
 * One ad of a network, as the core loads and shows it through the network's adapter.
 */
public abstract class NetworkAd {

    private final MediationNetwork network;
    protected final MediationAdapter adapter;
    private NetworkAdListener listener = null;

    protected NetworkAd(MediationNetwork network, MediationAdapter adapter) {
        this.network = network;
        this.adapter = adapter;
    }

    public final MediationNetwork getNetwork() {
        return this.network;
    }

    /**
     * @throws NetworkSkippedException when the app's manifest lacks what the network needs.
     */
    public final void initialize() throws NetworkSkippedException {
        try {
            this.adapter.updateManifest();
        } catch (ManifestException e) {
            // The network name comes from its service, so this call also builds the service if it
            // doesn't exist yet.
            throw new NetworkSkippedException(this.network.getName(), e);
        }
    }

    public final void setLoadParameters(JSONObject loadParameters) throws AdParamsException {
        this.adapter.loadConfig(loadParameters);
    }

    public final void setListener(NetworkAdListener listener) {
        this.listener = listener;
    }

    /**
     * Goes straight to the adapter's setLoadCallback.
     * InterstitialNetworkAd.setInterstitialListener calls the same adapter method, so the adapter
     * receives whichever callback is set last.
     */
    public final void setListener(LoadCallback callback) {
        this.adapter.setLoadCallback(callback);
    }

    public final void loadAd() {
        this.adapter.load();
    }

    public final void show() {
        this.adapter.show();
    }

    public final void destroy() {
        this.adapter.destroy();
    }

    public final boolean isTrackingDisabled() {
        // A null AdParams counts as tracking enabled, so the method returns false.
        AdParams adParams = this.adapter.getAdParams();
        return adParams != null && adParams.trackingDisabled;
    }
}
