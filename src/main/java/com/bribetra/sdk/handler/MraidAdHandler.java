package com.bribetra.sdk.handler;

/**
 * Stand-in for the SDK's MRAID display handler, part of its renderers, which are not
 * rebuilt here: nothing calls it yet.
 */
public class MraidAdHandler implements AdHandler {
}
