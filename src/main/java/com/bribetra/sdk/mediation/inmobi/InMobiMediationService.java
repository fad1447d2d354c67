/*
 * Entry point for the InMobi network: initialize parses the config and starts the InMobi SDK with
 * its app key, and createAdapter returns interstitial adapters already bound to an activity.
 * isInitialized is true once a config has been parsed.
 */
package com.bribetra.sdk.mediation.inmobi;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.core.exception.ConfigException;
import com.bribetra.sdk.mediation.MediationConfig;
import com.bribetra.sdk.mediation.MediationService;
import com.bribetra.sdk.mediation.interstitial.MediationAdapter;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

public final class InMobiMediationService implements MediationService {

    private InMobiConfig config = null;

    public InMobiMediationService() {
        // Fails early if the InMobi SDK is missing from the classpath
        InMobiSdk.class.getSimpleName();
    }

    @Override
    public final String getName() {
        return "InMobi";
    }

    @Override
    public final void initialize(
            final Activity activity, final JSONObject config
    ) throws ConfigException {
        // Parsing comes first, so a bad config throws before InMobiSdk.init is called and config
        // stays null; init then receives the activity and the parsed appKey.
        this.config = new InMobiConfig(config);
        InMobiSdk.init(activity, this.config.appKey);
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
        // The version is asked from the InMobi SDK at call time, and the context is not used.
        return InMobiSdk.getVersion();
    }

    @Override
    public final MediationAdapter createAdapter(final Activity activity) {
        InMobiInterstitialAdapter adapter = new InMobiInterstitialAdapter(this);
        adapter.setActivity(activity);
        return adapter;
    }
}
