/*
 * Reports a LOADING_STATUS event made of the action's value, the network order as its own JSON,
 * and one entry per network holding the label of that network's state. All three public fields
 * must be set before send.
 */
package com.bribetra.sdk.request;

import com.bribetra.sdk.model.config.AdAction;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.network.cache.loader.NetworkOrderLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the order's loading stands: each network's state.
 */
public final class LoadingStatusRequest extends EventRequest {

    public AdAction action;
    public NetworkOrder networkOrder;
    /**
     * Network name to NetworkOrderLoader.NetworkState.
     */
    public Map<String, NetworkOrderLoader.NetworkState> networkStates;

    public LoadingStatusRequest() {
        super("LOADING_STATUS");
    }

    @Override
    protected final void writeFields(JSONObject json) throws JSONException {
        json.put("action", this.action.value);
        json.put("order", this.networkOrder.toJson());
        JSONObject states = new JSONObject();
        // Each entry becomes name to label, so a map of two networks yields an object with two
        // string fields and an empty map yields {}.
        for (Map.Entry<String, NetworkOrderLoader.NetworkState> entry : this.networkStates.entrySet()) {
            states.put(entry.getKey(), entry.getValue().getStatus().label);
        }
        json.put("networkStates", states);
    }
}
