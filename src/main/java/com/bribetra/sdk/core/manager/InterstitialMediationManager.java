/*
 * Interstitial variant of the mediation manager, kept as a lazily built singleton that shares the
 * config, impression counter, dispatcher and network registry singletons. It supplies the
 * INTERSTITIAL type, the IS_READY and SHOW actions and AdNotRequestedException. It also enforces a
 * minimum gap between shows, measured from lastDismissTime. Its InterstitialAdListener is attached
 * to each ad at show time. It forwards clicks, displays, errors and hides to the dispatcher, and
 * it sends click reports. On hide it destroys the ad and calls processNetworkOrder with null,
 * which takes a clearAndDismiss path and so requests the next order.
 */
package com.bribetra.sdk.core.manager;

import com.bribetra.sdk.core.ConfigManager;
import com.bribetra.sdk.core.InterstitialEventDispatcher;
import com.bribetra.sdk.exception.ad.AdException;
import com.bribetra.sdk.exception.ad.MediationErrorException;
import com.bribetra.sdk.exception.ad.show.AdNotRequestedException;
import com.bribetra.sdk.exception.ad.show.ShowTooFrequentException;
import com.bribetra.sdk.mediation.MediationError;
import com.bribetra.sdk.mediation.NetworkAd;
import com.bribetra.sdk.mediation.interstitial.InterstitialAdListener;
import com.bribetra.sdk.mediation.interstitial.InterstitialNetworkAd;
import com.bribetra.sdk.model.config.AdAction;
import com.bribetra.sdk.stats.AdStats;
import com.bribetra.sdk.model.mediation.AdType;
import com.bribetra.sdk.model.mediation.NetworkAdItem;
import com.bribetra.sdk.request.ClickRequest;
import com.bribetra.sdk.util.ContextHolder;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.Logger;
import com.bribetra.sdk.util.capping.ImpressionCounter;

/**
 * Ce manager permet de gérer une intersticielle
 */
public class InterstitialMediationManager extends AbstractNetworkMediationManager {

    /**
     * Updated both when a show starts and when the ad is hidden, so the interval counts from
     * whichever happened last.
     */
    private long lastDismissTime = 0L;

    private final InterstitialAdListener listener = new InterstitialAdListener() {

        @Override
        public void onAdClicked(InterstitialNetworkAd mediationAd) {


            try {
                // Captured once so the posted Runnable and this method use the same dispatcher.
                final InterstitialEventDispatcher dispatcher = InterstitialMediationManager.this.dispatcher;

                dispatcher.post(
                        new Runnable() {
                            @Override
                            public void run() {

                                // post guarantees the listener is non-null when this runs.
                                dispatcher.listener.onAdClicked();
                            }
                        }
                );

                // Report the click if tracking is enabled for the ad
                // The app listener is notified regardless; the click is sent to the server only
                // when tracking is enabled.
                if (!mediationAd.isTrackingDisabled()) {
                    String network = mediationAd.getNetwork().getName();
                    ClickRequest clickEvent = new ClickRequest();
                    clickEvent.setAdType(InterstitialMediationManager.this.adTypeHolder.adType);
                    clickEvent.network = network;
                    clickEvent.data = null;
                    clickEvent.send();
                }


            } catch (Throwable t) {
                Logger.error("AbstractNetworkMediationManager#IntersitialMediationListener.onAdClicked", t);
                ErrorReporter.report("AbstractNetworkMediationManager#IntersitialMediationListener.onAdClicked", AdType.INTERSTITIAL, t);
            }
        }

        @Override
        public void onAdError(MediationError mediationError) {

            try {
                // The network's error is wrapped, reported, then passed to the app listener on the
                // main thread.
                AdException error = new MediationErrorException(mediationError);
                error.report();
                InterstitialMediationManager.this.dispatcher.dispatchError(error);
            } catch (Throwable t) {
                Logger.error("AbstractNetworkMediationManager#IntersitialMediationListener.onAdDisplayed", t);
                ErrorReporter.report("AbstractNetworkMediationManager#IntersitialMediationListener.onAdDisplayed", AdType.INTERSTITIAL, t);
            }
        }

        @Override
        public void onAdHidden(InterstitialNetworkAd mediationAd) {

            try {

                // Lets requestAd act again once the ad is gone.
                InterstitialMediationManager.this.disabled = false;

                // Spacing for the next show starts at the moment the ad is hidden.
                InterstitialMediationManager.this.lastDismissTime = System.currentTimeMillis();

                try {

                    // Purge current ad
                    mediationAd.destroy();
                } catch (Throwable t) {

                    Logger.error(
                            "Error caught while dismissing network '%s' after display. Mediation will continue.",
                            mediationAd.getNetwork().getName(),
                            t
                    );

                    ErrorReporter.report("AbstractNetworkMediationManager#IntersitialMediationListener.onAdClicked", AdType.INTERSTITIAL, t);
                }

                // A null order reaches clearAndDismiss whether or not a config exists, so any
                // leftover order is cleared and a new one is requested.
                InterstitialMediationManager.this.processNetworkOrder(
                        null, false
                );

                // The app hears of the hide only after the next order has been requested.
                InterstitialMediationManager.this.dispatcher.dispatchAdHidden();
            } catch (Throwable t) {
                Logger.error("AbstractNetworkMediationManager#IntersitialMediationListener.onAdClicked", t);
                ErrorReporter.report("AbstractNetworkMediationManager#IntersitialMediationListener.onAdClicked", AdType.INTERSTITIAL, t);
            }
        }

        @Override
        public void onAdDisplayed() {
            try {
                final InterstitialEventDispatcher dispatcher = InterstitialMediationManager.this.dispatcher;

                // Like the click, this goes through post, so it is dropped when the app has no
                // listener.
                dispatcher.post(
                        new Runnable() {
                            @Override
                            public void run() {

                                dispatcher.listener.onAdShown();
                            }
                        }
                );
            } catch (Throwable t) {
                Logger.error("AbstractNetworkMediationManager#IntersitialMediationListener.onAdDisplayed", t);
                ErrorReporter.report("AbstractNetworkMediationManager#IntersitialMediationListener.onAdDisplayed", AdType.INTERSTITIAL, t);
            }
        }
    };
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile InterstitialMediationManager instance = null;

    public static InterstitialMediationManager getInstance() {
        if (InterstitialMediationManager.instance == null) {
            synchronized (InterstitialMediationManager.class) {
                if (InterstitialMediationManager.instance == null) {

                    // Every dependency is a shared singleton, so this manager sees the same
                    // config, impression counts, dispatcher and networks as the rest of the code.
                    ConfigManager configManager = ConfigManager.getInstance();
                    ImpressionCounter impressionCounter = ImpressionCounter.getInstance();
                    InterstitialEventDispatcher dispatcher = InterstitialEventDispatcher.getInstance();
                    NetworkRegistry networkRegistry = NetworkRegistry.getInstance();

                    InterstitialMediationManager.instance = new InterstitialMediationManager(
                            configManager,
                            impressionCounter,
                            dispatcher,
                            networkRegistry
                    );
                }
            }
        }
        return InterstitialMediationManager.instance;
    }

    private InterstitialMediationManager(ConfigManager adConfigManager, ImpressionCounter impressionCounter, InterstitialEventDispatcher dispatcher, NetworkRegistry networkRegistry) {
        super(adConfigManager, impressionCounter, dispatcher, networkRegistry);
    }


    @Override
    public final AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    protected final void setMediationListener(NetworkAd ad) {
        // Ads of any other type get no listener, so their clicks, errors and hides never reach
        // this manager.
        if (ad instanceof InterstitialNetworkAd) {
            ((InterstitialNetworkAd) ad).setInterstitialListener(this.listener);
        }
    }

    @Override
    protected final AdAction getReadyState() {
        return AdAction.IS_READY;
    }

    @Override
    protected final AdAction getShowState() {
        return AdAction.SHOW;
    }

    @Override
    protected final void throwNotReady() throws AdNotRequestedException {
        throw new AdNotRequestedException();
    }

    /**
     * This method hook allows a specific implementation of the mediation for the ad format.
     *
     * @throws ShowTooFrequentException if the previous ad was dismissed too recently.
     */
    @Override
    protected final void onBeforeShow() throws ShowTooFrequentException {
        long currentTime = System.currentTimeMillis();

        AdStats config = this.adConfigManager.getConfig();

        // In case of device time change, reset lastDismissTime
        if (currentTime < this.lastDismissTime) {
            // With lastDismissTime at 0, the check below only compares the current time with
            // minShowIntervalMillis.
            this.lastDismissTime = 0L;
        }

        // Example: lastDismissTime 20000 and minShowIntervalMillis 30000 allow the next show from
        // 50000 on.
        if (
                currentTime <
                        this.lastDismissTime + config.minShowIntervalMillis
                ) {
            throw new ShowTooFrequentException();
        }

        // Setting it at show time also spaces a second show made before the hide; onAdHidden later
        // moves it to the hide time.
        this.lastDismissTime = System.currentTimeMillis();
    }

    @Override
    protected final NetworkAd showNetwork(NetworkAdItem adItem) {
        // Retrieve the current activity and set it into the ad.
        ((InterstitialNetworkAd) adItem.ad).setActivity(
                ContextHolder.getActivity()
        );

        // The cast above runs before the base class's error handling, so the ad must be an
        // InterstitialNetworkAd.
        return super.showNetwork(adItem);
    }

}
