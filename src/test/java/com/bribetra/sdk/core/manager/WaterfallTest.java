/*
 * Tests the waterfall in which a NetworkOrder's loader tries its items in turn, with the SDK
 * classes' static fields set so that Facebook or InMobi fails, stays silent or throws. Each item's
 * state is read from order.loader. The manager's lastExhaustedTime and the app's heard list show
 * when an order counts as exhausted. The last test builds an order and its NetworkOrderLoader by
 * hand to check how a failure to start passes control to the next item.
 */
package com.bribetra.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.bribetra.sdk.SdkHarness;
import com.bribetra.sdk.exception.ad.NoFillException;
import com.bribetra.sdk.mediation.MediationNetwork;
import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.model.mediation.NetworkAdItem;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.network.cache.loader.NetworkOrderLoader;
import com.bribetra.sdk.network.cache.loader.NetworkOrderTimerAndroid;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class WaterfallTest extends SdkHarness {

    /**
     * Name of the status the loader holds for the item at index, such as TIMEOUT or
     * NO_MORE_INVENTORY.
     */
    private String state(NetworkOrder order, int index) {
        NetworkAdItem item = order.adItems.get(index);
        return order.loader.getState(item).getStatus().name();
    }

    @Test
    public void networkWithoutFillHandsOverToTheNext() throws Exception {
        // Facebook, first in the server's order, reports no fill, so the loader moves on and
        // InMobi's ad becomes the loaded one.
        InterstitialAd.loadError = new AdError(AdError.NO_FILL_ERROR_CODE, "no fill");
        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);

        NetworkOrder order = manager.currentOrder;
        assertEquals("NO_MORE_INVENTORY", this.state(order, 0));
        assertEquals("InMobi", order.getLoadedAdItem().network);
    }

    @Test
    public void whenAllNetworksFailNoFillIsThrownAndReportedAndTheOrderKeptForAWhile() throws Exception {
        InterstitialAd.loadError = new AdError(AdError.NO_FILL_ERROR_CODE, "no fill");
        InMobiInterstitial.loadError = InMobiAdRequestStatus.StatusCode.NO_FILL;
        final InterstitialMediationManager manager = InterstitialMediationManager.getInstance();
        manager.requestAd();
        // Waits until the order is loading and its loader has run out of items.
        this.runUntil(() -> NetworkOrder.isLoading(manager.currentOrder) && manager.currentOrder.loader.isExhausted());

        // The failure reaches the app only through checkCanShow and a single is_ready FILL_RATE
        // event; the app listener hears nothing.
        assertThrows(NoFillException.class, manager::checkCanShow);
        this.awaitEvents("FILL_RATE", 1);
        assertEquals("is_ready", this.server.events("FILL_RATE").get(0).getString("action"));
        assertEquals(Arrays.asList(), this.heard);

        // the exhausted order is kept through the no-fill grace period, then replaced
        NetworkOrder exhausted = manager.currentOrder;
        // Within the no-fill grace period, a new request keeps the same exhausted order instead of
        // asking the server again.
        manager.requestAd();
        assertSame(exhausted, manager.currentOrder);
        // Moving the exhaustion 20 s into the past ends the grace period, so the next requestAd
        // drops the order and a second order request follows.
        manager.lastExhaustedTime -= 20000L;
        manager.requestAd();
        assertNull(manager.currentOrder);
        this.runUntil(() -> this.server.orderRequests.size() == 2);
        assertEquals(2, this.server.orderRequests.size());
    }

    @Test
    public void networkThatDoesNotAnswerInTimeIsLeftForTheNext() throws Exception {
        // Sets "to" to 300 on the first network config; because Facebook never answers, its item
        // ends as TIMEOUT and InMobi loads.
        JSONObject facebook = this.server.data.getJSONObject("config").getJSONArray("c").getJSONObject(0);
        facebook.put("to", 300);
        InterstitialAd.answersLoads = false;
        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);

        assertEquals("TIMEOUT", this.state(manager.currentOrder, 0));
        assertEquals("InMobi", manager.currentOrder.getLoadedAdItem().network);
    }

    @Test
    public void timedOutNetworkHoldsItsLaterEntriesAndKeepsTheOrderOpen() throws Exception {
        JSONObject data = this.server.data;
        data.getJSONObject("config").getJSONArray("c").getJSONObject(0).put("to", 300);
        // Appends a second Facebook item after InMobi, at index 2.
        data.getJSONObject("order").getJSONArray("i").put(new JSONObject().put("n", "Facebook").put("lp", new JSONObject().put("p", "second")));
        InterstitialAd.answersLoads = false;
        InMobiInterstitial.loadError = InMobiAdRequestStatus.StatusCode.NO_FILL;
        final InterstitialMediationManager manager = InterstitialMediationManager.getInstance();
        manager.requestAd();
        // Waits for InMobi's no fill at index 1; Facebook at index 0 has timed out, but its later
        // entry stays WAITING_FOR_RESPONSE because the first one may still answer.
        this.runUntil(() -> NetworkOrder.isLoading(manager.currentOrder) && "NO_MORE_INVENTORY".equals(this.state(manager.currentOrder, 1)));

        NetworkOrder order = manager.currentOrder;
        assertEquals("TIMEOUT", this.state(order, 0));
        assertEquals("WAITING_FOR_RESPONSE", this.state(order, 2));
        // the slow network may still answer: the order is not announced exhausted
        assertEquals(0L, manager.lastExhaustedTime);
        assertEquals(Arrays.asList(), this.heard);
    }

    @Test
    public void networkThatThrowsWhenStartedLetsTheNextStartOnlyOnce() throws Exception {
        NetworkOrder order = NetworkOrder.fromJson(new JSONObject()
                .put("at", "interstitial").put("t", System.currentTimeMillis()).put("ttl", 60)
                .put("i", new JSONArray().put(new JSONObject().put("n", "Facebook"))
                        .put(new JSONObject().put("n", "InMobi").put("lp", new JSONObject().put("pi", 1L)))));
        JSONArray networkConfigs = this.server.data.getJSONObject("config").getJSONArray("c");
        // Initialises each item's network with the config entry at the same index, then attaches
        // its network info and a newly created ad so the loader can start them.
        for (int i = 0; i < 2; i++) {
            NetworkAdItem item = order.adItems.get(i);
            MediationNetwork network = NetworkRegistry.getInstance().getNetwork(item.network);
            network.initialize(this.activity, networkConfigs.getJSONObject(i));
            item.networkInfo = network.getNetworkInfo();
            item.ad = network.createAd(this.activity);
        }
        // Facebook's ad gets no load parameters, so its adapter throws when it is started
        order.adItems.get(1).ad.setLoadParameters(order.adItems.get(1).loadParameters);
        final List<String> started = new ArrayList<String>();
        // Builds the loader directly on this order, with a listener that only records which
        // networks are started.
        order.loader = new NetworkOrderLoader(order, new NetworkOrderTimerAndroid(AdType.INTERSTITIAL), 2, 2, 30000L);
        order.loader.listener = new NetworkOrderLoader.Listener() {
            public void onNetworkStarted(NetworkAdItem n) {
                started.add(n.network);
            }

            public void onNetworkStatusChanged(NetworkAdItem n, String status) {
            }

            public void onLoaded() {
            }

            public void onExhausted() {
            }
        };
        // The assertions follow loadAds without waiting: Facebook throws and ends as ERROR, while
        // InMobi is started exactly once and is LOADING.
        order.loader.loadAds();

        assertEquals(Arrays.asList("Facebook", "InMobi"), started);
        assertEquals("ERROR", this.state(order, 0));
        assertEquals("LOADING", this.state(order, 1));
    }
}
