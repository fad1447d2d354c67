/*
 * Models one piece of ad material tied to an RtbBid, with a CreativeType, a persistent flag and a
 * map of string properties; subclasses decide whether it is reached by URL or carries inline
 * content. toJson writes it under the short keys "t", "p", "ai", "n", "u", "c" and "ps".
 * JsonCreative reads "ai", "n", "u", "c" and "ps" back from such an object and takes the type and
 * persistent flag from its caller. List-valued properties live in the same string map as JSON
 * array text.
 */
package com.bribetra.sdk.creative;

import com.bribetra.sdk.rtb.RtbBid;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hashCode depend only on getName, so two creatives with the same name are equal
 * whatever their subclass or bid. A creative without a name is known by its bid instead.
 */
public abstract class Creative {
    public RtbBid bid = null;
    public CreativeType type = null;
    /**
     * Plain and list values share this map; a list is kept as JSON array text, so getProperty on a
     * list name returns that text.
     */
    private Map<String, String> properties = new HashMap<String, String>();
    public boolean persistent = false;

    public Creative(RtbBid bid, CreativeType type, boolean isPersistent) {
        this.bid = bid;
        this.type = type;
        this.persistent = isPersistent;
    }

    public abstract String getName();

    public final String getProperty(String name) {
        return this.properties.get(name);
    }

    public final void setProperty(String name, String value) {
        this.properties.put(name, value);
    }

    /**
     * Replaces any earlier value under the name. E.g. the list a, b is stored as the string
     * ["a","b"], which getListProperty turns back into a, b.
     */
    public final void setListProperty(String name, List<String> values) {
        JSONArray jsonArray = new JSONArray();
        for (String value : values) {
            jsonArray.put(value);
        }

        this.properties.put(name, jsonArray.toString());
    }

    /**
     * Never returns null: an absent name gives an empty list, and a failure while reading the JSON
     * array is swallowed by the catch, keeping whatever elements were added before it.
     */
    public final List<String> getListProperty(String name) {
        List<String> result = new ArrayList<String>();
        String jsonPropertyValue = this.properties.get(name);
        if (jsonPropertyValue != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonPropertyValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.getString(i));
                }
            } catch (JSONException ex) {
                // nothing to handle
            }
        }

        return result;
    }

    public abstract boolean hasUrl();

    public abstract URL getUrl() throws MalformedURLException;

    public abstract boolean hasContent();

    public abstract String getContent();

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof Creative) {
                String name = this.getName();
                // Without a name, both creatives must lack one and have equal bids, which RtbBid
                // compares by bidId; this.bid must then be non-null.
                result = name != null ? name.equals(((Creative) obj).getName())
                        : ((Creative) obj).getName() == null && this.bid.equals(((Creative) obj).bid);
            }
        }

        return result;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        // type must be set or this throws. "ai" is whatever getAdId returns, which for
        // JsonCreative is its stored id rather than the bid's.
        result.put("t", this.type.value);
        result.put("p", this.persistent);
        result.put("ai", this.getAdId());
        result.put("n", this.getName());

        // A URL that fails to build is left out, so "u" is written only when getUrl succeeds.
        if (this.hasUrl()) {
            try {
                result.put("u", this.getUrl());
            } catch (MalformedURLException e) {
                // nothing to handle
            }
        }

        if (this.hasContent()) {
            result.put("c", this.getContent());
        }

        Map<String, String> propertiesCopy = new HashMap<String, String>(this.properties);
        JSONObject jsonProperties = new JSONObject();
        for (Map.Entry<String, String> entry : propertiesCopy.entrySet()) {
            jsonProperties.put(entry.getKey(), entry.getValue());
        }
        result.put("ps", jsonProperties);

        return result;
    }

    public String getAdId() {
        return this.bid.bidId;
    }

    /**
     * Rebuilt from an object that toJson produced. "ai", "n" and "ps" are required and throw
     * JSONException when missing, while the presence of "u" or "c" alone decides hasUrl and
     * hasContent.
     */
    public static final class JsonCreative extends Creative {

        private String adId = null;
        private String name = null;
        private boolean urlSet = false;
        private String url = null;
        private boolean contentSet = false;
        private String content = null;

        public JsonCreative(RtbBid bid, CreativeType type, boolean isPersistent, JSONObject json) throws JSONException {
            super(bid, type, isPersistent);

            this.adId = json.getString("ai");
            this.name = json.getString("n");
            if (json.has("u")) {
                this.urlSet = true;
                this.url = json.getString("u");
            }

            if (json.has("c")) {
                this.contentSet = true;
                this.content = json.getString("c");
            }

            JSONObject jsonProperties = json.getJSONObject("ps");
            Iterator<String> propertyKeys = jsonProperties.keys();
            while (propertyKeys.hasNext()) {
                String key = propertyKeys.next();
                this.setProperty(key, jsonProperties.getString(key));
            }
        }

        @Override
        public final String getName() {
            return this.name;
        }

        @Override
        public final boolean hasUrl() {
            return this.urlSet;
        }

        @Override
        public final URL getUrl() throws MalformedURLException {
            // Null only when "u" was absent; a stored string that is not a valid URL throws here,
            // and toJson then drops it.
            URL result = null;
            if (this.url != null) {
                result = new URL(this.url);
            }
            return result;
        }

        @Override
        public final boolean hasContent() {
            return this.contentSet;
        }

        @Override
        public final String getContent() {
            return this.content;
        }

        @Override
        public final String getAdId() {
            return this.adId;
        }
    }

    @Override
    public int hashCode() {
        String name = this.getName();
        // Mirrors equals: the name's hash, or the bid's hash when there is no name, so a nameless
        // creative needs a bid.
        return name != null ? name.hashCode() : this.bid.hashCode();
    }

}
