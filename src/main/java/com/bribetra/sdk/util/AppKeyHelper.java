/*
 * Reads the app key and the ad server address from the application's manifest meta-data each time
 * they are asked for, with nothing cached. It reaches the package manager through ContextHolder,
 * so ContextHolder.setActivity must have run first.
 */
package com.bribetra.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the SDK's settings from the meta-data of the app's manifest.
 */
public final class AppKeyHelper {

    private static final String APP_KEY = "com.bribetra.sdk.APP_KEY";
    private static final String SERVER_URL = "com.bribetra.sdk.SERVER_URL";

    private AppKeyHelper() {
    }

    /**
     * Returns null when the manifest gives no app key.
     */
    public static String getAppKey() {
        return AppKeyHelper.getMetaData(AppKeyHelper.APP_KEY);
    }

    /**
     * The address of the ad server, such as "http://host:port".
     */
    public static String getServerUrl() {
        return AppKeyHelper.getMetaData(AppKeyHelper.SERVER_URL);
    }

    private static String getMetaData(String name) {
        Context context = ContextHolder.getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            // A manifest with no meta-data at all leaves metaData null. Bundle.getString also
            // gives null when the entry is not a string, so either case looks the same as a
            // missing entry.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
