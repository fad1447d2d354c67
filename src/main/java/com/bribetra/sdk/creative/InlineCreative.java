/*
 * Creative that carries its markup in memory instead of a URL; it is always persistent and has no
 * name, so equality and hashing go through its bid.
 */
package com.bribetra.sdk.creative;

import com.bribetra.sdk.rtb.RtbBid;

import java.net.URL;

public class InlineCreative extends Creative {

    private String content = null;

    public InlineCreative(RtbBid bid, CreativeType type, String content) {
        super(bid, type, true);
        this.content = content;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public final boolean hasUrl() {
        return false;
    }

    @Override
    public final URL getUrl() {
        return null;
    }

    @Override
    public final boolean hasContent() {
        return true;
    }

    @Override
    public final String getContent() {
        return this.content;
    }

}
