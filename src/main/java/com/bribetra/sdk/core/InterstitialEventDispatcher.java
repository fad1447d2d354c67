/*
 * Singleton that forwards interstitial events to one app listener, always on the main thread. Each
 * dispatch method wraps a single listener call in a Runnable and hands it to post. post drops the
 * event when no listener is set, and checks again when the Runnable runs, so a listener cleared in
 * between is not called. Calls are queued on the main looper, so they run after the dispatching
 * method has returned.
 */
package com.bribetra.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.bribetra.sdk.BribeTraInterstitialEventListener;
import com.bribetra.sdk.exception.ad.AdException;

/**
 * Classe responsable de distribuer les events au listener d'annonces interstitielles.
 * <p/>
 * Permet de dispatcher tous les évents sur le main thread.
 */
public class InterstitialEventDispatcher {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile InterstitialEventDispatcher instance = null;

    /**
     * Set by the app; while null, every dispatched event is discarded rather than queued.
     */
    public BribeTraInterstitialEventListener listener = null;

    public static InterstitialEventDispatcher getInstance() {
        if (InterstitialEventDispatcher.instance == null) {
            synchronized (InterstitialEventDispatcher.class) {
                if (InterstitialEventDispatcher.instance == null) {
                    InterstitialEventDispatcher.instance = new InterstitialEventDispatcher();
                }
            }
        }
        return InterstitialEventDispatcher.instance;
    }

    /**
     * Exécute la callback sur le main thread, si un listener est défini.
     *
     * @param runnable la callback à exécuter
     */
    public final void post(final Runnable runnable) {
        if (this.listener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time because the listener may be cleared between
                    // posting and execution.
                    if (InterstitialEventDispatcher.this.listener != null) {
                        runnable.run();
                    }
                }
            };

            // A new main-looper Handler is made on each call; the callback runs asynchronously on
            // the UI thread.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public final void dispatchAdCached() {
        this.post(new Runnable() {
            @Override
            public void run() {
                InterstitialEventDispatcher.this.listener.onAdCached();
            }
        });


    }


    public final void dispatchAdHidden() {
        this.post(new Runnable() {
            @Override
            public void run() {
                InterstitialEventDispatcher.this.listener.onAdHidden();
            }
        });
    }

    public final void dispatchError(final AdException error) {
        this.post(new Runnable() {
            @Override
            public void run() {
                // The listener receives the exception's error field, not the exception itself.
                InterstitialEventDispatcher.this.listener.onError(error.error);
            }
        });
    }
}
