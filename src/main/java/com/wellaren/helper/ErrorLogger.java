/*
 * Writes caught exceptions to logcat at error level, with their stack traces.
 */
package com.wellaren.helper;

import android.util.Log;

/**
 * Logs the exceptions that the screens catch.
 */
public class ErrorLogger {
    private static final String TAG = "WellaRen";

    public static void log(Throwable ex) {
        // A null message is logged as the text "null".
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }
}
