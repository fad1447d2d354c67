/*
 * Checks AdStats against the config object of the ad-server.json resource. It covers a
 * fromJson/toJson round trip of the scalar fields, the network configs and the action lists, then
 * what fromJson does when a key is missing. It ends with how isEnabledFor decides from
 * adTypeFlags.
 */
package com.bribetra.sdk.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bribetra.sdk.model.config.AdAction;
import com.bribetra.sdk.model.mediation.AdType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class AdStatsTest {

    private JSONObject serverConfig() throws Exception {
        // Reads the resource at the same path that the ad server reads its data from, so the test
        // and the server see one config.
        try (InputStream in = AdStatsTest.class.getResourceAsStream("/adserver/ad-server.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("config");
        }
    }

    @Test
    public void configIsReadAndWrittenBack() throws Exception {
        JSONObject json = this.serverConfig();
        // Appends an RTB entry to c. Removing index 2 later is expected to drop it again, so this
        // relies on the data's c array holding two entries beforehand.
        json.getJSONArray("c").put(new JSONObject().put("n", "RTB").put("to", 1500));
        json.put("rcfrr", new org.json.JSONArray().put("show"));

        // Parsing twice checks that toJson writes back every field that fromJson reads.
        AdStats stats = AdStats.fromJson(AdStats.fromJson(json).toJson());

        assertEquals(1L, stats.creationTime);
        assertEquals(20, stats.maxStoredImpressions);
        assertEquals(30000L, stats.minShowIntervalMillis);
        assertEquals("inmobi-account-id", stats.networkConfigs.get("InMobi").getString("k"));
        // The to value of 1500 comes back as the RTB timeout in milliseconds.
        assertEquals(1500L, stats.rtbConfig.getTimeoutMillis());
        assertEquals(Arrays.asList(AdAction.IS_READY, AdAction.SHOW), stats.loadingStatusActions);
        assertEquals(Arrays.asList(AdAction.SHOW), stats.fillRateActions);

        json.remove("msi");
        // msi is required: without it fromJson throws rather than falling back to a default.
        assertThrows(JSONException.class, () -> AdStats.fromJson(json));
        json.put("msi", 1);
        json.getJSONArray("c").remove(2);
        // Without an RTB entry, rtbConfig is null rather than a default config.
        assertNull(AdStats.fromJson(json).rtbConfig);
    }

    @Test
    public void adTypeIsEnabledByTheConfigsFlagsOrByDefault() throws Exception {
        AdStats stats = AdStats.fromJson(this.serverConfig());
        // With no stats at all, the interstitial type counts as enabled.
        assertTrue(AdStats.isEnabledFor(null, AdType.INTERSTITIAL));
        stats.adTypeFlags = 6;
        // These values fit interstitial being the flag bit of value 4: 6 (binary 110) has that bit
        // and 3 (binary 011) lacks it.
        assertTrue(AdStats.isEnabledFor(stats, AdType.INTERSTITIAL));
        stats.adTypeFlags = 3;
        assertFalse(AdStats.isEnabledFor(stats, AdType.INTERSTITIAL));
    }
}
