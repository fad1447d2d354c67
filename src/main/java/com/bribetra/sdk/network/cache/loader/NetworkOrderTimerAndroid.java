/*
 * Drives a NetworkOrderLoader from a once-a-second CountDownTimer on the main looper. Each tick
 * re-runs loadAds when the loader's allowed count differs from the last one seen. It then removes
 * scheduled timeouts whose deadline has passed and reports each one to the expiry listener.
 * schedule and cancel share the pending list under lock, so they can be called from any thread.
 * start and stop post to the main looper, so the TickTimer is created and cancelled there.
 * setLoader and setListener must be called before the timer ticks, because onTick dereferences
 * both.
 */
package com.bribetra.sdk.network.cache.loader;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.model.mediation.NetworkAdItem;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation Android du timer.
 * Detecte les reseaux qui expirent et relance le preloader.
 */
public final class NetworkOrderTimerAndroid implements NetworkOrderTimer {

    /**
     * Guards only the pending list; tickTimer is read and written without it.
     */
    Object lock = new Object();
    NetworkOrderLoader loader;
    ExpiryListener listener;
    List<ScheduledEntry> pending = new ArrayList<>();
    TickTimer tickTimer;

    /**
     * Example with initialCount 1, maxCount 3 and intervalMillis 5000: the count is 1 at start, 2
     * after 5 s, then stays at 3 from 10 s on. So loadAds is re-run by the ticks near 5 s and 10 s
     * only.
     */
    long lastAllowedCount;

    AdType adType;

    public NetworkOrderTimerAndroid(AdType adType) {
        this.adType = adType;
    }

    @Override
    public final void setLoader(NetworkOrderLoader loader) {
        this.loader = loader;
        if (loader != null) {
            // Taking the count here keeps the first tick from calling loadAds unless an interval
            // has already elapsed.
            this.lastAllowedCount = loader.getAllowedCount();
        }
    }

    @Override
    public final void setListener(ExpiryListener listener) {
        this.listener = listener;
    }

    @Override
    public final void cancel(NetworkAdItem network) {
        synchronized (this.lock) {
            Iterator<ScheduledEntry> iterator = this.pending.iterator();
            while (iterator.hasNext()) {
                ScheduledEntry entry = iterator.next();

                // Compares by identity and removes only the first match, so a network scheduled
                // twice keeps one pending entry.
                if (entry.network == network) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    @Override
    public final void schedule(NetworkAdItem network, long expireMillis) {
        synchronized (this.lock) {
            ScheduledEntry entry = new ScheduledEntry();
            entry.network = network;
            // Stores an absolute deadline. Deadlines are only checked on ticks, so a timeout is
            // reported up to about a second late.
            entry.expiryTime = System.currentTimeMillis() + expireMillis;
            this.pending.add(entry);
        }
    }

    @Override
    public final boolean isRunning() {
        // tickTimer is set only once the posted runnable runs, so this reports false right after
        // start() returns.
        return this.tickTimer != null;
    }

    @Override
    public final synchronized void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // A second start posted before the first has run keeps the running timer.
                    if (NetworkOrderTimerAndroid.this.tickTimer == null) {
                        NetworkOrderTimerAndroid.this.tickTimer = new TickTimer();
                        NetworkOrderTimerAndroid.this.tickTimer.start();
                    }
                } catch (Throwable e) {
                    Logger.log("NetworkOrderLoaderTimerAndroidImpl.start", e);
                    ErrorReporter.report("NetworkOrderLoaderTimerAndroidImpl.start", NetworkOrderTimerAndroid.this.adType, e);
                }
            }
        });
    }

    @Override
    public final synchronized void stop() {
        // Posted even while tickTimer is unset, so it also cancels a timer whose posted start has
        // not run yet: the main looper runs that start first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (NetworkOrderTimerAndroid.this.tickTimer != null) {
                        NetworkOrderTimerAndroid.this.tickTimer.cancel();
                        NetworkOrderTimerAndroid.this.tickTimer = null;
                    }
                } catch (Throwable e) {
                    Logger.log("NetworkOrderLoaderTimerAndroidImpl.stop", e);
                    ErrorReporter.report("NetworkOrderLoaderTimerAndroidImpl.stop", NetworkOrderTimerAndroid.this.adType, e);
                }
            }
        });
    }

    private final class ScheduledEntry {
        public NetworkAdItem network;

        // timestamp auquel le timeout arrivera
        public long expiryTime;
    }

    // tique chaque seconde pour lancer les computepreloading, et detecte les expiration.
    private final class TickTimer extends CountDownTimer {

        public TickTimer() {
            // A Long.MAX_VALUE duration means the countdown never realistically finishes; it just
            // ticks every 1000 ms.
            super(Long.MAX_VALUE, 1000L);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            if (NetworkOrderTimerAndroid.this.loader.getAllowedCount() != NetworkOrderTimerAndroid.this.lastAllowedCount) {
                // notifie le preloader
                NetworkOrderTimerAndroid.this.loader.loadAds();
                // The count is read again after loadAds so the stored value is the one current at
                // the end of this tick.
                NetworkOrderTimerAndroid.this.lastAllowedCount = NetworkOrderTimerAndroid.this.loader.getAllowedCount();
            }

            // detecte les pending expires
            List<NetworkAdItem> expired = new ArrayList<>();
            // Listeners are called after the lock is released and the iteration is done. onExpired
            // leads to the loader's onStatusChanged, which calls cancel and possibly schedule, and
            // those modify the pending list.
            synchronized (NetworkOrderTimerAndroid.this.lock) {

                long now = System.currentTimeMillis();
                ScheduledEntry entry;
                Iterator<ScheduledEntry> iterator;

                iterator = NetworkOrderTimerAndroid.this.pending.iterator();
                while (iterator.hasNext()) {
                    entry = iterator.next();

                    // The comparison is strict, so an entry whose deadline equals now waits for
                    // the next tick.
                    if (entry.expiryTime < now) {
                        iterator.remove();
                        expired.add(entry.network);
                    }
                }
            }
            for (NetworkAdItem expiredNetwork : expired) {
                NetworkOrderTimerAndroid.this.listener.onExpired(expiredNetwork);
            }
        }

        @Override
        public final void onFinish() {
            // rien a faire
        }
    }
}
