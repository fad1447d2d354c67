/*
 * Parses the ad server's SDK config into plain fields: load counts and timing limits, a bitmask of
 * enabled ad types, each network's raw config keyed by name, and the actions listed for loading
 * status and fill rate. fromJson requires every key and toJson writes them all back, so a round
 * trip keeps the contents but not the order of network configs. The RTB network's entry is also
 * turned into an RtbNetworkConfig for direct use, while isEnabledFor answers type checks with or
 * without a parsed config.
 */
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
 * The SDK's config from the ad server, stored under short JSON keys; fromJson and toJson use the
 * same set of keys.
 */
public final class AdStats {

    public String appId;
    public int pitCount;
    /**
     * Bitmask matched against AdType flags by isEnabledFor; 0 enables no type.
     */
    public int adTypeFlags = 0;
    public int initialLoadCount;
    public int maxLoadCount;
    public List<AdAction> loadingStatusActions = new ArrayList<AdAction>();
    public List<AdAction> fillRateActions = new ArrayList<AdAction>();
    public long loadCountIntervalMillis;
    public long creationTime;
    /**
     * Raw network objects keyed by their "n" name, written back unchanged by toJson.
     */
    public Map<String, JSONObject> networkConfigs = new HashMap<String, JSONObject>();
    public long meanTimeToLoadSuccess;
    public long meanTimeToFailRequest;
    public long meanTimeToError;
    public long noFillGraceMillis;
    public long minShowIntervalMillis;
    public int maxStoredImpressions;
    public RtbNetworkConfig rtbConfig;

    /**
     * Every key is required: a missing one or one of the wrong type throws JSONException and no
     * object is returned.
     */
    public static AdStats fromJson(JSONObject json) throws ConfigParseException, JSONException {
        AdStats result = new AdStats();

        result.creationTime = json.getLong("ct");
        result.appId = json.getString("a");
        result.pitCount = json.getInt("npits");
        result.adTypeFlags = json.getInt("ai");
        result.initialLoadCount = json.getInt("milps");
        result.maxLoadCount = json.getInt("malps");
        result.loadCountIntervalMillis = json.getLong("tilp");
        result.meanTimeToLoadSuccess = json.getLong("mtlsr");
        result.meanTimeToFailRequest = json.getLong("mtfrr");
        result.meanTimeToError = json.getLong("mter");
        result.noFillGraceMillis = json.getLong("mtlnf");
        result.minShowIntervalMillis = json.getLong("mtsah");
        result.maxStoredImpressions = json.getInt("msi");

        JSONArray networkConfigs = json.getJSONArray("c");
        String networkName;
        for (int i = 0; i < networkConfigs.length(); i++) {
            JSONObject networkConfig = networkConfigs.getJSONObject(i);
            networkName = networkConfig.getString("n");
            // A later entry with the same name replaces the earlier one, and a later "RTB" entry
            // also replaces rtbConfig.
            result.networkConfigs.put(networkName, networkConfig);

            // The "RTB" entry is also parsed into rtbConfig, which stays null when there is no such
            // entry.
            if ("RTB".equals(networkName)) {
                result.rtbConfig = new RtbNetworkConfig(networkConfig);
            }
        }

        JSONArray loadingStatusActions = json.getJSONArray("rclsr");
        for (int i = 0; i < loadingStatusActions.length(); i++) {
            // Order and duplicates are kept; toJson writes each action's value back for fromValue
            // to read.
            AdAction action = AdAction.fromValue(loadingStatusActions.getString(i));
            result.loadingStatusActions.add(action);
        }

        JSONArray fillRateActions = json.getJSONArray("rcfrr");
        for (int i = 0; i < fillRateActions.length(); i++) {
            AdAction action = AdAction.fromValue(fillRateActions.getString(i));
            result.fillRateActions.add(action);
        }

        return result;
    }

    // without stats, only the ad types whose flag includes the interstitial's are enabled
    public static boolean isEnabledFor(AdStats stats, AdType adType) {
        // With stats, any bit shared with the type's flag enables it. E.g. adTypeFlags 6 enables
        // a type with flag 2 but not one with flag 1.
        int flag = AdType.INTERSTITIAL.flag;
        if (stats != null) {
            // The stats value replaces the default entirely, so flags that leave out the
            // interstitial's bit disable it even though the null case enables it.
            flag = stats.adTypeFlags;
        }
        return (flag & adType.flag) != 0;
    }

    /**
     * rtbConfig is not written separately; fromJson rebuilds it from the "RTB" entry in "c". A JSON
     * error returns the partly filled object.
     */
    public final JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("ct", this.creationTime);
            result.put("a", this.appId);
            result.put("npits", this.pitCount);
            result.put("ai", this.adTypeFlags);
            result.put("milps", this.initialLoadCount);
            result.put("malps", this.maxLoadCount);
            result.put("tilp", this.loadCountIntervalMillis);
            result.put("mtlsr", this.meanTimeToLoadSuccess);
            result.put("mtfrr", this.meanTimeToFailRequest);
            result.put("mter", this.meanTimeToError);
            result.put("mtlnf", this.noFillGraceMillis);
            result.put("mtsah", this.minShowIntervalMillis);
            result.put("msi", this.maxStoredImpressions);

            JSONArray networkConfigs = new JSONArray();
            // Values come out in HashMap order, not the order they had in "c".
            for (JSONObject networkConfig : this.networkConfigs.values()) {
                networkConfigs.put(networkConfig);
            }
            result.put("c", networkConfigs);

            JSONArray loadingStatusActions = new JSONArray();
            for (AdAction action : this.loadingStatusActions) {
                loadingStatusActions.put(action.value);
            }
            result.put("rclsr", loadingStatusActions);

            JSONArray fillRateActions = new JSONArray();
            for (AdAction action : this.fillRateActions) {
                fillRateActions.put(action.value);
            }
            result.put("rcfrr", fillRateActions);
        } catch (JSONException e) {
            //don't do anything
        }

        return result;
    }

}
