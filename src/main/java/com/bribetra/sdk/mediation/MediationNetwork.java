/*
 * Every public method delegates to one lazily made service, and createAd pairs a fresh adapter
 * from that service with this network in an InterstitialNetworkAd.
 */
package com.bribetra.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.core.exception.ConfigException;
import com.bribetra.sdk.mediation.interstitial.InterstitialNetworkAd;

import org.json.JSONObject;

/**
 * A bundled network as the core sees it. Its service is created on first use, so a network whose
 * SDK classes are absent throws NoClassDefFoundError from that first call.
 */
public abstract class MediationNetwork {

    private MediationService service = null;

    protected abstract MediationService createService();

    /**
     * Synchronized, so the first calls from two threads build a single service. If createService
     * throws, service stays null and the next call tries again.
     */
    private synchronized MediationService getService() {
        if (this.service == null) {
            this.service = this.createService();
        }
        return this.service;
    }

    public final String getName() {
        return this.getService().getName();
    }

    /**
     * The version of the network's SDK.
     */
    public final String getInfo(Context context) {
        return this.getService().getVersion(context);
    }

    public final boolean isInitialized() {
        return this.getService().isInitialized();
    }

    public final void initialize(Activity activity, JSONObject config) throws ConfigException {
        this.getService().initialize(activity, config);
    }

    public final MediationConfig getNetworkInfo() {
        return this.getService().getConfig();
    }

    public final NetworkAd createAd(Activity activity) {
        // Each call asks the service for a new adapter, so no two ads share one, and the result is
        // always an InterstitialNetworkAd.
        return new InterstitialNetworkAd(this, this.getService().createAdapter(activity));
    }
}
