package com.bribetra.sdk.core;

import com.bribetra.sdk.model.ReportType;
import com.bribetra.sdk.model.config.AdAction;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.bribetra.sdk.network.cache.loader.NetworkOrderLoader;
import com.bribetra.sdk.request.FillRateRequest;
import com.bribetra.sdk.request.LoadingStatusRequest;
import com.bribetra.sdk.util.ReportTracker;

import java.util.Map;

/**
 * This class manages event reports related to the mediation (FILL_RATE, LOADING_STATUS).
 */
public final class MediationEventReporter {

    private ConfigManager adConfigManager;
    private AdTypeHolder adTypeHolder;

    private ReportTracker tracker;

    public MediationEventReporter(ConfigManager adConfigManager, AdTypeHolder adTypeHolder) {
        this.adConfigManager = adConfigManager;
        this.adTypeHolder = adTypeHolder;

        this.tracker = ReportTracker.getInstance();
    }

    /**
     * Track & report if necessary a FILL_RATE event.
     *
     * @param source the action that generated the report.
     */
    public final void reportFillRate(AdAction source) {
        // getConfig() may return null here; the decision is left entirely to the tracker.
        if (this.tracker.shouldReport(
                this.adConfigManager.getConfig(),
                ReportType.FillRate,
                source
        )) {
            FillRateRequest fillRateEvent = new FillRateRequest();
            // The ad type is read from the shared holder when the event is built, so a later
            // change to the holder affects later reports.
            fillRateEvent.setAdType(this.adTypeHolder.adType);
            fillRateEvent.action = source;
            fillRateEvent.send();
        }

        // Called whether or not shouldReport allowed sending, so every occurrence is recorded with
        // the tracker.
        this.tracker.markReported(ReportType.FillRate, source);
    }

    /**
     * Track & report if necessary a LOADING_STATUS event.
     *
     * @param source    the action that generated the report.
     * @param currentOrder       the network order involved in the event.
     * @param networkStates the list of network states to report.
     */
    public final void reportLoadingStatus(AdAction source, NetworkOrder currentOrder, Map<String, NetworkOrderLoader.NetworkState> networkStates) {
        if (this.tracker.shouldReport(
                this.adConfigManager.getConfig(),
                ReportType.LoadingStatus,
                source
        )) {
            LoadingStatusRequest loadingStatusEvent = new LoadingStatusRequest();
            loadingStatusEvent.setAdType(this.adTypeHolder.adType);
            loadingStatusEvent.action = source;
            loadingStatusEvent.networkOrder = currentOrder;
            loadingStatusEvent.networkStates = networkStates;
            loadingStatusEvent.send();
        }

        this.tracker.markReported(ReportType.LoadingStatus, source);
    }
}
