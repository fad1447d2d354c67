/*
 * Holds the activity the app last handed over and that activity's application context, which the
 * file and manifest helpers use; every access is synchronized so a background thread sees the
 * latest set.
 */
package com.bribetra.sdk.util;

import android.app.Activity;
import android.content.Context;

/**
 * The app's current activity and its application context. setActivity is the app's first call.
 */
public final class ContextHolder {

    private static Activity activity = null;
    private static Context context = null;

    private ContextHolder() {
    }

    public static synchronized void setActivity(Activity activity) {
        ContextHolder.activity = activity;
        // Keeps the application context, which stays valid after the activity is gone. Both
        // getters return null until the first call.
        ContextHolder.context = activity.getApplicationContext();
    }

    public static synchronized Activity getActivity() {
        return ContextHolder.activity;
    }

    public static synchronized Context getContext() {
        return ContextHolder.context;
    }
}
