/*
 * One network entry of an order, built by NetworkOrder.fromJson with a link back to that order,
 * which its expiry check reads.
 */
package com.bribetra.sdk.model.mediation;

import com.bribetra.sdk.mediation.MediationConfig;
import com.bribetra.sdk.mediation.NetworkAd;

import org.json.JSONObject;

/**
 * One network of a NetworkOrder: its name and load parameters (both stored), and once the order
 * is processed, its ad and its network's config.
 */
public final class NetworkAdItem {

    private final NetworkOrder order;

    public String network;
    public JSONObject loadParameters;
    public NetworkAd ad;
    public MediationConfig networkInfo;

    NetworkAdItem(NetworkOrder order) {
        this.order = order;
    }

    /**
     * True outside the validity window of the item's order.
     */
    public final boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // ttl is in seconds and is scaled to ms here. With timestamp 1000 and ttl 30, the item is
        // valid from 1000 through 31000 ms inclusive, and a clock reading before the timestamp
        // also counts as expired.
        return currentTime < this.order.timestamp || currentTime > this.order.timestamp + this.order.ttl * 1000L;
    }
}
