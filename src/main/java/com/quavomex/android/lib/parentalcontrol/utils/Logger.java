package com.quavomex.android.lib.parentalcontrol.utils;

import android.util.Log;

/**
 * Local debug log (logcat only). Remote logging goes through LoggerToBack.
 */
public abstract class Logger {

    private static final String TAG = "PDLP";

    public static void log(String message) {
        // Log.d throws on a null message, so null is written as text.
        Log.d(TAG, String.valueOf(message));
    }
}
