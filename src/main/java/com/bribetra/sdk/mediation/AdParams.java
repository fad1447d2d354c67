/*
 * Holds the load parameters shared by every network's ad; subclasses read their own fields and
 * name their network.
 */
package com.bribetra.sdk.mediation;

import org.json.JSONObject;

/**
 * The load parameters of one network's ad; "td" set true keeps its impressions and clicks from
 * being reported.
 */
public abstract class AdParams {

    public final boolean trackingDisabled;

    public AdParams(JSONObject jsonConfig) {
        // A missing or unreadable "td" gives false, which leaves tracking on.
        this.trackingDisabled = jsonConfig.optBoolean("td", false);
    }

    protected abstract String getNetworkName();
}
