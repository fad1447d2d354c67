/*
 * Writes the SDK's messages to the Android log at info, warning or error priority under the one
 * tag. When a throwable is given, its stack trace is written as well.
 */
package com.bribetra.sdk.util;

import android.util.Log;

/**
 * The SDK's log, under one tag. The forms with a format take one argument, put in at its %s.
 */
public final class Logger {

    private static final String TAG = "BribeTra";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(Logger.TAG, message);
    }

    public static void log(String message, Throwable t) {
        Log.i(Logger.TAG, message, t);
    }

    public static void log(String format, String arg, Throwable t) {
        // The format may hold one conversion at most; a second %s finds no argument and
        // String.format throws. The same holds for error below.
        Log.i(Logger.TAG, String.format(format, arg), t);
    }

    public static void warn(String message) {
        Log.w(Logger.TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(Logger.TAG, message, t);
    }

    public static void error(String format, String arg, Throwable t) {
        Log.e(Logger.TAG, String.format(format, arg), t);
    }
}
