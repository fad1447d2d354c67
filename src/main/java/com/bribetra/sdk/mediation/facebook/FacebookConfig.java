/*
 * Facebook network configuration with no fields of its own; all parsing is left to the
 * MediationConfig constructor, and this class supplies only the network name.
 */
package com.bribetra.sdk.mediation.facebook;

import com.bribetra.sdk.core.exception.ConfigException;
import com.bribetra.sdk.mediation.MediationConfig;

import org.json.JSONObject;

public final class FacebookConfig extends MediationConfig {

    public FacebookConfig(final JSONObject jsonConfig) throws ConfigException {
        super(jsonConfig);
    }

    @Override
    protected final String getNetworkName() {
        return "Facebook";
    }
}
