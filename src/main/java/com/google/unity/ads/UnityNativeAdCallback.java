package com.google.unity.ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * Implemented by the game engine, which hands it to the native ad classes to hear of their events.
 */
public interface UnityNativeAdCallback {
    void onNativeAdLoaded();

    void onNativeAdFailedToLoad(LoadAdError error);

    void onAdFailedToShow();

    void onViewUpdated();

    void onRefresh(String adUnitId);

    void onRefreshFailed(LoadAdError error);

    void onPaidEvent(int precisionType, long valueMicros, String currencyCode);

    void onAdOpened();

    void onAdClosed();

    void onAdImpression();

    void onAdClicked();

    void onAdDestroyed();
}
