/*
 * Receives new load parameters that a network gives for an ad already created.
 */
package com.bribetra.sdk.mediation;

import org.json.JSONObject;

public interface NetworkAdListener {

    /**
     * The network gave new load parameters for its ad.
     */
    void onLoadParametersUpdated(NetworkAd ad, JSONObject loadParameters);
}
