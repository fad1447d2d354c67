/*
 * Network-level InMobi configuration: after MediationConfig parses the shared part, the app key is
 * read from key "k", and a missing key becomes a ConfigException carrying the network name.
 */
package com.bribetra.sdk.mediation.inmobi;

import com.bribetra.sdk.core.exception.ConfigException;
import com.bribetra.sdk.mediation.MediationConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class InMobiConfig extends MediationConfig {

    public String appKey;

    public InMobiConfig(final JSONObject jsonConfig) throws ConfigException {
        super(jsonConfig);
        try {
            this.appKey = jsonConfig.getString("k");
        } catch (JSONException e) {
            throw new ConfigException(this.getNetworkName(), e);
        }
    }

    @Override
    protected final String getNetworkName() {
        return "InMobi";
    }
}
