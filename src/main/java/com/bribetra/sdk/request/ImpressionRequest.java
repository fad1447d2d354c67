/*
 * Reports an IMPRESSION event with the network, its data and whether the impression was confirmed;
 * confirmed is false unless set, and a null network or data leaves that key out.
 */
package com.bribetra.sdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A network's ad was shown.
 */
public final class ImpressionRequest extends EventRequest {

    public String network;
    public JSONObject data;
    public boolean confirmed;

    public ImpressionRequest() {
        super("IMPRESSION");
    }

    @Override
    protected final void writeFields(JSONObject json) throws JSONException {
        json.put("network", this.network);
        json.put("data", this.data);
        json.put("confirmed", this.confirmed);
    }
}
