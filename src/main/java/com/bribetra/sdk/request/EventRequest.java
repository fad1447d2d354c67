/*
 * Base of the event reports. A subclass fixes the event name in its constructor and fills in
 * writeFields. send writes those fields into a fresh JSON object and hands it, with the name and
 * the ad type, to AdServerClient.sendEvent.
 */
package com.bribetra.sdk.request;

import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event report to the ad server: its name, the ad type, and the fields that the subclass
 * writes.
 */
public abstract class EventRequest {

    private final String event;
    private AdType adType = null;

    protected EventRequest(String event) {
        this.event = event;
    }

    /**
     * Takes effect only for later calls to send, because send reads the ad type when it queues the
     * post.
     */
    public final void setAdType(AdType adType) {
        this.adType = adType;
    }

    protected abstract void writeFields(JSONObject json) throws JSONException;

    /**
     * Posts the event off the main thread; a failure is logged, never thrown.
     */
    public final void send() {
        // A new object on every call, so send can be repeated and each post gets its own fields.
        JSONObject fields = new JSONObject();
        try {
            this.writeFields(fields);
            AdServerClient.sendEvent(this.event, this.adType, fields);
        } catch (JSONException e) {
            Logger.error("Error caught while writing event '%s'.", this.event, e);
        }
    }
}
