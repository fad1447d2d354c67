/*
 * Builds a name-keyed table of the mediation networks listed in NetworkType, keeping only those
 * whose classes can be loaded, and logs what was found. getInstance lazily creates one shared
 * registry with double-checked locking. The volatile field lets other threads see a fully built
 * instance. getNetwork reads the table under the instance lock.
 */
package com.bribetra.sdk.core.manager;

import android.content.Context;

import com.bribetra.sdk.mediation.MediationNetwork;
import com.bribetra.sdk.mediation.NetworkType;
import com.bribetra.sdk.util.ContextHolder;
import com.bribetra.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class NetworkRegistry {

    private static volatile NetworkRegistry instance = null;

    private Map<String, MediationNetwork> networkMap;
    /**
     * Maps each registered network name to the string its getInfo returned at construction time.
     */
    Map<String, String> networkInfos;

    public NetworkRegistry() {
        // on rempli la map des networks
        this.networkMap = new HashMap<String, MediationNetwork>();
        this.networkInfos = new HashMap<String, String>();

        Context context = ContextHolder.getContext();
        for (NetworkType networkType : NetworkType.values()) {
            MediationNetwork network = networkType.network;
            if (network != null) {
                // getInfo runs before either put, so a network whose classes are absent throws
                // NoClassDefFoundError there and lands in neither map.
                try {
                    this.networkInfos.put(network.getName(), network.getInfo(context));
                    this.networkMap.put(network.getName(), network);
                } catch (NoClassDefFoundError e) {
                    // le network n'est pas present dans le pack
                }
            }
        }

        // The threshold is above one, so a map holding a single network still takes the warning
        // branch.
        if (this.networkMap.size() > 1) {
            Logger.log("Detected networks: ");
            for (MediationNetwork n : this.networkMap.values()) {
                // The entry named "RTB" is registered but left out of the listing.
                if ("RTB".equals(n.getName())) {
                    continue;
                }
                Logger.log("    " + n.getName() + " - " + n.getInfo(context));
            }
        } else {
            Logger.warn("No network detected. Do not forget to include partner network jar/aar.");
        }
    }

    public static NetworkRegistry getInstance() {
        if (instance == null) {
            synchronized (NetworkRegistry.class) {
                if (instance == null) {
                    instance = new NetworkRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a name that was never registered.
     */
    public final synchronized MediationNetwork getNetwork(String networkName) {
        return this.networkMap.get(networkName);
    }

}
