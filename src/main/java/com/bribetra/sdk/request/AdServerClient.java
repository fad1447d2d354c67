/*
 * Sends SDK data to the ad server as HTTP POSTs of JSON and returns the server's JSON answer. post
 * makes one blocking round trip and adds the app key read from the manifest. sendEvent queues a
 * post to the "event" path on one shared background thread. Reports therefore reach the server in
 * the order they were queued, and a slow or failing one holds back the ones behind it.
 */
package com.bribetra.sdk.request;

import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.util.AppKeyHelper;
import com.bribetra.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts JSON, with the app key, to the ad server named by the app's manifest and reads its JSON
 * answer.
 */
public final class AdServerClient {

    /**
     * Events leave one after another, off the main thread.
     */
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor();

    private AdServerClient() {
    }

    /**
     * Blocks until the server answers; call it off the main thread.
     */
    public static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        // Writes into the caller's object, so the key goes out with the body. With org.json a null
        // value removes the key, so with no app key in the manifest the field is simply absent.
        body.put("appKey", AppKeyHelper.getAppKey());
        HttpURLConnection connection = (HttpURLConnection) new URL(AppKeyHelper.getServerUrl() + "/" + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Closing the stream finishes the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success; any other code, including other 2xx codes, becomes an
            // IOException naming the path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Ad server answered " + connection.getResponseCode() + " to " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends an event report in the background; a failure is logged, never thrown.
     */
    public static void sendEvent(final String event, final AdType adType, final JSONObject fields) {
        // fields is changed and posted on the executor thread, so a caller should not touch it
        // after handing it over.
        AdServerClient.EVENTS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fields.put("event", event);
                    // A null ad type makes put drop the key, so the report then has no adType
                    // field at all.
                    fields.put("adType", adType == null ? null : adType.name);
                    AdServerClient.post("event", fields);
                } catch (Exception e) {
                    Logger.error("Error caught while sending event '%s'.", event, e);
                }
            }
        });
    }
}
