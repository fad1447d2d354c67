/*
 * Tests ConfigStore, which keeps an interstitial NetworkOrder in the file AIC_no-interstitial.aic,
 * and how InterstitialMediationManager uses that stored order. A saved order is read back field by
 * field through a new store instance, and saving null deletes the file. An unreadable file is
 * removed when it is loaded. With a config already set, a stored order still inside its 60-second
 * ttl is used without asking the server, while an older one is replaced by the server's order.
 */
package com.bribetra.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bribetra.sdk.SdkHarness;
import com.bribetra.sdk.core.ConfigManager;
import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.stats.AdStats;
import com.bribetra.sdk.util.FileStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ConfigStoreTest extends SdkHarness {

    /**
     * One InMobi item with a ttl of 60 and the given timestamp, so a test can place the order
     * inside or outside its lifetime.
     */
    private NetworkOrder order(long timestamp) throws Exception {
        return NetworkOrder.fromJson(new JSONObject()
                .put("at", "interstitial").put("t", timestamp).put("ttl", 60)
                .put("i", new JSONArray().put(new JSONObject().put("n", "InMobi").put("lp", new JSONObject().put("pi", 7)))));
    }

    @Test
    public void orderIsSavedLoadedAndDeleted() throws Exception {
        ConfigStore store = new ConfigStore(AdType.INTERSTITIAL);
        store.save(this.order(1234L));

        // A second store instance must read from the file, so the check does not rest on anything
        // held in memory.
        NetworkOrder loaded = new ConfigStore(AdType.INTERSTITIAL).load();
        assertEquals(AdType.INTERSTITIAL, loaded.adType);
        assertEquals(1234L, loaded.timestamp);
        assertEquals(60L, loaded.ttl);
        assertEquals("InMobi", loaded.adItems.get(0).network);
        assertEquals(7, loaded.adItems.get(0).loadParameters.getInt("pi"));

        store.save(null);
        assertNull(store.load());
        assertNull(FileStorage.read(this.application, "AIC_no-interstitial.aic"));
    }

    @Test
    public void unreadableOrderIsDeleted() {
        FileStorage.write(this.application, "AIC_no-interstitial.aic", "not an order");

        assertNull(new ConfigStore(AdType.INTERSTITIAL).load());
        assertNull(FileStorage.read(this.application, "AIC_no-interstitial.aic"));
    }

    /**
     * The app asks for an ad while the store holds an order made at that time.
     */
    private InterstitialMediationManager requestWithStoredOrder(long timestamp) throws Exception {
        ConfigManager.getInstance().setConfig(AdStats.fromJson(this.server.data.getJSONObject("config")));
        new ConfigStore(AdType.INTERSTITIAL).save(this.order(timestamp));
        return this.requestAndAwait("cached", 1);
    }

    @Test
    public void validStoredOrderIsLoadedWithoutARequest() throws Exception {
        InterstitialMediationManager manager = this.requestWithStoredOrder(System.currentTimeMillis());

        assertEquals(0, this.server.orderRequests.size());
        assertEquals("InMobi", manager.currentOrder.getLoadedAdItem().network);
    }

    @Test
    public void expiredStoredOrderIsReplacedByANewRequest() throws Exception {
        // Going back 61000 ms puts the order one second past its 60-second ttl, so the stored
        // InMobi order is dropped and the server's order, led by Facebook, is loaded instead.
        InterstitialMediationManager manager = this.requestWithStoredOrder(System.currentTimeMillis() - 61000L);

        assertEquals(1, this.server.orderRequests.size());
        assertEquals("Facebook", manager.currentOrder.getLoadedAdItem().network);
    }
}
