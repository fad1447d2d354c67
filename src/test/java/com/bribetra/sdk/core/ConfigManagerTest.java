/*
 * Exercises ConfigManager against the harness's fake server and Robolectric's package, permission
 * and connectivity shadows. A stored config may only be replaced by one with a later creationTime,
 * and a config file that cannot be read is deleted when it is read. The network check reports a
 * missing permission first, then a missing app key, then a missing connection. The last test
 * drives InterstitialMediationManager to show that a failed check stops the order request and is
 * rethrown by checkCanShow. It also shows that the connection is not checked when
 * ACCESS_NETWORK_STATE is denied.
 */
package com.bribetra.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.bribetra.sdk.SdkHarness;
import com.bribetra.sdk.core.manager.InterstitialMediationManager;
import com.bribetra.sdk.exception.ad.MissingAppKeyException;
import com.bribetra.sdk.exception.ad.MissingPermissionException;
import com.bribetra.sdk.exception.ad.NoConnectionException;
import com.bribetra.sdk.stats.AdStats;
import com.bribetra.sdk.util.FileStorage;

import org.junit.Test;

public class ConfigManagerTest extends SdkHarness {

    /**
     * Builds a fresh AdStats from the server's config JSON and gives it the requested
     * creationTime, so tests can compare configs by age.
     */
    private AdStats config(long creationTime) throws Exception {
        AdStats config = AdStats.fromJson(this.server.data.getJSONObject("config"));
        config.creationTime = creationTime;
        return config;
    }

    /**
     * Clears the static in-memory config, so the next getConfig has to read the AIC_cfg.aic file
     * and shows what was written to storage.
     */
    private void forgetConfig() throws ReflectiveOperationException {
        setStatic(ConfigManager.class, "config", null);
    }

    @Test
    public void onlyANewerConfigReplacesTheStoredOne() throws Exception {
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.setConfig(this.config(5L));
        // The config made at 3 is older than the stored one made at 5, so it is ignored, and the
        // reread after forgetConfig still finds 5.
        configManager.setConfig(this.config(3L));
        this.forgetConfig();
        assertEquals(5L, configManager.getConfig().creationTime);

        configManager.setConfig(this.config(7L));
        this.forgetConfig();
        assertEquals(7L, configManager.getConfig().creationTime);

        // clearConfig removes both the in-memory copy and the stored file.
        configManager.clearConfig();
        assertNull(configManager.getConfig());
        assertNull(FileStorage.read(this.application, "AIC_cfg.aic"));
    }

    @Test
    public void unreadableConfigFileIsDeleted() {
        // Writes text that cannot be parsed as a config; getConfig yields null and deletes the
        // file, so the same bad text is not read again.
        FileStorage.write(this.application, "AIC_cfg.aic", "not a config");

        assertNull(ConfigManager.getInstance().getConfig());
        assertNull(FileStorage.read(this.application, "AIC_cfg.aic"));
    }

    @Test
    public void permissionIsCheckedBeforeAppKeyAndAppKeyBeforeConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) this.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three faults are set up at once, so the exception shows which check runs first;
        // granting INTERNET then shows the app key is checked before the missing network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(this.application.getPackageManager()).getInternalMutablePackageInfo(this.application.getPackageName())
                .applicationInfo.metaData.remove("com.bribetra.sdk.APP_KEY");
        shadowOf(this.application).denyPermissions("android.permission.INTERNET");
        assertThrows(MissingPermissionException.class, () -> ConfigManager.checkNetworkState(this.activity));

        shadowOf(this.application).grantPermissions("android.permission.INTERNET");
        assertThrows(MissingAppKeyException.class, () -> ConfigManager.checkNetworkState(this.activity));
    }

    @Test
    public void failedChecksStopTheOrderRequestAndAreRethrownUntilMended() throws Exception {
        InterstitialMediationManager manager = InterstitialMediationManager.getInstance();
        shadowOf(this.application).denyPermissions("android.permission.INTERNET");
        // requestAd itself does not throw; the failed check is kept and rethrown each time
        // checkCanShow is called.
        manager.requestAd();
        assertThrows(MissingPermissionException.class, manager::checkCanShow);

        shadowOf(this.application).grantPermissions("android.permission.INTERNET");
        Bundle metaData = shadowOf(this.application.getPackageManager())
                .getInternalMutablePackageInfo(this.application.getPackageName()).applicationInfo.metaData;
        String appKey = metaData.getString("com.bribetra.sdk.APP_KEY");
        metaData.remove("com.bribetra.sdk.APP_KEY");
        manager.requestAd();
        assertThrows(MissingAppKeyException.class, manager::checkCanShow);

        metaData.putString("com.bribetra.sdk.APP_KEY", appKey);
        ConnectivityManager connectivity = (ConnectivityManager) this.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        manager.requestAd();
        assertThrows(NoConnectionException.class, manager::checkCanShow);

        // without ACCESS_NETWORK_STATE the connection is not checked
        shadowOf(this.application).denyPermissions("android.permission.ACCESS_NETWORK_STATE");
        // Only this last request reaches the server, so a single order request proves that each
        // earlier failed check stopped its request.
        this.requestAndAwait("cached", 1);
        assertEquals(1, this.server.orderRequests.size());
    }
}
