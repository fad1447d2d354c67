/*
 * Parses the per-ad JSON for InMobi: after the base AdParams constructor runs, the numeric
 * placement id is read as a long from key "pi", and any read failure is rethrown as an
 * AdParamsException.
 */
package com.bribetra.sdk.mediation.inmobi;

import com.bribetra.sdk.core.exception.AdParamsException;
import com.bribetra.sdk.mediation.AdParams;

import org.json.JSONException;
import org.json.JSONObject;

public final class InMobiAdParams extends AdParams {

    public long placementId;

    public InMobiAdParams(final JSONObject jsonConfig) throws AdParamsException {
        super(jsonConfig);
        try {
            this.placementId = jsonConfig.getLong("pi");
        } catch (JSONException e) {
            throw new AdParamsException(this.getNetworkName(), e);
        }
    }

    @Override
    protected final String getNetworkName() {
        return "InMobi";
    }
}
