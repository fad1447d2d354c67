package com.bribetra.sdk.network.cache.loader;

import com.bribetra.sdk.model.mediation.NetworkAdItem;

/**
 * Per-entry timeout scheduler; schedule takes a duration in milliseconds from now, and cancel
 * drops that entry's pending timeout.
 */
public interface NetworkOrderTimer {

    /**
     * Injecte le preloader dans le timer.
     */
    void setLoader(NetworkOrderLoader loader);

    /**
     * Injecte le listener pour etre notifie des expirations.
     */
    void setListener(ExpiryListener listener);

    /**
     * Demarre le timer.
     */
    void start();

    /**
     * Arrete le timer.
     */
    void stop();

    /**
     * Planifie une expiration
     */
    void schedule(NetworkAdItem network, long expireMillis);

    /**
     * Supprime le timeout pour le network donne.
     */
    void cancel(NetworkAdItem network);

    /**
     * Retourne true si le timer est en cours d'execution
     */
    boolean isRunning();

    /**
     * Called once for each expired entry.
     */
    interface ExpiryListener {
        void onExpired(NetworkAdItem network);
    }
}
