/*
 * Base of each network's config entry; subclasses parse the rest of the entry and name their
 * network.
 */
package com.bribetra.sdk.mediation;

import com.bribetra.sdk.core.exception.ConfigException;

import org.json.JSONObject;

/**
 * A network's entry in the config: the time its ads may take to load ("to", in ms).
 */
public abstract class MediationConfig {

    private static final long DEFAULT_TIMEOUT_MILLIS = 10000L;

    private final long timeoutMillis;

    public MediationConfig(JSONObject jsonConfig) throws ConfigException {
        // A missing or non-numeric "to" falls back to DEFAULT_TIMEOUT_MILLIS, which is 10 000 ms.
        this.timeoutMillis = jsonConfig.optLong("to", DEFAULT_TIMEOUT_MILLIS);
    }

    protected abstract String getNetworkName();

    public final long getTimeoutMillis() {
        return this.timeoutMillis;
    }
}
