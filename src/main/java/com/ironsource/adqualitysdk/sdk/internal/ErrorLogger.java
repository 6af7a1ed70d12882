/*
 * Writes to Android's log at error level, with the exception's stack trace.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }
}
