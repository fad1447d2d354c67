/*
 * Parses the per-ad JSON for the Facebook network: the base AdParams constructor reads its shared
 * part first, then the placement id is read from key "p", and any read failure is rethrown as an
 * AdParamsException.
 */
package com.bribetra.sdk.mediation.facebook;

import com.bribetra.sdk.core.exception.AdParamsException;
import com.bribetra.sdk.mediation.AdParams;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookAdParams extends AdParams {

    public String placementId;

    public FacebookAdParams(final JSONObject jsonConfig) throws AdParamsException {
        super(jsonConfig);
        try {
            placementId = jsonConfig.getString("p");
        } catch (JSONException e) {
            throw new AdParamsException(this.getNetworkName(), e);
        }
    }

    @Override
    protected final String getNetworkName() {
        return "Facebook";
    }
}
