/*
 * Reports a FILL_RATE event with the value of its action; action must be set before send, since
 * writeFields reads its value.
 */
package com.bribetra.sdk.request;

import com.bribetra.sdk.model.config.AdAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No network of the order filled.
 */
public final class FillRateRequest extends EventRequest {

    public AdAction action;

    public FillRateRequest() {
        super("FILL_RATE");
    }

    @Override
    protected final void writeFields(JSONObject json) throws JSONException {
        json.put("action", this.action.value);
    }
}
