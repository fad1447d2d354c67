/*
 * Holds one ad type's ordered networks and converts them to and from JSON under the keys "at",
 * "t", "ttl" and "i", with "n" and "lp" for each item. Items built by fromJson point back to the
 * new order, so their expiry follows its timestamp and ttl. While a NetworkOrderLoader is attached
 * the order counts as loading, and getLoadedAdItem asks that loader for each item's state.
 */
package com.bribetra.sdk.model.mediation;

import com.bribetra.sdk.network.cache.loader.NetworkOrderLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The networks to load, in order, for one ad type, valid from timestamp (ms) for ttl seconds.
 * The ad server sends it and ConfigStore stores it in the same short JSON form; the loader is not
 * stored.
 */
public final class NetworkOrder {

    public AdType adType;
    public long timestamp;
    public long ttl;
    public List<NetworkAdItem> adItems = new ArrayList<NetworkAdItem>();
    public NetworkOrderLoader loader = null;

    /**
     * Handles null: a null order, or one without a loader, is not loading.
     */
    public static boolean isLoading(NetworkOrder networkOrder) {
        return networkOrder != null && networkOrder.loader != null;
    }

    public final boolean isEmpty() {
        return this.adItems.isEmpty();
    }

    /**
     * The item whose ad the loader holds loaded, taken in the order's priority as hasLoadedAd
     * does; null while there is none or without a loader.
     */
    public final NetworkAdItem getLoadedAdItem() {
        if (this.loader != null && this.loader.hasLoadedAd()) {
            for (NetworkAdItem adItem : this.adItems) {
                if (this.loader.getState(adItem).getStatus() == NetworkOrderLoader.State.LOADED) {
                    return adItem;
                }
            }
        }
        return null;
    }

    public static NetworkOrder fromJson(JSONObject json) throws JSONException {
        NetworkOrder result = new NetworkOrder();
        String adTypeName = json.getString("at");
        // An "at" that matches no AdType name leaves adType null instead of failing.
        for (AdType adType : AdType.values()) {
            if (adType.name.equals(adTypeName)) {
                result.adType = adType;
            }
        }
        // "t", "ttl" and "i" are required: getLong and getJSONArray throw JSONException when they
        // are missing, as getString does for an item's "n".
        result.timestamp = json.getLong("t");
        result.ttl = json.getLong("ttl");

        JSONArray items = json.getJSONArray("i");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            NetworkAdItem adItem = new NetworkAdItem(result);
            adItem.network = item.getString("n");
            // "lp" is optional and becomes null when it is absent or not an object.
            adItem.loadParameters = item.optJSONObject("lp");
            result.adItems.add(adItem);
        }
        return result;
    }

    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("at", this.adType.name);
            result.put("t", this.timestamp);
            result.put("ttl", this.ttl);

            JSONArray items = new JSONArray();
            for (NetworkAdItem adItem : this.adItems) {
                JSONObject item = new JSONObject();
                item.put("n", adItem.network);
                // org.json removes a key put with a null value, so an item without load parameters
                // is written without "lp" and reads back as null.
                item.put("lp", adItem.loadParameters);
                items.put(item);
            }
            result.put("i", items);
        } catch (JSONException e) {
            // only non-finite numbers fail, and there are none here
        }
        return result;
    }
}
