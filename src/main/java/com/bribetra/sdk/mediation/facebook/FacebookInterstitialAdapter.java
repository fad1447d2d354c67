/*
 * Wraps a Facebook InterstitialAd behind the mediation adapter interface. The service creates the
 * adapter and sets its activity; callers then pass per-ad JSON to loadConfig, register callbacks,
 * and call load, which builds a fresh InterstitialAd bound to one shared listener. That listener
 * turns load results into LoadCallback calls and display, click and dismiss events into
 * EventCallback calls, skipping each call while the matching callback is null. isReady, show and
 * destroy act on the ad created by the latest load.
 */
package com.bribetra.sdk.mediation.facebook;

import android.app.Activity;

import com.bribetra.sdk.core.exception.AdParamsException;
import com.bribetra.sdk.core.exception.ManifestException;
import com.bribetra.sdk.core.exception.MissingConfigException;
import com.bribetra.sdk.mediation.AdParams;
import com.bribetra.sdk.mediation.AdOptions;
import com.bribetra.sdk.mediation.LoadCallback;
import com.bribetra.sdk.mediation.MediationError;
import com.bribetra.sdk.mediation.MediationService;
import com.bribetra.sdk.mediation.interstitial.EventCallback;
import com.bribetra.sdk.mediation.interstitial.MediationAdapter;
import com.bribetra.sdk.util.manifest.ManifestEditor;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FacebookInterstitialAdapter implements MediationAdapter {

    /**
     * Set by setActivity and read by load and updateManifest, so it must be set before either is
     * called.
     */
    Activity activity = null;
    private FacebookMediationService mediationService = null;
    private FacebookAdParams adParams = null;
    private InterstitialAd interstitialAd = null;

    LoadCallback loadCallback = null;
    EventCallback eventCallback = null;

    /**
     * One listener instance serves every InterstitialAd this adapter creates, and it reads the
     * callback fields only when an event fires, so callbacks replaced after load still receive
     * later events.
     */
    private InterstitialAdListener adListener = new InterstitialAdListener() {

        @Override
        public final void onAdClicked(Ad ad) {
            if (FacebookInterstitialAdapter.this.eventCallback != null) {
                FacebookInterstitialAdapter.this.eventCallback.onClicked(FacebookInterstitialAdapter.this);
            }
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            if (FacebookInterstitialAdapter.this.loadCallback != null) {
                FacebookInterstitialAdapter.this.loadCallback.onLoaded();
            }
        }

        @Override
        public final void onError(Ad ad, AdError adError) {

            // Errors are reported only to loadCallback, never to eventCallback, and nothing is
            // sent when loadCallback is null.
            MediationError.Type mediationErrorType;
            // Maps the Facebook error code to a mediation category. For example, a no-fill error
            // becomes NO_MORE_INVENTORY with the message "<code> - <message>"; code 1002 becomes
            // INTEGRATION, and any code not listed becomes UNKNOWN.
            switch (adError.getErrorCode()) {
                case AdError.NETWORK_ERROR_CODE:
                    mediationErrorType = MediationError.Type.NETWORK;
                    break;
                case AdError.NO_FILL_ERROR_CODE:
                    mediationErrorType = MediationError.Type.NO_MORE_INVENTORY;
                    break;
                case 1002:
                    mediationErrorType = MediationError.Type.INTEGRATION;
                    break;
                default:
                    mediationErrorType = MediationError.Type.UNKNOWN;
                    break;
            }

            if (FacebookInterstitialAdapter.this.loadCallback != null) {
                MediationError mediationError = new MediationError(
                        FacebookInterstitialAdapter.this,
                        mediationErrorType,
                        adError.getErrorCode() + " - " + adError.getErrorMessage()
                );
                FacebookInterstitialAdapter.this.loadCallback.onFailed(mediationError);
            }

        }

        @Override
        public final void onInterstitialDismissed(Ad ad) {
            if (FacebookInterstitialAdapter.this.eventCallback != null) {
                FacebookInterstitialAdapter.this.eventCallback.onDismissed(FacebookInterstitialAdapter.this);
            }
        }

        @Override
        public final void onInterstitialDisplayed(Ad ad) {
            if (FacebookInterstitialAdapter.this.eventCallback != null) {
                FacebookInterstitialAdapter.this.eventCallback.onDisplayed();
            }
        }
    };

    public FacebookInterstitialAdapter(final FacebookMediationService mediationService) {
        this.mediationService = mediationService;
    }

    @Override
    public final void updateManifest() throws ManifestException {
        // Checks are labelled with the service name. Both network permissions and the Facebook
        // interstitial activity, with its configChanges attribute, are registered before validate
        // is called last.
        ManifestEditor manifestEditor = new ManifestEditor(this.mediationService.getName(), this.activity);
        manifestEditor.requirePermission("android.permission.INTERNET");
        manifestEditor.requirePermission("android.permission.ACCESS_NETWORK_STATE");

        Map<String, String> attributes = new HashMap<>();
        attributes.put("android:configChanges", "keyboardHidden|orientation|screenSize");
        manifestEditor.requireActivity("com.facebook.ads.InterstitialAdActivity", attributes);

        manifestEditor.validate();
    }

    @Override
    public final void setActivity(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void setLoadCallback(final LoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public final void setOptions(final AdOptions options) {
        // no op
    }

    @Override
    public final void setEventCallback(final EventCallback callback) {
        this.eventCallback = callback;
    }

    @Override
    public final void loadConfig(final JSONObject jsonConfig) throws AdParamsException {
        // A null config is rejected with MissingConfigException naming the service. A parse
        // failure is thrown from the FacebookAdParams constructor before the assignment, so
        // adParams keeps its previous value.
        if (jsonConfig == null) {
            throw new MissingConfigException(this.mediationService.getName());
        }
        this.adParams = new FacebookAdParams(jsonConfig);
    }

    @Override
    public final AdParams getAdParams() {
        return this.adParams;
    }

    @Override
    public final void load() {
        // Requires a successful loadConfig and a set activity, because adParams.placementId is
        // read directly. Each call replaces the reference to any earlier ad.
        this.interstitialAd = new InterstitialAd(this.activity, this.adParams.placementId);
        this.interstitialAd.setAdListener(this.adListener);
        this.interstitialAd.loadAd();
    }

    @Override
    public final void show() {
        // Requires load to have run, since interstitialAd is null before load and after destroy;
        // check isReady first.
        this.interstitialAd.show();
    }

    @Override
    public final boolean isReady() {
        // False before load, after destroy, and until the Facebook ad reports that it has loaded.
        return this.interstitialAd != null && this.interstitialAd.isAdLoaded();
    }

    @Override
    public final void destroy() {
        // The null check makes destroy harmless before load or when it is called twice, and
        // clearing the field makes isReady return false afterwards.
        if (this.interstitialAd != null) this.interstitialAd.destroy();
        this.interstitialAd = null;
    }

    @Override
    public final boolean isRewarded() {
        return false;
    }

    @Override
    public final MediationService getMediationService() {
        return this.mediationService;
    }
}
