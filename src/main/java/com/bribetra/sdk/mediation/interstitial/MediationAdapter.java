/*
 * Made one per ad by MediationService.createAdapter. NetworkAd drives it, calling updateManifest
 * from initialize and loadConfig from setLoadParameters, then load, show and destroy. Results come
 * back through the LoadCallback and EventCallback it is given, and getAdParams feeds
 * NetworkAd.isTrackingDisabled.
 */
package com.bribetra.sdk.mediation.interstitial;

import android.app.Activity;

import com.bribetra.sdk.core.exception.AdParamsException;
import com.bribetra.sdk.core.exception.ManifestException;
import com.bribetra.sdk.mediation.AdOptions;
import com.bribetra.sdk.mediation.AdParams;
import com.bribetra.sdk.mediation.LoadCallback;
import com.bribetra.sdk.mediation.MediationService;

import org.json.JSONObject;

/**
 * Loads and shows one interstitial of a mediation network.
 */
public interface MediationAdapter {

    /**
     * Checks that the app's manifest holds what the network needs.
     */
    void updateManifest() throws ManifestException;

    void setActivity(Activity activity);

    void setLoadCallback(LoadCallback callback);

    void setOptions(AdOptions options);

    void setEventCallback(EventCallback callback);

    void loadConfig(JSONObject jsonConfig) throws AdParamsException;

    /**
     * NetworkAd.isTrackingDisabled accepts null here and treats it as tracking enabled.
     */
    AdParams getAdParams();

    void load();

    void show();

    boolean isReady();

    void destroy();

    boolean isRewarded();

    MediationService getMediationService();
}
