/*
 * Wraps an InMobiInterstitial behind the mediation adapter interface. The service creates the
 * adapter with an activity; loadConfig then parses the placement id, and load constructs a new
 * InMobiInterstitial with the shared listener before starting the request. The listener reports
 * load success and failure to LoadCallback, and reports display, dismissal and leaving the app to
 * EventCallback, skipping any callback that is null. isReady and show use the ad from the latest
 * load.
 */
package com.bribetra.sdk.mediation.inmobi;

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
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class InMobiInterstitialAdapter implements MediationAdapter {

    Activity activity = null;
    /**
     * Set only by the constructor; it supplies the name used in MissingConfigException.
     */
    private InMobiMediationService mediationService;
    private InMobiAdParams adParams = null;
    private InMobiInterstitial interstitialAd = null;

    LoadCallback loadCallback = null;
    EventCallback eventCallback = null;

    /**
     * Built once and passed to each new InMobiInterstitial; the callback fields are read when each
     * event fires, not when the ad is created.
     */
    private InMobiInterstitial.InterstitialAdListener adListener = new InMobiInterstitial.InterstitialAdListener() {
        @Override
        public final void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (InMobiInterstitialAdapter.this.eventCallback != null) {
                InMobiInterstitialAdapter.this.eventCallback.onDismissed(InMobiInterstitialAdapter.this);
            }
        }

        @Override
        public final void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            if (InMobiInterstitialAdapter.this.eventCallback != null) {
                InMobiInterstitialAdapter.this.eventCallback.onDisplayed();
            }
        }

        // Interaction events are not forwarded; clicks reach EventCallback through
        // onUserLeftApplication instead.
        @Override
        public final void onAdInteraction(
                InMobiInterstitial inMobiInterstitial,
                Map<Object, Object> map
        ) {

        }

        @Override
        public final void onAdLoadFailed(
                InMobiInterstitial inMobiInterstitial,
                InMobiAdRequestStatus inMobiAdRequestStatus
        ) {

            // Starts as UNKNOWN, so any status code not named in the switch keeps that category.
            MediationError.Type mediationErrorType = MediationError.Type.UNKNOWN;
            // Groups InMobi statuses into mediation categories. For example, NO_FILL yields type
            // NO_MORE_INVENTORY with the message "NO_FILL", because the message is the status
            // constant's name.
            switch (inMobiAdRequestStatus.getStatusCode()) {
                // These three are listed explicitly but produce the same UNKNOWN as the initial
                // value.
                case INTERNAL_ERROR:
                case SERVER_ERROR:
                case EARLY_REFRESH_REQUEST:
                    mediationErrorType = MediationError.Type.UNKNOWN;
                    break;
                case REQUEST_PENDING:
                case REQUEST_TIMED_OUT:
                case NETWORK_UNREACHABLE:
                    mediationErrorType = MediationError.Type.NETWORK;
                    break;
                case AD_ACTIVE:
                case REQUEST_INVALID:
                    mediationErrorType = MediationError.Type.INTEGRATION;
                    break;
                case NO_FILL:
                    mediationErrorType = MediationError.Type.NO_MORE_INVENTORY;
                    break;
            }

            if (InMobiInterstitialAdapter.this.loadCallback != null) {
                MediationError mediationError = new MediationError(
                        InMobiInterstitialAdapter.this,
                        mediationErrorType,
                        inMobiAdRequestStatus.getStatusCode().name()
                );
                InMobiInterstitialAdapter.this.loadCallback.onFailed(mediationError);
            }
        }

        @Override
        public final void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            if (InMobiInterstitialAdapter.this.loadCallback != null) {
                InMobiInterstitialAdapter.this.loadCallback.onLoaded();
            }
        }

        @Override
        public final void onAdRewardActionCompleted(
                InMobiInterstitial inMobiInterstitial,
                Map<Object, Object> map
        ) {

        }

        // Leaving the application is the event reported to EventCallback as a click.
        @Override
        public final void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            if (InMobiInterstitialAdapter.this.eventCallback != null) {
                InMobiInterstitialAdapter.this.eventCallback.onClicked(InMobiInterstitialAdapter.this);
            }
        }
    };

    public InMobiInterstitialAdapter(final InMobiMediationService mediationService) {
        this.mediationService = mediationService;
    }

    @Override
    public final void updateManifest() throws ManifestException {
        // The InMobi activity must be declared with configChanges, a translucent theme and
        // hardware acceleration. validate runs only after both permissions and the activity have
        // been registered.
        ManifestEditor manifestEditor = new ManifestEditor("InMobi", this.activity);
        manifestEditor.requirePermission("android.permission.INTERNET");
        manifestEditor.requirePermission("android.permission.ACCESS_NETWORK_STATE");

        Map<String, String> attributes = new HashMap<>();
        attributes.put(
                "android:configChanges",
                "keyboardHidden|orientation|keyboard|smallestScreenSize|screenSize"
        );
        attributes.put("android:theme", "@android:style/Theme.Translucent.NoTitleBar");
        attributes.put("android:hardwareAccelerated", "true");
        manifestEditor.requireActivity("com.inmobi.rendering.InMobiAdActivity", attributes);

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
        // A null config is rejected with MissingConfigException. A parse failure leaves any
        // earlier adParams in place, because the assignment never runs.
        if (jsonConfig == null) {
            throw new MissingConfigException(this.mediationService.getName());
        }
        this.adParams = new InMobiAdParams(jsonConfig);
    }

    @Override
    public final AdParams getAdParams() {
        return this.adParams;
    }

    @Override
    public final void load() {
        // Needs loadConfig and setActivity first. The listener goes into the constructor, so it is
        // attached before load starts the request, and each call replaces the earlier ad
        // reference.
        this.interstitialAd = new InMobiInterstitial(
                this.activity,
                this.adParams.placementId,
                this.adListener
        );
        this.interstitialAd.load();
    }

    @Override
    public final void show() {
        // Requires load to have run, because interstitialAd stays null until then; check isReady
        // first.
        this.interstitialAd.show();
    }

    @Override
    public final boolean isReady() {
        // False until load has run and InMobi reports the ad ready.
        return this.interstitialAd != null && this.interstitialAd.isReady();
    }

    @Override
    public final void destroy() {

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
