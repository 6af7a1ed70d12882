package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;

/**
 * Told by ActivityResumeMonitor when the app goes to the background and comes back.
 */
public interface ActivityResumeListener {
    void onForeground(Activity activity);

    void onBackground(Activity activity);
}
