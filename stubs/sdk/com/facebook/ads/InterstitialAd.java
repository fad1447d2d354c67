// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: a load
// answers on the main looper, filled unless a test set loadError or answersLoads, and show() opens
// InterstitialAdActivity.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    /**
     * Set by a test: the error that each load answers, or null for a filled load.
     */
    public static AdError loadError = null;
    /**
     * Set by a test: false leaves each load without an answer, as a slow network does.
     */
    public static boolean answersLoads = true;

    /**
     * The ad that the ad screen shows.
     */
    static InterstitialAd showing = null;

    private final Context context;
    private final String placementId;
    InterstitialAdListener listener = null;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never contacts a network, unlike the real SDK. The answer is posted to the main looper and
     * comes only from the static loadError.
     */
    public void loadAd() {
        if (!InterstitialAd.answersLoads) {
            return;
        }
        final AdError error = InterstitialAd.loadError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (InterstitialAd.this.listener == null) {
                    return;
                }
                if (error == null) {
                    InterstitialAd.this.loaded = true;
                    InterstitialAd.this.listener.onAdLoaded(InterstitialAd.this);
                } else {
                    InterstitialAd.this.listener.onError(InterstitialAd.this, error);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return this.loaded;
    }

    /**
     * Opens the ad screen; a shown ad is used up.
     */
    public boolean show() {
        if (!this.loaded) {
            return false;
        }
        this.loaded = false;
        InterstitialAd.showing = this;
        Intent intent = new Intent(this.context, InterstitialAdActivity.class);
        intent.putExtra("placementId", this.placementId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
        return true;
    }

    public void destroy() {
        this.listener = null;
        this.loaded = false;
    }
}
