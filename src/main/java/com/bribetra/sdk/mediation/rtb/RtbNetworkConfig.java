/*
 * The config entry for RTB adds nothing to MediationConfig, so only its load timeout "to" is read,
 * and it names itself "RTB".
 */
package com.bribetra.sdk.mediation.rtb;

import com.bribetra.sdk.core.exception.ConfigException;
import com.bribetra.sdk.mediation.MediationConfig;

import org.json.JSONObject;

/**
 * The config's "RTB" entry.
 */
public final class RtbNetworkConfig extends MediationConfig {

    public RtbNetworkConfig(JSONObject jsonConfig) throws ConfigException {
        super(jsonConfig);
    }

    @Override
    protected final String getNetworkName() {
        return "RTB";
    }
}
