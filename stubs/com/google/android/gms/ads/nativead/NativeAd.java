/*
 * Stand-in for the ad service (the Google Mobile Ads SDK, which no registry here serves): only the
 * members that the native ad classes call. See README.md.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's NativeAd is abstract and built by the SDK; this stub is concrete, made from putAd's
 * Assets, and reports impressions and clicks only when the stub NativeAdView calls
 * recordImpression and recordClick.
 */
public class NativeAd {

    /** What an ad unit serves, put in with AdLoader.putAd. */
    public static class Assets {
        public String headline;
        public String body;
        public String callToAction;
        public String price;
        public String store;
        public Double starRating;
        public Image icon;
        public List<Image> images = new ArrayList<>();
        public MediaContent mediaContent;
        // Paid with the impression, when set
        public AdValue value;
    }

    public static class Image {
        private final Drawable drawable;
        private final Uri uri;

        public Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private final Assets assets;
    private final AdListener listener;
    private final int adChoicesPlacement;
    private OnPaidEventListener paidEventListener;
    private boolean impressionRecorded = false;
    private boolean destroyed = false;

    public NativeAd(Assets assets, AdListener listener, int adChoicesPlacement) {
        this.assets = assets;
        this.listener = listener;
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public String getHeadline() {
        return assets.headline;
    }

    public String getBody() {
        return assets.body;
    }

    public String getCallToAction() {
        return assets.callToAction;
    }

    public String getPrice() {
        return assets.price;
    }

    public String getStore() {
        return assets.store;
    }

    public Double getStarRating() {
        return assets.starRating;
    }

    public Image getIcon() {
        return assets.icon;
    }

    public List<Image> getImages() {
        return assets.images;
    }

    public MediaContent getMediaContent() {
        return assets.mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    /**
     * Here destroy only sets a flag that silences later impressions and clicks; nothing is
     * released.
     */
    public void destroy() {
        destroyed = true;
    }

    int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    // One impression per ad, the first time a view shows it; the ad's value is paid with it.
    void recordImpression() {
        if (destroyed || impressionRecorded) return;
        impressionRecorded = true;
        listener.onAdImpression();
        if (paidEventListener != null && assets.value != null) paidEventListener.onPaidEvent(assets.value);
    }

    void recordClick() {
        if (destroyed) return;
        listener.onAdClicked();
        listener.onAdOpened();
    }
}
