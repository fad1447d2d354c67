/*
 * Drives mediation for one ad type. A network order, a list of network ad items with a ttl, is
 * fetched by NetworkOrderRequestManager. Its listener posts the order to the main thread and
 * passes it to processNetworkOrder. That method checks the order against the config and the ttl,
 * initializes each network and creates its ad, and caches the order in currentOrder and
 * ConfigStore. It then starts a NetworkOrderLoader. requestAd reuses a cached order. checkCanShow
 * and show look for a loaded item, report loading status and fill rate, then display the ad,
 * record the impression and clear the order. Every rejected order goes through clearAndDismiss,
 * which also requests a replacement.
 */
package com.bribetra.sdk.core.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bribetra.sdk.core.AdTypeHolder;
import com.bribetra.sdk.core.ConfigManager;
import com.bribetra.sdk.core.InterstitialEventDispatcher;
import com.bribetra.sdk.core.MediationEventReporter;
import com.bribetra.sdk.network.cache.loader.NetworkOrderLoader;
import com.bribetra.sdk.network.cache.loader.NetworkOrderTimerAndroid;
import com.bribetra.sdk.exception.ad.AdException;
import com.bribetra.sdk.exception.ad.AdNotReadyException;
import com.bribetra.sdk.exception.ad.NoFillException;
import com.bribetra.sdk.exception.ad.show.AdNotRequestedException;
import com.bribetra.sdk.exception.ad.show.ShowTooFrequentException;
import com.bribetra.sdk.exception.network.MissingNetworkConfigException;
import com.bribetra.sdk.exception.network.NetworkException;
import com.bribetra.sdk.exception.network.NetworkSkippedException;
import com.bribetra.sdk.mediation.MediationNetwork;
import com.bribetra.sdk.mediation.NetworkAd;
import com.bribetra.sdk.mediation.NetworkAdListener;
import com.bribetra.sdk.model.config.AdAction;
import com.bribetra.sdk.stats.AdStats;
import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.model.mediation.NetworkAdItem;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.request.ImpressionRequest;
import com.bribetra.sdk.util.ContextHolder;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.capping.ImpressionCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Classe de base permettant de factoriser le code destiné à la gestion de la médiation.
 * Chaque manager de médiation (Interstitial, ...) doit étendre cette classe.
 */

public abstract class AbstractNetworkMediationManager {

    /**
     * Fetches new orders; requireNetworkOrder reads its currentRequest and lastError to decide
     * which error to throw.
     */
    private NetworkOrderRequestManager orderManager;
    protected ConfigManager adConfigManager;
    private NetworkRegistry networkRegistry;
    private ImpressionCounter impressionCounter;

    /**
     * Set when the loader runs out of networks and reset to 0 once an ad loads;
     * processNetworkOrder measures the no-fill grace period from it.
     */
    long lastExhaustedTime = 0L;
    /**
     * Persistent copy of the current order for this ad type; saved whenever currentOrder changes
     * or an ad updates its load parameters.
     */
    ConfigStore orderStore;
    /**
     * In-memory order; null after every clear.
     */
    NetworkOrder currentOrder = null;
    protected InterstitialEventDispatcher dispatcher;
    protected AdTypeHolder adTypeHolder;
    private MediationEventReporter eventReporter;
    /**
     * Set by the first requestAd; requireNetworkOrder uses it to choose between
     * AdNotReadyException and the subclass's not-requested error.
     */
    private boolean loadRequested = false;
    /**
     * While true, requestAd does nothing.
     */
    protected boolean disabled = false;

    /**
     * Listener permettant de gérer les events de la médiation
     */
    private final NetworkAdListener mediationListener = new NetworkAdListener() {
        @Override
        public final void onLoadParametersUpdated(NetworkAd mediationAd, JSONObject networkLoadParameters) {

            // Finds the item whose ad is the reporting ad, compared by identity, and persists its
            // new parameters. A rebuilt order then passes them back through setLoadParameters.
            NetworkOrder networkOrder = AbstractNetworkMediationManager.this.currentOrder;

            if (networkOrder != null) {

                NetworkAdItem adItem = null;

                for (NetworkAdItem searchAdItem : networkOrder.adItems) {
                    if (searchAdItem.ad == mediationAd) {
                        adItem = searchAdItem;
                        break;
                    }
                }

                if (adItem != null) {
                    adItem.loadParameters = networkLoadParameters;
                    AbstractNetworkMediationManager.this.orderStore.save(networkOrder);
                }
            }
        }
    };

    private final NetworkOrderLoader.Listener adListener = new NetworkOrderLoader.Listener() {

        @Override
        public void onLoaded() {

            // Resets the exhaustion time so the no-fill grace period no longer applies.
            AbstractNetworkMediationManager.this.dispatcher.dispatchAdCached();
            AbstractNetworkMediationManager.this.lastExhaustedTime = 0L;
        }

        @Override
        public void onNetworkStarted(NetworkAdItem networkAdItem) {
        }

        @Override
        public void onNetworkStatusChanged(NetworkAdItem networkAdItem, String networkStatus) {
        }

        @Override
        public void onExhausted() {

            // Starts the grace period during which an exhausted order is kept instead of replaced.
            AbstractNetworkMediationManager.this.lastExhaustedTime = System.currentTimeMillis();
        }
    };

    /**
     * Listener permettant de gérer les events de la médiation
     */
    private final NetworkOrderRequestManager.Listener orderListener = new NetworkOrderRequestManager.Listener() {
        @Override
        public final void onNextNetworkOrderReceived(final NetworkOrder networkOrder) {

            // Processing happens on the main thread. Passing false means a valid but empty order
            // is cached and loaded instead of being discarded and requested again.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    try {

                        AbstractNetworkMediationManager.this.processNetworkOrder(
                                networkOrder,
                                false
                        );

                    } catch (AdException error) {
                        // The received order is cleared with nothing excluded, so all its ads are
                        // destroyed, before the error is reported.
                        AbstractNetworkMediationManager.this.clearNetworkOrder(networkOrder, null);
                        error.report();
                    } catch (Throwable t) {
                        Logger.error("AbstractNetworkMediationManager#NetworkOrderRequestManager.onNextNetworkOrderReceived", t);
                        ErrorReporter.report("AbstractNetworkMediationManager#NetworkOrderRequestManager.onNextNetworkOrderReceived", null, getAdType(), t);
                    }
                }
            });

        }
    };

    /**
     * getAdType is called during construction, before subclass fields are set, so overrides must
     * return a value that needs no instance state.
     */
    protected AbstractNetworkMediationManager(ConfigManager adConfigManager, ImpressionCounter impressionCounter, InterstitialEventDispatcher dispatcher, NetworkRegistry networkRegistry) {

        this.networkRegistry = networkRegistry;
        this.orderStore = new ConfigStore(this.getAdType());
        this.orderManager = new NetworkOrderRequestManager(this.getAdType(), adConfigManager, networkRegistry);
        this.adConfigManager = adConfigManager;
        this.impressionCounter = impressionCounter;
        this.dispatcher = dispatcher;
        this.adTypeHolder = new AdTypeHolder(this.getAdType());
        this.eventReporter = new MediationEventReporter(adConfigManager, this.adTypeHolder);

        // From here on, each order the request manager delivers flows through orderListener into
        // processNetworkOrder.
        this.orderManager.listener = this.orderListener;
    }

    protected abstract AdType getAdType();

    /**
     * Détruit les éléments de la réponse de médiation :
     * - Appel de destroy() sur les annonces de la médiation, sauf celle exclue
     * - Nettoie la réponse de médiation et la retire du cache
     */
    private void clearNetworkOrder(NetworkOrder networkOrder, NetworkAd exclude) {

        // First, reset the loader and its timer

        if (networkOrder != null) {

            // Stop the loader
            if (networkOrder.loader != null) {
                // Detach the listener, to prevent any further processing of
                // the network order relative to this clear.
                networkOrder.loader.listener = null;

                // Pausing and stopping the timer halts further loading; the listener was already
                // detached, so late loader events are ignored.
                networkOrder.loader.paused = true;
                networkOrder.loader.timer.stop();
            }

            networkOrder.loader = null;

            // Every ad except exclude is destroyed; show passes the displayed ad here so it
            // survives until it is hidden. A failing destroy is logged and the loop continues.
            for (NetworkAdItem adItem : networkOrder.adItems) {

                if (adItem.ad != null && adItem.ad != exclude) {
                    try {
                        adItem.ad.destroy();
                    } catch (Throwable t) {
                        Logger.error("Error caught while dismissing network '%s'. Mediation will continue.", adItem.network, t);
                        ErrorReporter.report("AbstractNetworkMediationManager.clearNetworkOrder", adItem.network, this.getAdType(), t);
                    }
                }

                // Clearing these fields leaves the items free of ad objects, so the order cannot
                // later show an ad that was already destroyed.
                adItem.networkInfo = null;
                adItem.loadParameters = null;
                adItem.ad = null;
            }
        }

        // Runs even for a null order: it nulls currentOrder and saves null to the store.
        this.setNetworkOrder(null);
    }

    /**
     * Cache et enregistre la source de médiation
     *
     * @param networkOrder
     */
    private void setNetworkOrder(NetworkOrder networkOrder) {
        this.currentOrder = networkOrder;
        this.orderStore.save(networkOrder);
    }

    public final void processNetworkOrder(NetworkOrder networkOrder, boolean requestNewOrder) {
        try {

            boolean invalidate = false;

            // An order that is already loading is kept unless its loader is exhausted and the
            // grace period has ended. With no config, invalidate stays false and the order is
            // kept.
            if (NetworkOrder.isLoading(networkOrder)) {

                if (networkOrder.loader.isExhausted()) {

                    // We must check if we are in the grace period :
                    AdStats config = this.adConfigManager.getConfig();

                    // Example: noFillGraceMillis 60000 and exhaustion at 100000 keep the order at
                    // 150000 but clear it and request a new one at 170000. A clock moved back
                    // before 100000 also clears it.
                    if (config != null) {

                        // Get current time
                        long currentTime = System.currentTimeMillis();

                        // Check if we are in a grace period
                        if (currentTime >= this.lastExhaustedTime && currentTime <= this.lastExhaustedTime + config.noFillGraceMillis) {
                            invalidate = false;
                        } else {
                            invalidate = true;
                        }
                    }

                    if (invalidate) {

                        this.clearAndDismiss(networkOrder);
                    }
                }

            } else {

                // Without a config nothing can be checked, so the order is dropped and a new one
                // requested.
                if (this.adConfigManager.getConfig() == null) {

                    this.clearAndDismiss(networkOrder);
                } else {

                    boolean valid = false;

                    if (networkOrder != null) {

                        long currentTime = System.currentTimeMillis();

                        // ttl is in seconds. Example: timestamp 1000000 and ttl 300 make the order
                        // valid up to 1300000 inclusive; a current time earlier than the timestamp
                        // also makes it invalid.
                        valid =
                                currentTime >= networkOrder.timestamp &&
                                        currentTime <= networkOrder.timestamp + (networkOrder.ttl * 1000L);
                    }

                    if (valid) {

                        // Only requestAd passes true: there, an empty order is replaced at once
                        // rather than loaded.
                        if (requestNewOrder && (networkOrder == null || networkOrder.isEmpty())) {

                            this.clearAndDismiss(networkOrder);
                        } else {

                            // Retrieve the current activity
                            Activity activity = ContextHolder.getActivity();

                            // Adapters are built only for non-empty orders; an empty order still
                            // gets cached and a loader below.
                            if (networkOrder != null && !networkOrder.isEmpty()) {

                                AdStats config = ConfigManager.getInstance().getConfig();

                                Iterator<NetworkAdItem> it = networkOrder.adItems.iterator();
                                while (it.hasNext()) {
                                    NetworkAdItem adItem = it.next();

                                    // Retrieve the config of the current network
                                    JSONObject networkConfig = config.networkConfigs.get(adItem.network);
                                    // A network missing from the config stops processing of the
                                    // whole order.
                                    if (networkConfig == null) {
                                        throw new MissingNetworkConfigException(adItem.network, new Exception("No network configuration available for the network in config."));
                                    }

                                    // Per network: a skipped network is reported and removed; a
                                    // NetworkException aborts the whole order; any other failure
                                    // is logged and only that network is removed.
                                    try {
                                        // Initialize network if necessary
                                        MediationNetwork network = this.networkRegistry.getNetwork(adItem.network);
                                        // Each network is initialized at most once, with the
                                        // current activity and its own config.
                                        if (!network.isInitialized()) {
                                            network.initialize(activity, networkConfig);
                                        }
                                        adItem.networkInfo = network.getNetworkInfo();

                                        adItem.ad = network.createAd(activity);
                                        adItem.ad.initialize();
                                        // Restores parameters saved earlier by mediationListener,
                                        // which also receives later parameter updates.
                                        adItem.ad.setLoadParameters(adItem.loadParameters);
                                        adItem.ad.setListener(this.mediationListener);
                                    } catch (NetworkSkippedException skip) {
                                        skip.report();
                                        // Removal goes through the iterator so the loop over
                                        // adItems can continue.
                                        it.remove();
                                    } catch (NetworkException error) {
                                        throw error;
                                    } catch (Throwable t) {
                                        Logger.error("Error catched while initializing network '%s'. Mediation will continue without.", adItem.network, t);
                                        ErrorReporter.report("AbstractNetworkMediationManager.configureMediationAdaptersForNetworkOrder", adItem.network, networkOrder.adType, t);
                                        it.remove();
                                    }
                                }
                            }

                            // Cache the current network order
                            this.setNetworkOrder(networkOrder);

                            // Create the loader and start the ad loading.
                            if (networkOrder.loader == null) {

                                // A loader is created once per order, and an order that already
                                // has one keeps loading. The initial and maximum load counts and
                                // the interval come from the config.
                                AdStats config = this.adConfigManager.getConfig();

                                networkOrder.loader = new NetworkOrderLoader(
                                        networkOrder,
                                        new NetworkOrderTimerAndroid(this.getAdType())
                                        , config.initialLoadCount
                                        , config.maxLoadCount
                                        , config.loadCountIntervalMillis
                                );
                                // The listener is attached before loadAds so that loaded and
                                // exhausted events are not missed.
                                networkOrder.loader.listener = this.adListener;
                                networkOrder.loader.loadAds();
                            }
                        }
                    } else {
                        this.clearAndDismiss(networkOrder);
                    }
                }
            }
        } catch (NetworkException exception) {
            // After a network failure the config is dropped too, so the next processing finds no
            // config and requests a fresh order.
            this.adConfigManager.clearConfig();
            this.clearAndDismiss(networkOrder);
        }
    }

    protected abstract void setMediationListener(NetworkAd ad);

    /**
     * Returns the shown ad, or null if setting the listener or showing threw; on null, show
     * records no impression and clears the order without excluding any ad.
     */
    protected NetworkAd showNetwork(NetworkAdItem adItem) {
        NetworkAd ad = null;
        try {
            // Listen to ad events
            this.setMediationListener(adItem.ad);

            // Display Ad
            adItem.ad.show();

            ad = adItem.ad;
        } catch (Throwable t) {
            Logger.error("Error caught while displaying ad from network '%s'. Impression has been dismissed.", adItem.network, t);
            ErrorReporter.report("AbstractNetworkMediationManager.show", adItem.network, this.getAdType(), t);
        }

        return ad;
    }

    /**
     * Shared by every rejection path: the order's ads are destroyed, the cache is emptied and a
     * replacement order is requested.
     */
    private void clearAndDismiss(NetworkOrder networkOrder) {

        this.clearNetworkOrder(networkOrder, null);
        this.orderManager.requestNetworkOrder();
    }

    /**
     * Request an ad to ad network.
     * Ad is not displayed to the user.
     */
    public final void requestAd() {

        // While disabled, the call is ignored and loadRequested is not set.
        if (!this.disabled) {
            this.loadRequested = true;

            // First check if we have a cached network order and if we have a valid one.
            NetworkOrder networkOrder = this.currentOrder;

            if (networkOrder == null) {
                // Falls back to the persisted order when nothing is cached in memory.
                networkOrder = this.orderStore.load();
            }

            // If an ad is already loaded, the app is only notified and the order is not processed
            // again.
            if (NetworkOrder.isLoading(networkOrder) && networkOrder.loader.hasLoadedAd()) {

                this.dispatcher.dispatchAdCached();

            } else {

                this.processNetworkOrder(
                        networkOrder,
                        true
                );
            }
        }
    }

    /**
     * @throws AdException if no ad can be shown.
     */
    public final void checkCanShow() throws AdException {


        // Throws when no order exists: not ready, the last request's error, or the subclass's
        // not-requested error.
        NetworkOrder networkOrder = this.requireNetworkOrder();

        NetworkAdItem adItem = networkOrder.getLoadedAdItem();
        if (adItem == null) {

            // Stays an empty map when the order has no loader.
            Map<String, NetworkOrderLoader.NetworkState> networkStates = new HashMap<>();

            if (networkOrder.loader != null) {
                networkStates = networkOrder.loader.getStates();
            }

            this.eventReporter.reportLoadingStatus(
                    this.getReadyState(),
                    networkOrder,
                    networkStates
            );

            // Exhausted means no network filled, so a fill-rate event goes out with
            // NoFillException; otherwise loading is still in progress and AdNotReadyException is
            // thrown.
            if (networkOrder.loader != null && networkOrder.loader.isExhausted()) {

                this.eventReporter.reportFillRate(this.getReadyState());

                throw new NoFillException();
            } else {

                throw new AdNotReadyException();
            }
        }
    }

    /**
     * Return the ad state to send when an Ad is supposed to be ready to be shown.
     *
     * @return
     */
    protected abstract AdAction getReadyState();

    /**
     * Return the ad state to send when an Ad is supposed to be shown (used in control mode).
     *
     * @return
     */
    protected abstract AdAction getShowState();

    /**
     * Display an ad to the user, for current ad format and possibly, the current network.
     *
     * @throws AdException if no ad can be shown.
     */
    public final void show() throws AdException {

        // Same order lookup as checkCanShow, but this path goes on to display the ad.
        NetworkOrder networkOrder = this.requireNetworkOrder();

        // The subclass hook runs before any reporting; if it throws, nothing is reported or shown.
        this.onBeforeShow();

        // Report Loading status
        this.eventReporter.reportLoadingStatus(
                this.getShowState(),
                networkOrder,
                networkOrder.loader.getStates()
        );

        NetworkAdItem adItem = networkOrder.getLoadedAdItem();

        if (adItem != null) {

            // Display Ad
            NetworkAd ad = this.showNetwork(adItem);

            // Null means displaying failed; no impression is sent or counted, but the order is
            // still cleared below.
            if (ad != null) {

                // Report the impression if tracking is enabled for the ad
                if (!ad.isTrackingDisabled()) {
                    String network = ad.getNetwork().getName();
                    ImpressionRequest impressionEvent = new ImpressionRequest();
                    impressionEvent.setAdType(this.adTypeHolder.adType);
                    impressionEvent.network = network;
                    impressionEvent.data = null;
                    impressionEvent.confirmed = true;
                    impressionEvent.send();
                }

                // Record the impression time and keep the history within the configured limit
                ImpressionCounter impressionCounter = this.impressionCounter;
                String networkName = adItem.network;
                AdType adType = this.getAdType();
                // The lock guards the counter's shared impressions map while it is read, changed
                // and saved.
                impressionCounter.lock.lock();
                try {
                    long currentTime = System.currentTimeMillis();
                    // Entries are keyed by the ad type prefix plus the network name. The count and
                    // the trimming cover the whole ad type. Example: maxStoredImpressions 3 with 4
                    // stored impressions removes the single oldest one.
                    String key = ImpressionCounter.getKeyPrefix(adType) + networkName;
                    List<Long> impressions = impressionCounter.impressions.get(key);
                    if (impressions == null) {
                        impressions = new ArrayList<>();
                        impressionCounter.impressions.put(key, impressions);
                    }
                    impressions.add(currentTime);
                    long count = ImpressionCounter.count(impressionCounter.impressions, adType);
                    long maxImpressions = impressionCounter.configManager.getConfig().maxStoredImpressions;
                    for (; count > maxImpressions; count -= 1L) {
                        ImpressionCounter.removeOldest(impressionCounter.impressions, adType);
                    }
                    impressionCounter.save(adType);
                } finally {
                    impressionCounter.lock.unlock();
                }
            }

            // Clear the network order without dismissing the displayed ad.
            this.clearNetworkOrder(networkOrder, ad);
        } else {

            // No loaded item: an exhausted loader means no fill, with a fill-rate report;
            // otherwise the ad is not ready yet.
            if (networkOrder.loader.isExhausted()) {

                this.eventReporter.reportFillRate(this.getShowState());

                throw new NoFillException();
            } else {

                throw new AdNotReadyException();
            }
        }
    }

    protected abstract void throwNotReady() throws AdNotRequestedException;

    protected void onBeforeShow() throws ShowTooFrequentException {
        // Default implementation : nothing to do.
    }

    /**
     * Check that the current network order is available.
     *
     * @return
     * @throws AdException if no network order is available.
     */
    private NetworkOrder requireNetworkOrder() throws AdException {
        // Only the in-memory order counts here; the stored order is read only by requestAd.
        NetworkOrder networkOrder = this.currentOrder;

        if (networkOrder == null) {

            // If the request is in progress, exit the process
            // we are waiting for ad to be ready.

            if (this.orderManager.currentRequest != null && !this.orderManager.currentRequest.isCompleted()) {
                // A request still in flight means an ad may come soon, so the caller is told it is
                // not ready yet.
                throw new AdNotReadyException();
            }

            // If the last request failed, rethrow its error.
            if (this.orderManager.lastError != null) {
                // A finished request that failed surfaces its own error.
                throw this.orderManager.lastError;
            }

            // If the ad request has been done but the ad is not ready,
            // exit with an error, since we must wait for ad to be ready.
            if (this.loadRequested) {
                // requestAd was called but no order has been kept yet.
                throw new AdNotReadyException();
            }

            // Expected to throw; if an override returned normally, this method would return null.
            this.throwNotReady();
        }
        return networkOrder;
    }
}
