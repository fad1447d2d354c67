package com.bribetra.sdk.stats;

import com.bribetra.sdk.exception.parsing.ConfigParseException;
import com.bribetra.sdk.mediation.rtb.RtbNetworkConfig;
import com.bribetra.sdk.model.config.AdAction;
import com.bribetra.sdk.model.mediation.AdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stats snapshot stored under short JSON keys; fromJson and toJson use the same set of keys.
 */
public final class AdStats {

    public String appId;
    public int pitCount;
    public int adIdentifier = 0;
    public int maxInterstitialLoads;
    public int maxBannerLoads;
    public List<AdAction> successRateClasses = new ArrayList<AdAction>();
    public List<AdAction> failRateClasses = new ArrayList<AdAction>();
    public long timeInLastPit;
    public long creationTime;
    public Map<String, JSONObject> statsByNetwork = new HashMap<String, JSONObject>();
    public long meanTimeToLoadSuccess;
    public long meanTimeToFailRequest;
    public long meanTimeToError;
    public long meanTimeToLoadNoFill;
    public long meanTimeShowAdHits;
    public int maxStoredImpressions;
    public RtbNetworkConfig rtbStats;

    /**
     * Every scalar key and the arrays "c", "rclsr" and "rcfrr" are required; any missing key
     * throws JSONException.
     */
    public static AdStats fromJson(JSONObject json) throws ConfigParseException, JSONException {
        AdStats result = new AdStats();

        result.creationTime = json.getLong("ct");
        result.appId = json.getString("a");
        result.pitCount = json.getInt("npits");
        result.adIdentifier = json.getInt("ai");
        result.maxInterstitialLoads = json.getInt("milps");
        result.maxBannerLoads = json.getInt("malps");
        result.timeInLastPit = json.getLong("tilp");
        result.meanTimeToLoadSuccess = json.getLong("mtlsr");
        result.meanTimeToFailRequest = json.getLong("mtfrr");
        result.meanTimeToError = json.getLong("mter");
        result.meanTimeToLoadNoFill = json.getLong("mtlnf");
        result.meanTimeShowAdHits = json.getLong("mtsah");
        result.maxStoredImpressions = json.getInt("msi");

        JSONArray networksStats = json.getJSONArray("c");
        String networkName;
        for (int i = 0; i < networksStats.length(); i++) {
            JSONObject networkStats = networksStats.getJSONObject(i);
            networkName = networkStats.getString("n");
            // Entries are keyed by "n". With duplicate names the last one wins, so toJson writes
            // one entry per name, in map order.
            result.statsByNetwork.put(networkName, networkStats);

            // The "RTB" entry is also parsed into rtbStats, which stays null when there is no such
            // entry.
            if ("RTB".equals(networkName)) {
                result.rtbStats = new RtbNetworkConfig(networkStats);
            }
        }

        JSONArray successRateClasses = json.getJSONArray("rclsr");
        for (int i = 0; i < successRateClasses.length(); i++) {
            AdAction rc = AdAction.fromValue(successRateClasses.getString(i));
            result.successRateClasses.add(rc);
        }

        JSONArray failRateClasses = json.getJSONArray("rcfrr");
        for (int i = 0; i < failRateClasses.length(); i++) {
            AdAction rc = AdAction.fromValue(failRateClasses.getString(i));
            result.failRateClasses.add(rc);
        }

        return result;
    }

    // without stats, only the ad types whose flag includes 4 are enabled
    public static boolean isEnabledFor(AdStats stats, AdType adType) {
        // With stats, any bit shared with the type's flag enables it. E.g. adIdentifier 6 enables
        // a type with flag 2 but not one with flag 1.
        int flag = 4;
        if (stats != null) {
            flag = stats.adIdentifier;
        }
        return (flag & adType.flag) != 0;
    }

    /**
     * rtbStats is not written separately; fromJson rebuilds it from the "RTB" entry in "c". A JSON
     * error returns the partly filled object.
     */
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("ct", this.creationTime);
            result.put("a", this.appId);
            result.put("npits", this.pitCount);
            result.put("ai", this.adIdentifier);
            result.put("milps", this.maxInterstitialLoads);
            result.put("malps", this.maxBannerLoads);
            result.put("tilp", this.timeInLastPit);
            result.put("mtlsr", this.meanTimeToLoadSuccess);
            result.put("mtfrr", this.meanTimeToFailRequest);
            result.put("mter", this.meanTimeToError);
            result.put("mtlnf", this.meanTimeToLoadNoFill);
            result.put("mtsah", this.meanTimeShowAdHits);
            result.put("msi", this.maxStoredImpressions);

            JSONArray c = new JSONArray();
            for (JSONObject cns : this.statsByNetwork.values()) {
                c.put(cns);
            }
            result.put("c", c);

            JSONArray successRateClasses = new JSONArray();
            for (AdAction successRateClass : this.successRateClasses) {
                successRateClasses.put(successRateClass.value);
            }
            result.put("rclsr", successRateClasses);

            JSONArray failRateClasses = new JSONArray();
            for (AdAction failRateClass : this.failRateClasses) {
                failRateClasses.put(failRateClass.value);
            }
            result.put("rcfrr", failRateClasses);
        } catch (JSONException e) {
            //don't do anything
        }

        return result;
    }

}
