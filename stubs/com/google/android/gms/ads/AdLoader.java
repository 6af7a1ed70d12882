/*
 * Stand-in for the ad service (the Google Mobile Ads SDK, which no registry here serves): only the
 * members that the native ad classes call. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {
    // What each ad unit serves, as put in by the caller of putAd
    private static final Map<String, NativeAd.Assets> ADS = new HashMap<>();

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The stand-in's way in: every later load of the unit gets a fresh NativeAd with these assets;
     * null takes the unit's ad out again, so its loads fail.
     */
    public static void putAd(String adUnitId, NativeAd.Assets assets) {
        ADS.put(adUnitId, assets);
    }

    /** Answers later on the main looper, as the service does. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd.Assets assets = ADS.get(builder.adUnitId);
            if (assets == null) {
                builder.adListener.onAdFailedToLoad(new LoadAdError("No fill for ad unit " + builder.adUnitId));
                return;
            }
            builder.nativeAdListener.onNativeAdLoaded(
                    new NativeAd(assets, builder.adListener, builder.options.getAdChoicesPlacement()));
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
