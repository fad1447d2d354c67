/*
 * Only INTERSTITIAL exists; each type carries its wire name and its enable bit for AdStats.
 */
package com.bribetra.sdk.model.mediation;

public enum AdType {

    INTERSTITIAL("interstitial", 4);

    /**
     * Used in file names and in requests to the ad server.
     */
    public final String name;
    /**
     * The bit that enables this type in AdStats.isEnabledFor.
     */
    public final int flag;

    AdType(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }
}
