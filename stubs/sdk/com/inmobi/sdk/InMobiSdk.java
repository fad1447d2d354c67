// Stand-in for the InMobi SDK, an ad service that is not rebuilt here.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    private static String accountId = null;

    private InMobiSdk() {
    }

    /**
     * Starts the SDK for the publisher's account.
     */
    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    /**
     * Returns fixed text, not the version number the real SDK reports.
     */
    public static String getVersion() {
        return "stand-in";
    }
}
