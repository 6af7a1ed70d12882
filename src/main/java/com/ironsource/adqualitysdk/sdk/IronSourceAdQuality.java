/*
 * Hands out a fixed version string; the private constructor prevents instances.
 */
package com.ironsource.adqualitysdk.sdk;

public final class IronSourceAdQuality {
    private static final String SDK_VERSION = "1.0.0";

    private IronSourceAdQuality() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
