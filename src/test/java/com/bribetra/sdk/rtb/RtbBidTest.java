/*
 * Checks that RtbBid reads a bid's JSON, writes it back through toJson, and turns the bid's
 * markup, resource list and URL list into creatives. It also checks that the markup alone decides
 * between the VAST and MRAID formats, and that a bid missing a required key throws
 * NetworkParseException. Every test starts from the bid() helper and changes only the markup or
 * removes one key.
 */
package com.bribetra.sdk.rtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bribetra.sdk.creative.Creative;
import com.bribetra.sdk.creative.CreativeType;
import com.bribetra.sdk.creative.InlineCreative;
import com.bribetra.sdk.exception.parsing.NetworkParseException;
import com.bribetra.sdk.model.DisplayFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RtbBidTest {

    /**
     * Builds a complete bid around the given markup, with one meta_data resource that has an ad
     * id, a name and one property. It also holds two creative URLs, of which only the first parses
     * as a URL. Width is a string while ow and oh are numbers, matching the types the assertions
     * compare against.
     */
    private JSONObject bid(String markup) throws Exception {
        return new JSONObject()
                .put("i", "bid-1").put("c", markup).put("w", "320").put("afs", "key")
                .put("ow", 640).put("oh", 480).put("ts", "1700000000").put("fo", "interstitial")
                .put("r", new JSONArray().put(new JSONObject()
                        .put("t", "meta_data").put("p", true).put("ai", "ad-9").put("n", "tracking")
                        .put("c", "{}").put("ps", new JSONObject().put("k", "v"))))
                .put("cr", new JSONArray().put("https://cdn.example.com/a/logo.png").put("not a url"));
    }

    @Test
    public void bidIsReadAndWrittenBackWithItsCreatives() throws Exception {
        RtbBid bid = new RtbBid(this.bid("<div>ad</div>"));
        // Parsing the output of toJson a second time checks that every field survives the round
        // trip, not only the first parse.
        RtbBid again = new RtbBid(bid.toJson());

        assertEquals("bid-1", again.bidId);
        assertEquals("320", again.width);
        assertEquals("key", again.afsKey);
        assertEquals(Integer.valueOf(640), again.originalWidth);
        assertEquals(Integer.valueOf(480), again.originalHeight);
        assertEquals("1700000000", again.timestamp);
        assertEquals(DisplayFormat.INTERSTITIAL, again.format);

        List<Creative> creatives = new ArrayList<Creative>(again.getCreatives());
        // Three creatives come out: the markup as an inline creative, the logo URL, and the
        // meta_data resource; the "not a url" entry yields none.
        assertEquals(3, creatives.size());
        assertTrue(creatives.get(0) instanceof InlineCreative);
        assertEquals("<div>ad</div>", creatives.get(0).getContent());
        assertEquals(CreativeType.MEDIA, creatives.get(0).type);
        // The order of the last two creatives is not asserted, so each one is told apart by
        // whether it has a URL.
        for (Creative creative : creatives.subList(1, 3)) {
            if (creative.hasUrl()) {
                assertEquals("https://cdn.example.com/a/logo.png", creative.getUrl().toString());
                assertEquals(CreativeType.MEDIA, creative.type);
                // A URL creative takes its ad id from the bid's id, while the resource creative
                // takes its ad id from its own ai key.
                assertEquals("bid-1", creative.getAdId());
            } else {
                assertEquals("tracking", creative.getName());
                assertEquals("ad-9", creative.getAdId());
                assertEquals("v", creative.getProperty("k"));
                assertEquals(CreativeType.META_DATA, creative.type);
            }
        }
        // the inline creative has no name: it is known by its bid, in a set too
        assertEquals(creatives.get(0), bid.getCreatives().iterator().next());
        // Three distinct members in a HashSet shows that equals and hashCode keep all three
        // creatives apart, the nameless inline one included.
        assertEquals(3, new HashSet<Creative>(creatives).size());
    }

    @Test
    public void markupWithVastIsShownAsVideo() throws Exception {
        RtbBid bid = new RtbBid(this.bid("<?xml version=\"1.0\"?><VAST version=\"3.0\"></VAST>"));

        assertEquals(AdFormat.VAST, bid.getFormat());
        // VAST markup turns the inline creative's type into META_DATA, where plain HTML markup
        // gives MEDIA.
        assertEquals(CreativeType.META_DATA, bid.getCreatives().iterator().next().type);
        // A script that loads mraid.js is enough for the bid to be marked MRAID.
        assertEquals(AdFormat.MRAID, new RtbBid(this.bid("<script src=\"mraid.js\"></script>")).getFormat());
    }

    @Test
    public void bidWithoutARequiredKeyIsRefused() throws Exception {
        // Each required key is removed from a fresh bid in turn. The key is passed as the
        // assertion message, so a failure names it.
        for (String key : new String[] {"i", "c", "w"}) {
            JSONObject json = this.bid("<div>ad</div>");
            json.remove(key);
            assertThrows(key, NetworkParseException.class, () -> new RtbBid(json));
        }
    }
}
