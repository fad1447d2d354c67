package com.bribetra.sdk.handler;

/**
 * Stand-in for the SDK's VAST display handler, part of its renderers, which are not
 * rebuilt here: nothing calls it yet.
 */
public class VastAdHandler implements AdHandler {
}
