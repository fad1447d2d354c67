/*
 * Reports a click as a CLICK event carrying the network's name and its data object; set both
 * public fields before send, because writeFields reads them then.
 */
package com.bribetra.sdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A network's shown ad was clicked.
 */
public final class ClickRequest extends EventRequest {

    public String network;
    public JSONObject data;

    public ClickRequest() {
        super("CLICK");
    }

    @Override
    protected final void writeFields(JSONObject json) throws JSONException {
        json.put("network", this.network);
        json.put("data", this.data);
    }
}
