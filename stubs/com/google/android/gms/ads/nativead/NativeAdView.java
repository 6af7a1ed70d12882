/*
 * Stand-in for the ad service (the Google Mobile Ads SDK, which no registry here serves): only the
 * members that the native ad classes call. See README.md.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
    // Indexed by NativeAdOptions.ADCHOICES_*
    private static final int[] AD_CHOICES_GRAVITY = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT};

    // Registered asset views by role; a later registration of a role replaces the earlier one
    private final Map<String, View> assetViews = new HashMap<>();

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        assetViews.put("headline", view);
    }

    public void setBodyView(View view) {
        assetViews.put("body", view);
    }

    public void setCallToActionView(View view) {
        assetViews.put("callToAction", view);
    }

    public void setIconView(View view) {
        assetViews.put("icon", view);
    }

    public void setMediaView(MediaView view) {
        assetViews.put("media", view);
    }

    /** Records the impression, makes the asset views clickable and marks AdChoices in its corner. */
    public void setNativeAd(NativeAd ad) {
        for (View view : assetViews.values()) {
            if (view != null) view.setOnClickListener(v -> ad.recordClick());
        }
        MediaView mediaView = (MediaView) assetViews.get("media");
        if (mediaView != null && !ad.getImages().isEmpty()) {
            mediaView.imageView.setImageDrawable(ad.getImages().get(0).getDrawable());
        }

        int placement = ad.getAdChoicesPlacement();
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        View adChoices = new View(getContext());
        adChoices.setTag("AdChoices");
        adChoices.setBackgroundColor(Color.rgb(0, 170, 210));
        addView(adChoices, new LayoutParams(size, size, AD_CHOICES_GRAVITY[
                placement >= 0 && placement < AD_CHOICES_GRAVITY.length ? placement : NativeAdOptions.ADCHOICES_TOP_RIGHT]));

        ad.recordImpression();
    }
}
