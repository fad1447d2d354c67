// Stand-in for the InMobi SDK, an ad service that is not rebuilt here: a load answers on the main
// looper, filled unless a test set loadError or answersLoads, and show() opens InMobiAdActivity.
package com.inmobi.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.rendering.InMobiAdActivity;

import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener {

        void onAdDismissed(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    /**
     * Set by a test: the status that each load fails with, or null for a filled load.
     */
    public static InMobiAdRequestStatus.StatusCode loadError = null;
    /**
     * Set by a test: false leaves each load without an answer, as a slow network does.
     */
    public static boolean answersLoads = true;

    /**
     * The ad that the ad screen shows.
     */
    public static InMobiInterstitial showing = null;

    private final Context context;
    private final long placementId;
    public final InterstitialAdListener listener;
    private boolean ready = false;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Never contacts a network, unlike the real SDK. The answer is posted to the main looper and
     * is decided only by the static loadError.
     */
    public void load() {
        if (!InMobiInterstitial.answersLoads) {
            return;
        }
        final InMobiAdRequestStatus.StatusCode error = InMobiInterstitial.loadError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    InMobiInterstitial.this.ready = true;
                    InMobiInterstitial.this.listener.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    InMobiInterstitial.this.listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(error));
                }
            }
        });
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Opens the ad screen; a shown ad is used up.
     */
    public void show() {
        if (!this.ready) {
            return;
        }
        this.ready = false;
        InMobiInterstitial.showing = this;
        Intent intent = new Intent(this.context, InMobiAdActivity.class);
        intent.putExtra("placementId", this.placementId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
