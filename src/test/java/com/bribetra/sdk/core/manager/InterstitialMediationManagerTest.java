/*
 * Drives InterstitialMediationManager end to end against the harness's fake server and the
 * Facebook and InMobi SDK classes used in tests. requestAd fetches an order and a config, loads
 * the networks in order and tells the app "cached". checkCanShow explains why no ad is ready, and
 * show opens the network's ad activity and turns impression, click and hide into server events and
 * app callbacks. Static fields such as answersLoads and loadError decide how each network answers.
 * The tests also cover order lifetime, the impression history limit, tracking turned off, the show
 * frequency limit and a network failure after show.
 */
package com.bribetra.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetra.sdk.SdkHarness;
import com.bribetra.sdk.core.ConfigManager;
import com.bribetra.sdk.exception.ad.AdNotReadyException;
import com.bribetra.sdk.exception.ad.NoFillException;
import com.bribetra.sdk.exception.ad.show.AdNotRequestedException;
import com.bribetra.sdk.exception.ad.show.ShowTooFrequentException;
import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.util.FileStorage;
import com.bribetra.sdk.util.capping.ImpressionCounter;
import com.facebook.ads.InterstitialAdActivity;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class InterstitialMediationManagerTest extends SdkHarness {

    @Test
    public void requestAdFetchesOrderAndConfigThenLoadsFirstNetwork() throws Exception {
        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);

        assertEquals(1, this.server.orderRequests.size());
        JSONObject request = this.server.orderRequests.get(0);
        // The app key from the manifest metadata and the manager's ad type are both sent with the
        // single order request.
        assertEquals("example-app-key", request.getString("appKey"));
        assertEquals("interstitial", request.getString("adType"));
        assertEquals("Facebook", manager.currentOrder.getLoadedAdItem().network);
        manager.checkCanShow();
        // asked again, the loaded ad is announced again without a new request
        manager.requestAd();
        this.runUntil(() -> this.heard.size() == 2);
        assertEquals(Arrays.asList("cached", "cached"), this.heard);
        assertEquals(1, this.server.orderRequests.size());

        // the config is stored, encrypted
        String stored = FileStorage.read(this.application, "AIC_cfg.aic");
        // Only the absence of the network name in the stored text is checked.
        assertFalse(stored.contains("Facebook"));
        ConfigManager.getInstance().clearConfig();
        assertEquals(null, ConfigManager.getInstance().getConfig());
    }

    @Test
    public void checkCanShowTellsWhyNoAdIsReadyAndReportsLoadingStatusOnce() throws Exception {
        InterstitialMediationManager manager = InterstitialMediationManager.getInstance();
        assertThrows(AdNotRequestedException.class, manager::checkCanShow);

        // Facebook never answers its load, so the first item stays LOADING and InMobi is never
        // started.
        com.facebook.ads.InterstitialAd.answersLoads = false;
        manager.requestAd();
        // The answer is AdNotReadyException both before the order arrives and later while Facebook
        // is still loading.
        assertThrows(AdNotReadyException.class, manager::checkCanShow);
        this.runUntil(() -> manager.currentOrder != null);
        assertThrows(AdNotReadyException.class, manager::checkCanShow);
        assertThrows(AdNotReadyException.class, manager::checkCanShow);

        // Three failed checks must produce a single LOADING_STATUS report; the 200 ms pause gives
        // any duplicate time to reach the server before the events are counted.
        this.awaitEvents("LOADING_STATUS", 1);
        Thread.sleep(200L);
        List<JSONObject> reports = this.server.events("LOADING_STATUS");
        assertEquals(1, reports.size());
        assertEquals("is_ready", reports.get(0).getString("action"));
        assertEquals("LOADING", reports.get(0).getJSONObject("networkStates").getString("Facebook"));
        assertEquals("WAITING", reports.get(0).getJSONObject("networkStates").getString("InMobi"));
    }

    @Test
    public void adOfAnOrderPastItsLifetimeIsNoLongerReady() throws Exception {
        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);
        // Moves the timestamp back by the lifetime plus one second (with a ttl of 60, that is
        // 61000 ms), so getLoadedAdItem returns null and checkCanShow reports no fill.
        manager.currentOrder.timestamp -= manager.currentOrder.ttl * 1000L + 1000L;

        assertEquals(null, manager.currentOrder.getLoadedAdItem());
        assertThrows(NoFillException.class, manager::checkCanShow);
    }

    @Test
    public void showOpensTheAdAndReportsItsImpressionClickAndHide() throws Exception {
        // Sets "msi" to 2 before the config is fetched, and seeds two older InMobi impressions at
        // 1000 and 2000.
        this.server.data.getJSONObject("config").put("msi", 2);
        ImpressionCounter counter = ImpressionCounter.getInstance();
        counter.impressions.put("interstitial-InMobi", new java.util.ArrayList<Long>(Arrays.asList(1000L, 2000L)));
        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);

        manager.show();
        ActivityController<? extends Activity> adScreen = this.openAdScreen();
        assertTrue(adScreen.get() instanceof InterstitialAdActivity);
        tap(adScreen.get());
        adScreen.pause().stop().destroy();
        // Four callbacks cover shown, the click from the tap, and the hide sent when the ad screen
        // is destroyed.
        this.runUntil(() -> this.heard.size() >= 4);

        assertEquals(Arrays.asList("cached", "shown", "clicked", "hidden"), this.heard.subList(0, 4));
        this.awaitEvents("CLICK", 1);
        assertEquals("Facebook", this.server.events("IMPRESSION").get(0).getString("network"));
        assertEquals("Facebook", this.server.events("CLICK").get(0).getString("network"));
        // Once the ad is hidden, the manager asks the server for a new order.
        this.runUntil(() -> this.server.orderRequests.size() == 2);
        assertEquals(2, this.server.orderRequests.size());

        // the history keeps the newest two impressions, and is read back from the app's files
        setStatic(ImpressionCounter.class, "instance", null);
        counter = ImpressionCounter.getInstance();
        assertEquals(2L, ImpressionCounter.count(counter.impressions, AdType.INTERSTITIAL));
        assertEquals(Arrays.asList(2000L), counter.impressions.get("interstitial-InMobi"));
        assertEquals(1, counter.impressions.get("interstitial-Facebook").size());
    }

    @Test
    public void adWhoseTrackingIsDisabledSendsNoImpressionOrClick() throws Exception {
        // Sets "td" on the first order item, which is the Facebook ad that gets shown.
        this.server.data.getJSONObject("order").getJSONArray("i").getJSONObject(0).getJSONObject("lp").put("td", true);
        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);
        manager.show();
        ActivityController<? extends Activity> adScreen = this.openAdScreen();
        tap(adScreen.get());
        this.runUntil(() -> this.heard.contains("clicked"));
        // Waiting for the LOADING_STATUS event and another 200 ms gives any impression or click
        // event time to arrive before the test asserts there were none.
        this.awaitEvents("LOADING_STATUS", 1);
        Thread.sleep(200L);

        assertEquals(0, this.server.events("IMPRESSION").size());
        assertEquals(0, this.server.events("CLICK").size());
    }

    @Test
    public void showSoonAfterTheLastIsRefused() throws Exception {
        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);
        manager.show();
        this.openAdScreen().pause().stop().destroy();
        // Waits for the hide and for the "cached" of the reload, so show is refused while an ad is
        // actually loaded.
        this.runUntil(() -> this.heard.contains("hidden") && this.heard.lastIndexOf("cached") > 0);

        assertNotNull(manager.currentOrder.getLoadedAdItem());
        assertThrows(ShowTooFrequentException.class, manager::show);
    }

    @Test
    public void networkFailureAfterShowReachesTheApp() throws Exception {
        // Facebook fails to load, so InMobi fills the order and is the ad that gets shown.
        com.facebook.ads.InterstitialAd.loadError = new com.facebook.ads.AdError(1001, "no fill");
        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);
        manager.show();
        this.openAdScreen();

        // Calls the showing InMobi ad's listener directly with a load failure; the app must hear
        // it through its error callback as a network error.
        InMobiInterstitial.showing.listener.onAdLoadFailed(
                InMobiInterstitial.showing, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE));
        this.runUntil(() -> this.heard.size() >= 3);

        assertEquals(Arrays.asList("cached", "shown", "error NETWORK_ERROR"), this.heard);
    }
}
