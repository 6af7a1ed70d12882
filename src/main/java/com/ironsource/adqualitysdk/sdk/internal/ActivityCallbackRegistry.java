/*
 * Registration goes straight to the Application's lifecycle callbacks, so AppContextHelper must be
 * constructed first.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Application;

/**
 * Hands the application's activity events, from the context AppContextHelper keeps, to every
 * registered hook.
 */
public final class ActivityCallbackRegistry {
    private static final ActivityCallbackRegistry instance = new ActivityCallbackRegistry();

    public static ActivityCallbackRegistry getInstance() {
        return instance;
    }

    public void register(ActivityCallbackHook hook) {
        application().registerActivityLifecycleCallbacks(hook);
    }

    public void unregister(ActivityCallbackHook hook) {
        application().unregisterActivityLifecycleCallbacks(hook);
    }

    /**
     * AppContextHelper stores the application context, which is what lets this cast hold; before
     * it is constructed, this returns null.
     */
    private static Application application() {
        return (Application) AppContextHelper.getContext();
    }
}
