package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Application;

// What ActivityCallbackRegistry hands the application's activity events to
public interface ActivityCallbackHook extends Application.ActivityLifecycleCallbacks {
}
