/*
 * Tests how NetworkRegistry finds the bundled Facebook and InMobi networks, and how their adapters
 * check the manifest. The helpers edit the app's PackageInfo as held by Robolectric, so a test can
 * rename an activity, clear a flag or shrink the permission list before the SDK reads the
 * manifest. A network whose manifest check fails is left out of the order. The ManifestException
 * message names each missing permission and activity.
 */
package com.bribetra.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.bribetra.sdk.SdkHarness;
import com.bribetra.sdk.core.exception.ManifestException;
import com.bribetra.sdk.mediation.facebook.FacebookMediationService;
import com.bribetra.sdk.mediation.inmobi.InMobiMediationService;
import com.bribetra.sdk.model.mediation.NetworkOrder;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;

import org.json.JSONObject;
import org.junit.Test;

public class NetworkRegistryTest extends SdkHarness {

    /**
     * Returns the live PackageInfo held by the shadow package manager; later manifest reads see
     * any change made to it.
     */
    private PackageInfo manifest() {
        return shadowOf(this.application.getPackageManager()).getInternalMutablePackageInfo(this.application.getPackageName());
    }

    /**
     * Finds a declared activity by class name, or returns null when none matches.
     */
    private ActivityInfo activity(String name) {
        for (ActivityInfo info : this.manifest().activities) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void bothBundledNetworksAreDetectedAndNamedToTheServer() throws Exception {
        NetworkRegistry registry = NetworkRegistry.getInstance();
        assertNotNull(registry.getNetwork("Facebook"));
        assertNotNull(registry.getNetwork("InMobi"));

        InterstitialMediationManager manager = this.requestAndAwait("cached", 1);
        // Each detected network is sent with its version in the networks object of the order
        // request.
        JSONObject networks = this.server.orderRequests.get(0).getJSONObject("networks");
        assertEquals("4.10.0", networks.getString("Facebook"));
        assertTrue(networks.has("InMobi"));
        assertEquals(2, manager.currentOrder.adItems.size());
        assertTrue(registry.getNetwork("InMobi").isInitialized());
        // The second item's timeout of 3000 ms comes from InMobi's network info.
        assertEquals(3000L, manager.currentOrder.adItems.get(1).networkInfo.getTimeoutMillis());
    }

    @Test
    public void networkWithMissingManifestEntriesIsDroppedFromTheOrder() throws Exception {
        // Renaming InMobi's activity makes its manifest check fail; since Facebook has no fill
        // either, the loader ends exhausted and holds only the Facebook item.
        this.activity("com.inmobi.rendering.InMobiAdActivity").name = "com.example.Other";
        InterstitialAd.loadError = new AdError(AdError.NO_FILL_ERROR_CODE, "no fill");
        final InterstitialMediationManager manager = InterstitialMediationManager.getInstance();
        manager.requestAd();
        this.runUntil(() -> NetworkOrder.isLoading(manager.currentOrder) && manager.currentOrder.loader.isExhausted());

        assertEquals(1, manager.currentOrder.adItems.size());
        assertEquals("Facebook", manager.currentOrder.adItems.get(0).network);
    }

    @Test
    public void manifestCheckNamesEachMissingPermissionAndActivityAttribute() throws Exception {
        // Clears hardware acceleration on InMobi's activity and screenSize from Facebook's
        // configChanges, and keeps only INTERNET among the requested permissions.
        this.activity("com.inmobi.rendering.InMobiAdActivity").flags &= ~ActivityInfo.FLAG_HARDWARE_ACCELERATED;
        this.activity("com.facebook.ads.InterstitialAdActivity").configChanges &= ~ActivityInfo.CONFIG_SCREEN_SIZE;
        this.manifest().requestedPermissions = new String[] {"android.permission.INTERNET"};

        ManifestException inMobi = assertThrows(ManifestException.class,
                () -> new InMobiMediationService().createAdapter(this.activity).updateManifest());
        assertTrue(inMobi.getMessage(), inMobi.getMessage().contains("ACCESS_NETWORK_STATE"));
        assertTrue(inMobi.getMessage(), inMobi.getMessage().contains("InMobiAdActivity"));
        ManifestException facebook = assertThrows(ManifestException.class,
                () -> new FacebookMediationService().createAdapter(this.activity).updateManifest());
        assertTrue(facebook.getMessage(), facebook.getMessage().contains("com.facebook.ads.InterstitialAdActivity"));
        // INTERNET is still declared, so Facebook's message must not list it as missing.
        assertTrue(facebook.getMessage(), !facebook.getMessage().contains("INTERNET\""));
    }
}
