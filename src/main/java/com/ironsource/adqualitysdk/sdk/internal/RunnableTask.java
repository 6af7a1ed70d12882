package com.ironsource.adqualitysdk.sdk.internal;

/**
 * A Runnable whose failures are logged instead of reaching the thread that runs it.
 */
public abstract class RunnableTask implements Runnable {
    @Override
    public final void run() {
        try {
            runSafely();
        } catch (Exception e) {
            ErrorLogger.logError("RunnableTask", "Task failed", e);
        }
    }

    public abstract void runSafely();
}
