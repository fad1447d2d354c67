/*
 * Entry point for the Facebook network: initialize parses the network config and registers a
 * mediation name with the Facebook SDK's AdSettings, and createAdapter hands out interstitial
 * adapters already bound to an activity. isInitialized reports only whether a config was stored.
 */
package com.bribetra.sdk.mediation.facebook;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.core.exception.ConfigException;
import com.bribetra.sdk.mediation.MediationConfig;
import com.bribetra.sdk.mediation.MediationService;
import com.bribetra.sdk.mediation.interstitial.MediationAdapter;
import com.facebook.ads.AdSettings;

import org.json.JSONObject;

public final class FacebookMediationService implements MediationService {

    private FacebookConfig config = null;

    public FacebookMediationService() {
        // Fails early if the Facebook SDK is missing from the classpath
        AdSettings.class.getSimpleName();
    }

    @Override
    public final String getName() {
        return "Facebook";
    }

    @Override
    public final void initialize(
            final Activity activity, final JSONObject config
    ) throws ConfigException {
        // If FacebookConfig throws, config stays null and AdSettings is not touched, so
        // isInitialized still returns false.
        this.config = new FacebookConfig(config);
        AdSettings.setMediationService("ExampleMediation");
    }

    @Override
    public final boolean isInitialized() {
        return this.config != null;
    }

    @Override
    public final MediationConfig getConfig() {
        return this.config;
    }

    @Override
    public final String getVersion(final Context context) {
        // Returns a fixed string rather than asking the SDK; the context is not used.
        return "4.10.0";
    }

    @Override
    public final MediationAdapter createAdapter(final Activity activity) {
        FacebookInterstitialAdapter adapter = new FacebookInterstitialAdapter(this);
        adapter.setActivity(activity);
        return adapter;
    }
}
