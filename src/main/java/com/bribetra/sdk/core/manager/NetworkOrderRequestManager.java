/*
 * Fetches the next network order for one ad type on a background thread. requestNetworkOrder
 * checks the network state through ContextHolder's activity, then starts a Request. The Request
 * posts the ad type and the registry's network infos to the server's "order" endpoint. The
 * answer's "config" goes to ConfigManager before its "order" is parsed and handed to the listener.
 * currentRequest and lastError are volatile because the request thread writes them while other
 * threads read them.
 */
package com.bribetra.sdk.core.manager;

import com.bribetra.sdk.core.ConfigManager;
import com.bribetra.sdk.exception.ad.AdException;
import com.bribetra.sdk.exception.ad.NoConnectionException;
import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.request.AdServerClient;
import com.bribetra.sdk.stats.AdStats;
import com.bribetra.sdk.util.ContextHolder;
import com.bribetra.sdk.util.Logger;

import org.json.JSONObject;

/**
 * Asks the ad server for the next network order of an ad type, one request at a time. The answer
 * also carries the config, which goes to ConfigManager.
 */
public final class NetworkOrderRequestManager {

    public interface Listener {
        void onNextNetworkOrderReceived(NetworkOrder networkOrder);
    }

    /**
     * Set this before requesting; the order is delivered on the request thread, not the main
     * thread.
     */
    public Listener listener = null;
    public volatile Request currentRequest = null;
    /**
     * The error of the last request, or null when it succeeded.
     */
    public volatile AdException lastError = null;

    private final AdType adType;
    private final ConfigManager configManager;
    private final NetworkRegistry networkRegistry;

    public NetworkOrderRequestManager(AdType adType, ConfigManager configManager, NetworkRegistry networkRegistry) {
        this.adType = adType;
        this.configManager = configManager;
        this.networkRegistry = networkRegistry;
    }

    /**
     * Does nothing while a request is in flight. Without the app key, the permissions or a
     * network, no request is made and that error becomes lastError.
     */
    public synchronized void requestNetworkOrder() {
        // A finished request no longer blocks. Because completed is set before the listener is
        // called, a new request may start while the old thread is still delivering its order.
        if (this.currentRequest != null && !this.currentRequest.isCompleted()) {
            return;
        }
        try {
            ConfigManager.checkNetworkState(ContextHolder.getActivity());
        } catch (AdException e) {
            this.lastError = e;
            return;
        }
        // currentRequest is replaced before the thread starts, so a later call to this
        // synchronized method sees the new request as in flight.
        this.currentRequest = new Request();
        new Thread(this.currentRequest, "NetworkOrderRequest").start();
    }

    public final class Request implements Runnable {

        private volatile boolean completed = false;

        public boolean isCompleted() {
            return this.completed;
        }

        @Override
        public void run() {
            NetworkOrder networkOrder = null;
            try {
                JSONObject body = new JSONObject();
                body.put("adType", NetworkOrderRequestManager.this.adType.name);
                body.put("networks", new JSONObject(NetworkOrderRequestManager.this.networkRegistry.networkInfos));
                JSONObject answer = AdServerClient.post("order", body);

                // The config is stored before the order is parsed, so a malformed "order" still
                // leaves the new config in place while the request counts as failed.
                NetworkOrderRequestManager.this.configManager.setConfig(AdStats.fromJson(answer.getJSONObject("config")));
                networkOrder = NetworkOrder.fromJson(answer.getJSONObject("order"));
                NetworkOrderRequestManager.this.lastError = null;
            } catch (Exception e) {
                // Any failure, from the post to reading either part of the answer, is logged and
                // exposed as NoConnectionException.
                Logger.error("Error caught while requesting the network order of '%s'.", NetworkOrderRequestManager.this.adType.name, e);
                NetworkOrderRequestManager.this.lastError = new NoConnectionException();
            } finally {
                // Setting completed in finally lets the next request start even after a failure.
                this.completed = true;
            }
            // Reading the listener once into a local means the null check and the call see the
            // same listener, even if another thread replaces it.
            Listener listener = NetworkOrderRequestManager.this.listener;
            // On failure networkOrder stays null and the listener hears nothing; callers learn of
            // the failure only through lastError.
            if (networkOrder != null && listener != null) {
                listener.onNextNetworkOrderReceived(networkOrder);
            }
        }
    }
}
