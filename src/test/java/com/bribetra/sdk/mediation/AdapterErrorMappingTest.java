/*
 * Checks how the Facebook and InMobi adapters turn their SDK's load failures into MediationError
 * categories and error codes. For each failure, the SDK class's static loadError is set and the
 * same adapter is loaded again through the load helper. The first error its load callback reports
 * is then compared with the expected one.
 */
package com.bribetra.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bribetra.sdk.SdkHarness;
import com.bribetra.sdk.mediation.facebook.FacebookMediationService;
import com.bribetra.sdk.mediation.inmobi.InMobiMediationService;
import com.bribetra.sdk.mediation.interstitial.MediationAdapter;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.ads.InMobiInterstitial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AdapterErrorMappingTest extends SdkHarness {

    /**
     * Errors reported to the load callback during the current load call; the helper clears the
     * list when it starts.
     */
    private final List<MediationError> errors = new ArrayList<MediationError>();

    /**
     * Loads an ad through the adapter and returns the error it reports.
     */
    private MediationError load(MediationAdapter adapter, JSONObject loadParameters) throws Exception {
        this.errors.clear();
        adapter.setLoadCallback(new LoadCallback() {
            public void onLoaded() {
            }

            public void onFailed(MediationError error) {
                AdapterErrorMappingTest.this.errors.add(error);
            }
        });
        adapter.loadConfig(loadParameters);
        adapter.load();
        // Runs the main looper's pending tasks so a callback posted there has run; get(0) then
        // throws if no error was reported.
        shadowOf(Looper.getMainLooper()).idle();
        return this.errors.get(0);
    }

    @Test
    public void facebookErrorCodesMapToCategories() throws Exception {
        MediationAdapter adapter = new FacebookMediationService().createAdapter(this.activity);
        // 1002 and 2001 are expected to map to INTEGRATION and UNKNOWN; the error code joins the
        // code and the message, as in "1002 - reason".
        int[] codes = {AdError.NETWORK_ERROR_CODE, AdError.NO_FILL_ERROR_CODE, 1002, 2001};
        MediationError.Type[] types = {MediationError.Type.NETWORK, MediationError.Type.NO_MORE_INVENTORY,
                MediationError.Type.INTEGRATION, MediationError.Type.UNKNOWN};
        for (int i = 0; i < codes.length; i++) {
            InterstitialAd.loadError = new AdError(codes[i], "reason");
            MediationError error = this.load(adapter, new JSONObject().put("p", "placement"));
            assertEquals(types[i], error.category);
            assertEquals(codes[i] + " - reason", error.getErrorCode());
            assertEquals("Facebook", error.network.getName());
        }
    }

    @Test
    public void inMobiStatusCodesMapToCategories() throws Exception {
        MediationAdapter adapter = new InMobiMediationService().createAdapter(this.activity);
        // StatusCode.values() comes in declaration order, so the nine expected types must follow
        // it: three UNKNOWN, three NETWORK, two INTEGRATION, then NO_MORE_INVENTORY.
        StatusCode[] codes = StatusCode.values();
        MediationError.Type[] types = {MediationError.Type.UNKNOWN, MediationError.Type.UNKNOWN, MediationError.Type.UNKNOWN,
                MediationError.Type.NETWORK, MediationError.Type.NETWORK, MediationError.Type.NETWORK,
                MediationError.Type.INTEGRATION, MediationError.Type.INTEGRATION, MediationError.Type.NO_MORE_INVENTORY};
        for (int i = 0; i < codes.length; i++) {
            InMobiInterstitial.loadError = codes[i];
            MediationError error = this.load(adapter, new JSONObject().put("pi", 42));
            assertEquals(codes[i].name(), types[i], error.category);
            // InMobi's error code is the status name alone, without a message.
            assertEquals(codes[i].name(), error.getErrorCode());
        }
    }
}
