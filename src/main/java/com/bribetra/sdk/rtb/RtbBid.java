/*
 * Parses one bid from the ad server's JSON into its id, markup, width, optional original size,
 * timestamp and display format, and a set of creatives; toJson writes the same keys back.
 * Creatives come from serialized entries under "r" and from URLs under "cr", and getCreatives adds
 * one more, built from the markup on each call. Every access to the creative set synchronizes on
 * the set itself, and bids are equal when their bidIds are.
 */
package com.bribetra.sdk.rtb;

import com.bribetra.sdk.exception.parsing.NetworkParseException;
import com.bribetra.sdk.mediation.NetworkObject;
import com.bribetra.sdk.model.DisplayFormat;
import com.bribetra.sdk.creative.Creative;
import com.bribetra.sdk.creative.CreativeType;
import com.bribetra.sdk.creative.InlineCreative;
import com.bribetra.sdk.creative.UrlCreative;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RtbBid extends NetworkObject {

    /**
     * Deduplicated by Creative.equals, so two "cr" URLs with the same file name keep only the
     * first.
     */
    private Set<Creative> creatives = null;
    public String bidId;
    public String width;
    public String markup;
    public String afsKey;
    public Integer originalWidth;
    public Integer originalHeight;
    public DisplayFormat format = null;
    public String timestamp;

    public RtbBid(JSONObject jsonBidResponse) throws NetworkParseException {
        super(jsonBidResponse);

        this.creatives = new HashSet<Creative>();
        this.format = null;

        try {
            // These are added before bidId is read; hashing them into the set uses their "n" name,
            // not the bid.
            if (jsonBidResponse.has("r")) {
                JSONArray jsonCreatives = jsonBidResponse.getJSONArray("r");
                for (int i = 0; i < jsonCreatives.length(); i++) {
                    JSONObject jsonCreative = jsonCreatives.getJSONObject(i);
                    CreativeType type = CreativeType.fromValue(jsonCreative.getString("t"));
                    boolean persistent = jsonCreative.getBoolean("p");

                    this.addCreative(new Creative.JsonCreative(this, type, persistent, jsonCreative));
                }
            }

            // "i", "c" and "w" are required; a missing key throws JSONException, which the catch
            // below rethrows as a NetworkParseException tagged "RTB".
            this.bidId = jsonBidResponse.getString("i");
            this.markup = jsonBidResponse.getString("c");
            if (jsonBidResponse.has("afs")) {
                this.afsKey = jsonBidResponse.getString("afs");
            }

            // Both sizes must be present; with only one, both stay null, the same rule toJson
            // applies when writing.
            if (jsonBidResponse.has("ow") && jsonBidResponse.has("oh")) {
                this.originalHeight = jsonBidResponse.getInt("oh");
                this.originalWidth = jsonBidResponse.getInt("ow");
            }

            this.width = jsonBidResponse.getString("w");

            if (jsonBidResponse.has("ts")) {
                this.timestamp = jsonBidResponse.getString("ts");
            }

            if (jsonBidResponse.has("cr")) {
                JSONArray crArray = jsonBidResponse.getJSONArray("cr");

                // Each URL becomes a non-persistent MEDIA UrlCreative; a malformed entry is
                // skipped and the rest still load.
                for (int i = 0; i < crArray.length(); i++) {
                    try {
                        URL url = new URL(crArray.getString(i));
                        UrlCreative creative = new UrlCreative(this, CreativeType.MEDIA, false, url);
                        this.addCreative(creative);
                    } catch (MalformedURLException ex) {
                        //DO Nothing if we have an incorrect value
                    }
                }
            }

            if (jsonBidResponse.has("fo")) {
                this.format = DisplayFormat.fromValue(jsonBidResponse.getString("fo"));
            }
        } catch (JSONException e) {
            throw new NetworkParseException("RTB", e);
        }
    }

    /**
     * Copies under the lock so callers can iterate without holding it.
     */
    private Set<Creative> copyCreatives() {
        Set<Creative> result = null;
        synchronized (this.creatives) {
            result = new HashSet<Creative>(this.creatives);
        }
        return result;
    }

    public void addCreative(Creative creative) {
        synchronized (this.creatives) {
            this.creatives.add(creative);
        }
    }

    @Override
    protected String getNetworkName() {
        return "RTB";
    }

    /**
     * Errors are swallowed, so a creative whose toJson fails leaves a partly filled object. "r" is
     * written only when there are creatives, matching the constructor's optional read.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            synchronized (this.creatives) {
                if (!this.creatives.isEmpty()) {
                    JSONArray jsonCreatives = new JSONArray();
                    for (Creative creative : this.creatives) {
                        jsonCreatives.put(creative.toJson());
                        result.put("r", jsonCreatives);
                    }
                }
            }

            result.put("i", this.bidId);
            result.put("c", this.markup);
            result.put("w", this.width);
            if (this.afsKey != null) {
                result.put("afs", this.afsKey);
            }

            if (this.originalHeight != null && this.originalWidth != null) {
                result.put("ow", this.originalWidth);
                result.put("oh", this.originalHeight);
            }

            if (this.timestamp != null) {
                result.put("ts", this.timestamp);
            }

            if (this.format != null) {
                result.put("fo", format.value);
            }
        } catch (JSONException e) {
            //don't do anything...
        }
        return result;
    }

    /**
     * The inline creative comes first, is built anew on each call and is never stored in the set;
     * its type comes from getFormat. The stored creatives follow in the HashSet's unspecified
     * order.
     */
    public Collection<Creative> getCreatives() {
        List<Creative> result = new ArrayList<Creative>();
        if (this.markup != null && this.markup.length() > 0) {
            result.add(new InlineCreative(this, this.getFormat().mediaType, this.markup));
        }
        result.addAll(this.copyCreatives());

        return result;
    }

    /**
     * A plain case-sensitive substring test: markup containing "<VAST" gives VAST, and anything
     * else, including "<vast", gives MRAID. markup must be non-null.
     */
    public final AdFormat getFormat() {
        AdFormat result = AdFormat.MRAID;

        if (markup.contains("<VAST")) {
            result = AdFormat.VAST;
        }

        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        // Only bidId is compared, matching hashCode.
        if (obj != null && obj instanceof RtbBid) {
            result = this.bidId.equals(((RtbBid) obj).bidId);
        }

        return result;
    }

    @Override
    public final int hashCode() {
        return this.bidId.hashCode();
    }
}
