package com.bribetra.sdk.display.rtb.renderer;

/**
 * Stand-in for the SDK's RTB ad renderer, which is not rebuilt here: nothing calls it yet.
 */
public interface AdRenderer {
}
