/*
 * Looks up the device's active network through the system ConnectivityManager, for callers that
 * need to know whether and how the device is connected.
 */
package com.bribetra.sdk.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Returns null when the device has no active network. Needs ACCESS_NETWORK_STATE.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}
