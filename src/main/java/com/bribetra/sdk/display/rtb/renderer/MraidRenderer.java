package com.bribetra.sdk.display.rtb.renderer;

/**
 * Stand-in for the SDK's MRAID renderer, which is not rebuilt here: nothing calls it yet.
 */
public class MraidRenderer implements AdRenderer {
}
