/*
 * Keeps, for each report type, the set of actions already reported. Callers ask shouldReport
 * before sending a FILL_RATE or LOADING_STATUS event and call markReported afterwards, so each
 * pair goes out at most once. The single instance lives in memory only, so a new process reports
 * again.
 */
package com.bribetra.sdk.util;

import com.bribetra.sdk.model.ReportType;
import com.bribetra.sdk.model.config.AdAction;
import com.bribetra.sdk.stats.AdStats;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decides which event reports are sent: each report type once per action, and only for the actions
 * that the config lists for it.
 */
public final class ReportTracker {

    private static ReportTracker instance = null;

    private final Map<ReportType, Set<AdAction>> reported = new EnumMap<ReportType, Set<AdAction>>(ReportType.class);

    private ReportTracker() {
        for (ReportType reportType : ReportType.values()) {
            // Every type starts with an empty set, so the get calls below never return null.
            this.reported.put(reportType, EnumSet.noneOf(AdAction.class));
        }
    }

    public static synchronized ReportTracker getInstance() {
        if (ReportTracker.instance == null) {
            ReportTracker.instance = new ReportTracker();
        }
        return ReportTracker.instance;
    }

    /**
     * False without a config. FILL_RATE is sent for the config's fillRateActions, LOADING_STATUS
     * for its loadingStatusActions.
     */
    public synchronized boolean shouldReport(AdStats config, ReportType reportType, AdAction action) {
        if (config == null) {
            return false;
        }
        // Any type other than FillRate uses loadingStatusActions.
        List<AdAction> actions = reportType == ReportType.FillRate ? config.fillRateActions : config.loadingStatusActions;
        // Only checks and never marks: until markReported runs it keeps answering true. With
        // fillRateActions holding one action, the first check for it is true, and after marking it
        // is false.
        return actions.contains(action) && !this.reported.get(reportType).contains(action);
    }

    public synchronized void markReported(ReportType reportType, AdAction action) {
        this.reported.get(reportType).add(action);
    }
}
