/*
 * Creative reached only through a URL, with no inline content.
 */
package com.bribetra.sdk.creative;

import com.bribetra.sdk.rtb.RtbBid;
import com.bribetra.sdk.util.HashUtils;

import java.net.URL;

public class UrlCreative extends Creative {

    private URL url = null;

    public UrlCreative(RtbBid bid, CreativeType type, boolean persistent, URL url) {
        super(bid, type, persistent);
        this.url = url;
    }

    @Override
    public final String getName() {
        // The name is the first 6 characters of the SHA-1 hash of the text after the last '/', so
        // .../a/img.png and .../b/img.png get the same name and count as equal creatives.
        String strURL = this.url.toString();
        String fileName = strURL.substring(strURL.lastIndexOf('/') + 1);
        return HashUtils.hash("SHA-1", fileName).substring(0, 6);
    }

    @Override
    public final boolean hasUrl() {
        return true;
    }

    @Override
    public final URL getUrl() {
        return this.url;
    }

    @Override
    public final boolean hasContent() {
        return false;
    }

    @Override
    public final String getContent() {
        return null;
    }

}
