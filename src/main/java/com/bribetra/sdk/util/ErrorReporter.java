/*
 * Packs where an error happened, the network involved and the error's text into an ERROR event,
 * then queues it through AdServerClient.sendEvent. The short form passes a null network, which
 * leaves that key out.
 */
package com.bribetra.sdk.util;

import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.request.AdServerClient;

import org.json.JSONObject;

/**
 * Sends the SDK's errors to the ad server as ERROR events. It never throws.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String where, AdType adType, Throwable t) {
        ErrorReporter.report(where, null, adType, t);
    }

    /**
     * @param network the network involved, or null.
     */
    public static void report(String where, String network, AdType adType, Throwable t) {
        try {
            JSONObject fields = new JSONObject();
            fields.put("where", where);
            fields.put("network", network);
            // String.valueOf gives the throwable's class name and message, or "null" for a null
            // throwable, so this field is always a string.
            fields.put("error", String.valueOf(t));
            AdServerClient.sendEvent("ERROR", adType, fields);
        } catch (Throwable e) {
            Logger.error("Error caught while reporting an error from '%s'.", where, e);
        }
    }
}
