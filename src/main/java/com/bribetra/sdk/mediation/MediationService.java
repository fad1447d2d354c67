/*
 * Entry point of one network, created lazily by MediationNetwork, which forwards every call to it.
 * initialize takes the network's JSON config and may reject it with ConfigException, and
 * createAdapter is called once for each ad.
 */
package com.bribetra.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.core.exception.ConfigException;
import com.bribetra.sdk.mediation.interstitial.MediationAdapter;

import org.json.JSONObject;

/**
 * A mediation network's entry point: initialised once with its config, it makes the adapters
 * that load and show its ads.
 */
public interface MediationService {

    String getName();

    void initialize(Activity activity, JSONObject config) throws ConfigException;

    boolean isInitialized();

    MediationConfig getConfig();

    String getVersion(Context context);

    MediationAdapter createAdapter(Activity activity);
}
