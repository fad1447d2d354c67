package com.bribetra.sdk.network.cache.loader;

import android.os.Handler;
import android.os.Looper;

import com.bribetra.sdk.mediation.LoadCallback;
import com.bribetra.sdk.mediation.MediationError;
import com.bribetra.sdk.model.mediation.NetworkAdItem;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ce loader charge les pubs pour des adapteurs donnes, selon un ordre specifique.
 * Il s'arrete quand une pub est chargee ou que tous les adaptateurs ont termines.
 * <p>
 * Il ne re-essai pas les reseaux en cas d'erreur.
 */
public final class NetworkOrderLoader {

    public Listener listener;
    public NetworkOrderTimer timer;
    boolean mainThread;
    public boolean paused;

    private NetworkOrder networkOrder;
    private Map<NetworkAdItem, NetworkState> states = new HashMap<>();
    private int initialCount;
    private int maxCount;
    private long intervalMillis;

    /**
     * onStatusChanged sends onLoaded or onExhausted only while both flags are false, so from there
     * at most one of the two is ever sent.
     */
    private boolean filledNotified = false;
    private boolean exhaustedNotified = false;

    /**
     * A timeout marks the entry TIMEOUT and then follows the same path as a response from the
     * adapter.
     */
    private final NetworkOrderTimer.ExpiryListener timeoutListener = new NetworkOrderTimer.ExpiryListener() {
        @Override
        public final void onExpired(NetworkAdItem network) {
            getState(network).setStatus(State.TIMEOUT);
            onStatusChanged(network);
        }
    };

    public NetworkOrderLoader(NetworkOrder networkOrder, NetworkOrderTimer timer, int initialCount, int maxCount, long intervalMillis) {
        this.networkOrder = networkOrder;
        this.mainThread = true;
        this.initialCount = initialCount;
        this.maxCount = maxCount;
        this.intervalMillis = intervalMillis;
        this.timer = timer;
        // The timer keeps the loader so its ticks can read getAllowedCount and call loadAds.
        this.timer.setLoader(this);
        this.timer.setListener(this.timeoutListener);
    }

    /**
     * getAllowedCount measures elapsed time from this construction time.
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * Propage les changements d'une ligne à une autre ligne.
     */
    private void changeStates(NetworkAdItem network, State from, State to) {
        // Only entries after the given one in the order, with the same name and currently in state
        // from, are changed, and each change goes through onStatusChanged. Example: with [A, B,
        // A2], where A2 has A's name, a timeout of A moves A2 from WAITING to
        // WAITING_FOR_RESPONSE.
        boolean afterNetwork = false;
        for (NetworkAdItem n : this.networkOrder.adItems) {
            if (!afterNetwork) {
                afterNetwork = (n == network);
            } else {
                if (n.network.equals(network.network)) {
                    NetworkState networkState = this.getState(n);
                    if (networkState.getStatus() == from) {
                        networkState.setStatus(to);
                        this.onStatusChanged(n);
                    }
                }
            }
        }
    }

    /**
     * Creates a WAITING state on first access, so every entry of the order has one once it has
     * been looked up.
     */
    public final synchronized NetworkState getState(NetworkAdItem network) {
        NetworkState result = this.states.get(network);
        if (result == null) {
            result = new NetworkState(network);
            this.states.put(network, result);
        }
        return result;
    }

    /**
     * Demarre le preloading.
     */
    public final synchronized void loadAds() {
        // An empty order reports exhaustion at once, without checking the notified flags and
        // without starting the timer.
        if (this.networkOrder.isEmpty()) {
            // rien a faire si la config est vide
            this.listener.onExhausted();
            this.exhaustedNotified = true;
            return;
        }

        // si une ad est prete ou en cours, on s'arrete la
        boolean readyOrLoading = false;
        int loadingCount = 0;
        // Stops at the first LOADED entry; if no earlier entry is WAITING or WAITING_FOR_RESPONSE,
        // nothing new is started.
        for (NetworkAdItem n : this.networkOrder.adItems) {
            NetworkState networkState = this.getState(n);
            if (networkState.getStatus() == State.WAITING_FOR_RESPONSE || networkState.getStatus() == State.WAITING) {
                loadingCount++;
            }
            if (networkState.getStatus() == State.LOADED) {
                readyOrLoading = (loadingCount == 0);
                break;
            }
        }

        // While paused nothing new starts, but callbacks still update states.
        if (readyOrLoading || this.paused) {
            return;
        }

        // demarre le timer s'il ne tourne pas
        if (!this.timer.isRunning()) {
            this.timer.start();
        }

        // on fait une copie de la config
        List<NetworkAdItem> toLoad = new ArrayList<>(this.networkOrder.adItems);
        // Entries are removed from the toLoad copy, so networkOrder.adItems is left unchanged; a
        // name added to the skip list gets no further request in this pass.
        List<String> alreadyRunningNetworksToSkip = new ArrayList<>();

        // combien de networks on dait modifier pour respecter le nombre max
        int allowed = this.getAllowedCount();
        // detecte si un network est deja en cours de chargement
        boolean alreadyLoading = false;
        // detecte si une network est entre en LOADED
        boolean loaded = false;
        // compte le nombre de reseaux en cours
        int nStarted = 0;

        // First pass keeps only the entries to start now: none after a LOADED entry, one request
        // per name, and entries already LOADING count toward the allowed number. Example: allowed
        // 2 and [A LOADING, B, C] starts B only.
        Iterator<NetworkAdItem> iterator = toLoad.iterator();
        NetworkAdItem network;
        NetworkState networkState;
        while (iterator.hasNext()) {
            network = iterator.next();
            networkState = this.getState(network);

            if (alreadyRunningNetworksToSkip.contains(network.network)) {
                iterator.remove();        // skip car doublon
                continue;
            }
            if (loaded) {
                iterator.remove();        // skip car un autre reseau a fourni un resultat
                continue;
            }
            if (networkState.getStatus() == State.LOADED) {
                iterator.remove();
                loaded = true;
                continue;
            }

            // Reads status directly, so an expired entry whose stored status is LOADING still
            // blocks its name.
            alreadyLoading = (networkState.status == State.LOADING);
            if (alreadyLoading) {
                // on marque le reseau comme toujours en cours s'il y a des doublons
                alreadyRunningNetworksToSkip.add(network.network);
                iterator.remove();
                nStarted++;
                continue;
            }

            // finished also covers WAITING_FOR_RESPONSE and EXPIRED, so those are never restarted;
            // only TIMEOUT blocks later entries of the same name.
            if (networkState.getStatus().finished) {
                // network a deja termine
                if (networkState.getStatus() == State.TIMEOUT) {
                    // skip tous les doublons pour cette meme ad_network
                    // on evite ainsi de relancer plein de reseaux lents/timeout
                    alreadyRunningNetworksToSkip.add(network.network);
                }
                iterator.remove(); // skip car deja termine
                continue;
            }
            // A WAITING entry kept here counts as started before it is launched.
            if (nStarted < allowed) {
                alreadyRunningNetworksToSkip.add(network.network);
                nStarted++;
                continue;
            }

            // on saute, car on a deja le nombre max de reseaux de demarres
            iterator.remove();
        }

        // on lance le preloading pour les reseaux restants
        iterator = toLoad.iterator();
        while (iterator.hasNext()) {
            network = iterator.next();
            networkState = this.getState(network);
            // A nested loadAds, run by an earlier entry's ERROR below, may have started it already.
            if (networkState.getStatus() != State.WAITING) {
                continue;
            }

            // LOADING is set before loadAd so a callback made during loadAd replaces it instead of
            // being overwritten.
            networkState.setStatus(State.LOADING);
            try {
                network.ad.setListener(new NetworkListener(network));
                network.ad.loadAd();
            } catch (Throwable e) {
                Logger.log("Error caught when loading ad from network '%s'. Mediation will continue.", network.network, e);
                ErrorReporter.report("NetworkOrderLoader.loadNetwork", network.network, networkOrder.adType, e);
                networkState.setStatus(State.ERROR);
            }
            // Only a request still LOADING gets a timeout; a callback during loadAd has already
            // settled it.
            if (networkState.getStatus() == State.LOADING) {
                // demare le decompte du timeout
                this.timer.schedule(network, network.networkInfo.getTimeoutMillis());
            }
            // Sent for every launched entry, failed ones included, before the ERROR is processed.
            this.listener.onNetworkStarted(network);
            if (networkState.getStatus() == State.ERROR) {
                // onStatusChanged calls loadAds again, so this can recurse while the outer loop
                // continues over its own copy, skipping the entries that the nested pass started.
                this.onStatusChanged(network);
            }
        }
    }

    final int getAllowedCount() {
        // intervalMillis must be positive. Example: initialCount 1, maxCount 3, intervalMillis
        // 5000: after 12 s this gives 2 + 1 = 3; after 20 s, 4 + 1 is capped at 3.
        int count = (int) ((System.currentTimeMillis() - this.startTime) / this.intervalMillis);
        // Elapsed time below zero, from the clock moving back, counts as 0.
        if (count < 0) {
            count = 0;
        }
        if (count + this.initialCount > this.maxCount) {
            return this.maxCount;
        }
        return count + this.initialCount;
    }

    /**
     * Appele pour chaque demande du network quand le statut change.
     */
    final synchronized void onStatusChanged(NetworkAdItem network) {
        // Cancelled first so a request that has answered cannot also time out later.
        this.timer.cancel(network);
        State status = this.getState(network).getStatus();
        // A timed-out name holds its later duplicates in WAITING_FOR_RESPONSE, which counts as
        // finished and is never started; any other status except WAITING_FOR_RESPONSE puts them
        // back to WAITING.
        if (status == State.TIMEOUT) {
            // passe les doublons en attente de reponse
            this.changeStates(network, State.WAITING, State.WAITING_FOR_RESPONSE);
        } else if (status != State.WAITING_FOR_RESPONSE) {
            this.changeStates(network, State.WAITING_FOR_RESPONSE, State.WAITING);
        }
        if (this.listener != null) {
            this.listener.onNetworkStatusChanged(network, this.getState(network).getStatus().name());
            // hasLoadedAd is true only once a LOADED entry is reached before any unfinished one.
            if (!this.hasLoadedAd()) {
                // Notifie que chargement est termine
                boolean allFinished = true;
                for (NetworkAdItem n : this.networkOrder.adItems) {
                    NetworkState networkState = this.getState(n);
                    if (!networkState.getStatus().finished) {
                        allFinished = false;
                        break;
                    }
                    // A TIMEOUT keeps the order from being exhausted, since the slow request can
                    // still answer.
                    if (networkState.getStatus() == State.TIMEOUT) {
                        allFinished = false;
                        break;
                    }
                }
                if (allFinished) {
                    if (!this.filledNotified && !this.exhaustedNotified) {
                        this.exhaustedNotified = true;
                        this.listener.onExhausted();
                    }
                }
            } else {
                if (!this.filledNotified && !this.exhaustedNotified) {
                    this.filledNotified = true;
                    this.listener.onLoaded();
                }
            }
        }
        // Runs on every status change to fill the freed slot.
        this.loadAds();
    }

    public final Map<String, NetworkState> getStates() {
        Map<String, NetworkState> result = new HashMap<>();
        for (NetworkAdItem network : this.networkOrder.adItems) {
            NetworkState networkState = this.getState(network);
            result.put(network.network, networkState);
        }
        return result;
    }

    /**
     * Retourne true si le chargement est termine et si une pub a ete recue.
     */
    public final boolean hasLoadedAd() {
        // Walks in priority order: [A LOADING, B LOADED] gives false, since A has not finished.
        for (NetworkAdItem n : this.networkOrder.adItems) {
            NetworkState networkState = this.getState(n);
            if (networkState.getStatus() == State.LOADED) {
                return true;
            }
            if (!networkState.getStatus().finished) {
                return false;
            }
        }
        return false;
    }

    /**
     * Retourne true si tous les reseaux ont termine
     * (ont respecte le timeout ou ont repondu ou remonte une erreur).
     */
    public final boolean isExhausted() {
        // LOADED is not finished, so any loaded entry makes this false.
        for (NetworkAdItem n : this.networkOrder.adItems) {
            NetworkState networkState = this.getState(n);
            if (!networkState.getStatus().finished) {
                return false;
            }
        }
        return true;
    }

    /**
     * finished means the entry will not be started again; LOADED is not finished, while
     * WAITING_FOR_RESPONSE is.
     */
    public enum State {
        WAITING("WAITING", false),
        LOADING("LOADING", false),
        LOADED("LOADED", false),
        NO_MORE_INVENTORY("NO_MORE_INVENTORY", true),
        ERROR("ERROR", true),
        TIMEOUT("TIMEOUT", true),
        WAITING_FOR_RESPONSE("WAITING_FOR_RESPONSE", true),
        EXPIRED("EXPIRED", true);

        public String label;
        boolean finished;

        State(String label, boolean finished) {
            this.label = label;
            this.finished = finished;
        }
    }

    public static final class NetworkState {

        public Long loadStartMillis;
        public Long loadedMillis;
        public NetworkAdItem network;
        State status;

        public NetworkState(NetworkAdItem network) {
            this.loadStartMillis = null;
            this.loadedMillis = null;
            this.status = State.WAITING;
            this.network = network;
        }

        public final State getStatus() {
            // An expired entry reports EXPIRED whatever its stored status; the stored value is
            // kept.
            if (this.network.isExpired()) {
                return State.EXPIRED;
            }
            return this.status;
        }

        public final void setStatus(State s) {
            // Each entry into LOADING or LOADED overwrites the previous timestamp.
            if (s == State.LOADING) {
                this.loadStartMillis = System.currentTimeMillis();
            }
            if (s == State.LOADED) {
                this.loadedMillis = System.currentTimeMillis();
            }
            this.status = s;
        }

    }

    public interface Listener {
        void onNetworkStarted(NetworkAdItem n);

        void onNetworkStatusChanged(NetworkAdItem n, String status);

        void onLoaded();

        void onExhausted();
    }

    public final class NetworkListener implements LoadCallback {

        // le network associe au listener
        private NetworkAdItem network;

        public NetworkListener(NetworkAdItem network) {
            this.network = network;
        }

        // partage la logique pour traiter la mise a jour du status
        private void notifyStatusChanged(final NetworkAdItem entry) {
            // mainThread is set true in the constructor, so callbacks normally go through the main
            // looper; exceptions there are logged, not thrown.
            if (NetworkOrderLoader.this.mainThread) {
                // on est dans un autre thread, on force le main thread pour le timer et la gestion de stat
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            NetworkOrderLoader.this.onStatusChanged(entry);
                        } catch (Throwable e) {
                            Logger.log("AdLoadingStateListenerImpl.notifyStatusChangedForNetwork", e);
                        }
                    }
                });
            } else {
                // appel direct, sans passer par le main thread
                NetworkOrderLoader.this.onStatusChanged(entry);
            }
        }

        @Override
        public final void onLoaded() {
            // changemment de statut
            NetworkOrderLoader.this.getState(this.network).setStatus(State.LOADED);
            // notification des autres listener
            this.notifyStatusChanged(this.network);
        }

        @Override
        public final void onFailed(MediationError error) {
            NetworkState networkState = NetworkOrderLoader.this.getState(this.network);
            // analyse le resultat en focntion du type d'erreur
            switch (error.category) {
                case NO_MORE_INVENTORY:
                    networkState.setStatus(State.NO_MORE_INVENTORY);
                    break;
                case NETWORK:
                    if (error.network != null) {
                        Object[] args = {error.network.getName(), error.getErrorCode()};
                    }
                    networkState.setStatus(State.ERROR);
                    break;
                case INTEGRATION:
                case UNKNOWN:
                    if (error.network != null) {
                        Logger.warn(
                                "Unexpected error occurred when loading ad for network '" + error.network.getName() + "'. " +
                                        "Category: " + error.category.label + ". " +
                                        "Error code: " + error.getErrorCode()
                        );
                    }
                    networkState.setStatus(State.ERROR);
                    break;
                // Other categories leave the status unchanged but still notify.
                default:
                    break;
            }
            this.notifyStatusChanged(this.network);
        }
    }
}
