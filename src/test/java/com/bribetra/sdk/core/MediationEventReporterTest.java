/*
 * Checks that MediationEventReporter sends each FILL_RATE and LOADING_STATUS action at most once,
 * and only when the stored config's "rclsr" list names that action, here "show" alone. The
 * reporter is built directly from the ConfigManager singleton and an AdTypeHolder for
 * interstitials. The test then reads back the events the fake server received.
 */
package com.bribetra.sdk.core;

import static org.junit.Assert.assertEquals;

import com.bribetra.sdk.SdkHarness;
import com.bribetra.sdk.model.config.AdAction;
import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.stats.AdStats;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MediationEventReporterTest extends SdkHarness {

    @Test
    public void eachReportGoesOnceAndOnlyForTheActionsTheConfigLists() throws Exception {
        MediationEventReporter reporter = new MediationEventReporter(ConfigManager.getInstance(), new AdTypeHolder(AdType.INTERSTITIAL));
        // An order with no items, used only because reportLoadingStatus needs one.
        NetworkOrder order = NetworkOrder.fromJson(new JSONObject().put("at", "interstitial").put("t", 0).put("ttl", 0).put("i", new JSONArray()));

        // without a config nothing is sent, yet the action counts as reported
        reporter.reportFillRate(AdAction.IS_READY);
        JSONObject config = this.server.data.getJSONObject("config").put("rclsr", new JSONArray().put("show"));
        ConfigManager.getInstance().setConfig(AdStats.fromJson(config));
        // IS_READY was already marked as reported before any config existed, and only "show" is
        // listed, so this call sends nothing; of the two SHOW calls only the first is sent.
        reporter.reportFillRate(AdAction.IS_READY);
        reporter.reportFillRate(AdAction.SHOW);
        reporter.reportFillRate(AdAction.SHOW);
        reporter.reportLoadingStatus(AdAction.IS_READY, order, new HashMap());
        reporter.reportLoadingStatus(AdAction.SHOW, order, new HashMap());

        // events leave in order: once the last one is in, the others have been sent or never will
        this.awaitEvents("LOADING_STATUS", 1);
        List<JSONObject> fillRates = this.server.events("FILL_RATE");
        assertEquals(1, fillRates.size());
        assertEquals("show", fillRates.get(0).getString("action"));
        assertEquals("interstitial", fillRates.get(0).getString("adType"));
        assertEquals(1, this.server.events("LOADING_STATUS").size());
        assertEquals("show", this.server.events("LOADING_STATUS").get(0).getString("action"));
    }
}
