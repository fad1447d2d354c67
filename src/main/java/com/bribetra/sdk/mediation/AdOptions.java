package com.bribetra.sdk.mediation;

/**
 * Options that an app may give an adapter's ad.
 */
public class AdOptions {
}
