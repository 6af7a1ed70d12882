package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Device and user details that the SDK's caller hands in.
 */
public interface DeviceDataSource {
    String getAdvertisingId();

    String getUserId();

    String getUserAgent();

    long getInstallTime();

    String getLocale();

    String getNetworkType();

    String getExtraJson();
}
