/*
 * Ties each ad format to one shared renderer instance, the creative type given to a bid's inline
 * markup, an autoplay flag, and a factory that builds a new handler on each createHandler call.
 */
package com.bribetra.sdk.rtb;

import com.bribetra.sdk.display.rtb.renderer.AdRenderer;
import com.bribetra.sdk.display.rtb.renderer.MraidRenderer;
import com.bribetra.sdk.display.rtb.renderer.VastRenderer;
import com.bribetra.sdk.handler.AdHandler;
import com.bribetra.sdk.handler.MraidAdHandler;
import com.bribetra.sdk.handler.VastAdHandler;
import com.bribetra.sdk.creative.CreativeType;

public enum AdFormat {

    MRAID("MRAID", new MraidRenderer(), CreativeType.MEDIA, false) {
        @Override
        public AdHandler createHandler() {
            return new MraidAdHandler();
        }
    },
    VAST("VAST", new VastRenderer(), CreativeType.META_DATA, true) {
        @Override
        public AdHandler createHandler() {
            return new VastAdHandler();
        }
    };

    private String formatName;
    public AdRenderer renderer;
    /**
     * Package-visible so RtbBid.getCreatives can type its inline creative: MEDIA for MRAID,
     * META_DATA for VAST.
     */
    CreativeType mediaType;
    private boolean autoPlay;

    private AdFormat(String formatName, AdRenderer renderer, CreativeType mediaType, boolean autoPlay) {
        this.formatName = formatName;
        this.renderer = renderer;
        this.mediaType = mediaType;
        this.autoPlay = autoPlay;
    }

    // each format overrides this with its own handler
    public AdHandler createHandler() {
        return null;
    }

}
