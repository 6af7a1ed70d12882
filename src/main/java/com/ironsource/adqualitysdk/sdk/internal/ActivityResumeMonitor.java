/*
 * Detects when the app leaves the foreground and when it returns, using activity lifecycle
 * callbacks. A pause schedules a 500 ms delayed task on a main-looper handler, and any other
 * lifecycle event that arrives first cancels that task. When the task runs, it sets isInBackground
 * and calls onBackground. The next resume while that flag is set clears it and calls onForeground.
 * The constructor registers the callbacks with a shared registry, and release must be called to
 * remove them.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

// Observes activity resumes and pauses; delayed work runs on the main looper
public final class ActivityResumeMonitor {

    /**
     * May be null; every notification checks it before calling.
     */
    ActivityResumeListener listener;
    /**
     * Every lifecycle event clears all pending work on this handler, and the only work ever posted
     * to it is the delayed background task.
     */
    private Handler handler;
    // Set once a pause was not followed by another activity event within the delay
    boolean isInBackground = false;

    /**
     * Kept so release can unregister the same instance; set to null once unregistered.
     */
    private ActivityCallbackHook callbacks;

    public ActivityResumeMonitor(ActivityResumeListener listener) {
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());

        callbacks = new ActivityCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A new activity is being created, so the pending background check from an earlier
                // pause is dropped.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                // Foreground is reported only after a background report; a resume within the 500
                // ms window only cancels the pending task.
                if (isInBackground) {
                    isInBackground = false;
                    if (ActivityResumeMonitor.this.listener != null)
                        ActivityResumeMonitor.this.listener.onForeground(activity);
                }
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onActivityPaused(final Activity activity) {
                //if app goes to background
                handler.postDelayed(new RunnableTask() {
                    @Override
                    public final void runSafely() {
                        isInBackground = true;
                        if (ActivityResumeMonitor.this.listener != null)
                            ActivityResumeMonitor.this.listener.onBackground(activity);
                    }
                }, 500);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                handler.removeCallbacksAndMessages(null);
            }
        };
        ActivityCallbackRegistry.getInstance().register(callbacks);
    }

    /**
     * Cancels any pending background task, then unregisters the callbacks; a second call only
     * clears the handler again.
     */
    public final void release() {
        handler.removeCallbacksAndMessages(null);
        if (callbacks != null) {
            ActivityCallbackRegistry.getInstance().unregister(callbacks);
            callbacks = null;
        }
    }
}
