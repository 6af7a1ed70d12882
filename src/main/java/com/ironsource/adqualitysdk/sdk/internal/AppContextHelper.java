package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;

/**
 * Keeps the application context for the SDK's static parts.
 */
public final class AppContextHelper {
    private static Context appContext;

    public AppContextHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
