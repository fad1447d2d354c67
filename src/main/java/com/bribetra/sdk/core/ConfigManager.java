/*
 * Keeps one process-wide ad config (AdStats) in a static field and backs it with an encrypted
 * file, AIC_cfg.aic, written through FileStorage and CryptoUtils. getConfig loads from that file
 * only while no config is held in memory. setConfig accepts only a config that is newer by
 * creationTime, and writes it to disk at once. clearConfig drops both the memory copy and the
 * file. Static checks for the INTERNET permission, the app key and an active network are meant to
 * run before any ad work.
 */
package com.bribetra.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.bribetra.sdk.exception.ad.MissingAppKeyException;
import com.bribetra.sdk.exception.ad.MissingPermissionException;
import com.bribetra.sdk.exception.ad.NoConnectionException;
import com.bribetra.sdk.stats.AdStats;
import com.bribetra.sdk.util.AppKeyHelper;
import com.bribetra.sdk.util.ContextHolder;
import com.bribetra.sdk.util.CryptoUtils;
import com.bribetra.sdk.util.FileStorage;
import com.bribetra.sdk.util.system.NetworkUtils;
import com.bribetra.sdk.util.system.PermissionUtils;

import org.json.JSONObject;

/**
 * Le manager des configs
 */
public final class ConfigManager {

    /**
     * Lazily created by getInstance; the config itself is static, so every caller sees the same
     * held value.
     */
    private static ConfigManager instance = null;
    /**
     * Null means either nothing has been loaded yet or the config was cleared; getConfig retries
     * the file load every time this is null.
     */
    private static AdStats config = null;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (ConfigManager.instance == null) ConfigManager.instance = new ConfigManager();
        return ConfigManager.instance;
    }

    /**
     * Checks run in a fixed order: a missing INTERNET permission is reported before a missing app
     * key.
     */
    public static void checkPermissions(Activity activity) throws MissingAppKeyException, MissingPermissionException {
        if (!PermissionUtils.hasPermission(activity, "android.permission.INTERNET")) throw new MissingPermissionException();

        if (AppKeyHelper.getAppKey() == null) throw new MissingAppKeyException();

    }

    public static void checkNetworkState(Activity activity) throws MissingAppKeyException, MissingPermissionException, NoConnectionException {

        // Permission and app-key checks run first, so their exceptions take precedence over
        // NoConnectionException.
        ConfigManager.checkPermissions(activity);

        // Sans la permission ACCESS_NETWORK_STATE, l'état du réseau n'est pas vérifié.
        if (PermissionUtils.hasPermission(activity, "android.permission.ACCESS_NETWORK_STATE")) {

            // Only reached when ACCESS_NETWORK_STATE is granted; no active network means the
            // caller gets NoConnectionException.
            if (NetworkUtils.getActiveNetwork(activity) == null) throw new NoConnectionException();
        }
    }

    /**
     * A non-null config is serialized to JSON, encrypted and written; null deletes the file so a
     * later load finds nothing.
     */
    private synchronized void saveConfig(AdStats config) {
        Context context = ContextHolder.getContext();

        if (config != null) {
            FileStorage.write(
                    context,
                    "AIC_cfg.aic",
                    CryptoUtils.encrypt(config.toJson().toString())
            );
        } else {
            context.deleteFile("AIC_cfg.aic");
        }
    }

    /**
     * Returns null when the file is absent. If decryption or JSON parsing fails, the file is
     * deleted so the bad content is not read again, and null is still returned.
     */
    private static AdStats loadConfig() {
        AdStats config = null;
        Context context = ContextHolder.getContext();

        String content = FileStorage.read(
                context,
                "AIC_cfg.aic"
        );

        if (content != null) {
            try {
                content = CryptoUtils.decrypt(content);

                config = AdStats.fromJson(new JSONObject(content));

            } catch (Exception e) {
                context.deleteFile("AIC_cfg.aic");
            }
        }

        return config;
    }

    public synchronized final void setConfig(AdStats config) {
        // Replaces the held config only when none is held or the new one has a strictly later
        // creationTime. An equal or older config is ignored and not written. Passing null clears
        // the held config and deletes the stored file.
        if (config == null || ConfigManager.config == null || ConfigManager.config.creationTime < config.creationTime) {
            ConfigManager.config = config;
            this.saveConfig(config);
        }
    }

    /**
     * If the file is missing or unreadable this returns null, and the next call tries the file
     * again.
     */
    public synchronized final AdStats getConfig() {
        if (ConfigManager.config == null) {
            ConfigManager.config = ConfigManager.loadConfig();
        }
        return ConfigManager.config;
    }

    /**
     * Goes through getConfig, which may load the file first; the file is deleted only when a
     * config was held or could be loaded.
     */
    public final void clearConfig() {
        if (this.getConfig() != null) {
            ConfigManager.config = null;
            ContextHolder.getContext().deleteFile("AIC_cfg.aic");
        }
    }

}
