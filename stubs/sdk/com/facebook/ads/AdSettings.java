// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here.
package com.facebook.ads;

public class AdSettings {

    private static String mediationService = null;

    /**
     * Names the mediation that loads the network's ads.
     */
    public static void setMediationService(String mediationService) {
        AdSettings.mediationService = mediationService;
    }
}
