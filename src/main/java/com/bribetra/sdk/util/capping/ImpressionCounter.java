/*
 * Keeps a history of impression times in memory and on disk, with one JSON file per ad type. The
 * constructor loads every ad type's file once, so the first getInstance needs ContextHolder
 * already set. Callers then count, trim with removeOldest and add times while holding the public
 * lock, and call save for the ad type they changed. The static helpers work on any map shaped like
 * impressions.
 */
package com.bribetra.sdk.util.capping;

import com.bribetra.sdk.core.ConfigManager;
import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.util.ContextHolder;
import com.bribetra.sdk.util.FileStorage;
import com.bribetra.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The times of the impressions shown, keyed by ad type prefix and network name, kept in the app's
 * files per ad type. Hold lock while using impressions.
 */
public final class ImpressionCounter {

    private static ImpressionCounter instance = null;

    public final Lock lock = new ReentrantLock();
    /**
     * Each key is getKeyPrefix(adType) followed by a network name, and its list holds that
     * network's impression times for that ad type.
     */
    public final Map<String, List<Long>> impressions = new HashMap<String, List<Long>>();
    public final ConfigManager configManager;

    private ImpressionCounter(ConfigManager configManager) {
        this.configManager = configManager;
        for (AdType adType : AdType.values()) {
            this.load(adType);
        }
    }

    public static synchronized ImpressionCounter getInstance() {
        if (ImpressionCounter.instance == null) {
            ImpressionCounter.instance = new ImpressionCounter(ConfigManager.getInstance());
        }
        return ImpressionCounter.instance;
    }

    public static String getKeyPrefix(AdType adType) {
        // A name of "X" gives "X-", so every key of one ad type begins with it.
        return adType.name + "-";
    }

    private static String getFileName(AdType adType) {
        return "AIC_imp-" + adType.name + ".aic";
    }

    /**
     * The number of impressions of the ad type, all networks together.
     */
    public static long count(Map<String, List<Long>> impressions, AdType adType) {
        long result = 0L;
        for (Map.Entry<String, List<Long>> entry : impressions.entrySet()) {
            // With key X-a holding two times and X-b holding one, an ad type named X counts 3;
            // keys of other ad types are skipped.
            if (entry.getKey().startsWith(ImpressionCounter.getKeyPrefix(adType))) {
                result += entry.getValue().size();
            }
        }
        return result;
    }

    /**
     * Removes the single oldest impression of the ad type, whatever its network.
     */
    public static void removeOldest(Map<String, List<Long>> impressions, AdType adType) {
        List<Long> oldestList = null;
        Long oldest = null;
        for (Map.Entry<String, List<Long>> entry : impressions.entrySet()) {
            if (entry.getKey().startsWith(ImpressionCounter.getKeyPrefix(adType))) {
                for (Long time : entry.getValue()) {
                    // Strict less-than keeps the first time seen when two are equal. The lists of
                    // every network of the type are scanned, not just one network's list.
                    if (oldest == null || time < oldest) {
                        oldest = time;
                        oldestList = entry.getValue();
                    }
                }
            }
        }
        if (oldestList != null) {
            // oldest is a Long, so this calls List.remove(Object), which removes the first equal
            // element rather than an index. With X-a holding [5, 3] and X-b holding [4], 3 leaves
            // X-a. A list left empty stays in the map, and nothing happens when the type has no
            // impressions.
            oldestList.remove(oldest);
        }
    }

    /**
     * Stores the history of the ad type in the app's files.
     */
    public void save(AdType adType) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, List<Long>> entry : this.impressions.entrySet()) {
                if (entry.getKey().startsWith(ImpressionCounter.getKeyPrefix(adType))) {
                    json.put(entry.getKey(), new JSONArray(entry.getValue()));
                }
            }
        } catch (JSONException e) {
            // keys are never null, and a JSONArray is always a valid value
        }
        // Writes even when no key matched, leaving "{}", so an emptied history replaces the old
        // file.
        FileStorage.write(ContextHolder.getContext(), ImpressionCounter.getFileName(adType), json.toString());
    }

    private void load(AdType adType) {
        String content = FileStorage.read(ContextHolder.getContext(), ImpressionCounter.getFileName(adType));
        // No file means no history yet, and nothing is added.
        if (content != null) {
            try {
                JSONObject json = new JSONObject(content);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray times = json.getJSONArray(key);
                    List<Long> list = new ArrayList<Long>();
                    for (int i = 0; i < times.length(); i++) {
                        list.add(times.getLong(i));
                    }
                    // put replaces any list already held under the same key.
                    this.impressions.put(key, list);
                }
            } catch (JSONException e) {
                // A bad file stops the loop: keys read before the error stay, later ones are lost,
                // and the ad type goes on with what was read.
                Logger.error("Error caught while reading the impressions of '%s'.", adType.name, e);
            }
        }
    }
}
