/*
 * Loads one native ad through the Mobile Ads SDK and draws it as an overlay above the activity's
 * content view, passing SDK events and view changes to UnityNativeAdCallback when one is given.
 * loadAd keeps the latest loaded ad in nativeAd. show then inflates a layout, binds the ad's
 * assets into it and places it in a FrameLayout container. The container's margins put the centre
 * of a width by height box at posX, posY. All view work is posted to the UI thread, so adContainer
 * and currentAdView can lag behind the calling thread. An ad must be loaded before show, and hide
 * or destroy remove the container.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeImmersiveAd {
    static final String TAG = "NativeImmersiveAd-Unity";
    private final Activity activity;
    private final int orientation;
    /**
     * Most recently loaded ad; each successful load destroys the old one and replaces it, and
     * destroy clears it.
     */
    private NativeAd nativeAd;
    /**
     * View inflated by the last successful show, kept so the next show can detach it before
     * inflating a replacement.
     */
    private View currentAdView;
    /**
     * Overlay holding the ad view; created lazily on first show and set back to null by hide and
     * destroy, so whether it exists is what isShowing reports.
     */
    private FrameLayout adContainer;
    private final UnityNativeAdCallback callback;
    private String adUnitId = "";
    /**
     * True from loadAd until the SDK reports either a loaded ad or a load failure; only refreshAd
     * checks it, and loadAd itself does not.
     */
    private boolean isLoading = false;
    /**
     * Centre point and size of the overlay in pixels, as used for layout params; getLeft and
     * getTop turn the centre into the top-left corner.
     */
    private int posX, posY, width, height;
    /**
     * Set only by the first constructor and returned by getLayout; show takes its own layout
     * argument and does not update this.
     */
    private String layout = "";
    private NativeImmersiveOptions options;

    public NativeImmersiveAd(Activity activity, UnityNativeAdCallback callback, int posX, int posY, int width, int height, int adChoicePosition, String layout) {
        this.orientation = activity.getResources().getConfiguration().orientation;
        this.activity = activity;
        this.callback = callback;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.layout = layout;
        // The raw AdChoices value is wrapped so that it is range-checked when the loader reads it.
        this.options = new NativeImmersiveOptions(adChoicePosition);
    }

    /**
     * Leaves posX, posY, width and height at zero and layout empty, so the ad has no visible size
     * until updatePosition or updatePositionAndShow supplies the geometry.
     */
    public NativeImmersiveAd(Activity activity, UnityNativeAdCallback callback, NativeImmersiveOptions options) {
        this.orientation = activity.getResources().getConfiguration().orientation;
        this.activity = activity;
        this.callback = callback;
        this.options = options;
    }

    /**
     * Builds or rebuilds the overlay on the UI thread, and reads nativeAd when the runnable runs,
     * not when it is queued.
     */
    private void updateAdView(String layout) {
        activity.runOnUiThread(() -> {
            try {
                // The container is made once and reused; setZ(99) raises it above sibling views of
                // the content root that have a lower Z.
                if (adContainer == null) {
                    adContainer = new FrameLayout(activity);
                    ViewGroup rootView = activity.findViewById(android.R.id.content);
                    rootView.addView(adContainer);
                    adContainer.setZ(99);
                }

                // Detaches the previous ad view so repeated show calls do not stack views inside
                // the container.
                if (currentAdView != null && currentAdView.getParent() != null) {
                    ((ViewGroup) currentAdView.getParent()).removeView(currentAdView);
                    currentAdView = null;
                }

                // Example: posX 540, posY 960, width 300 and height 250 give left 540 - 150 = 390
                // and top 960 - 125 = 835.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
                params.gravity = Gravity.NO_GRAVITY;
                params.leftMargin = getLeft();
                params.topMargin = getTop();

                adContainer.setLayoutParams(params);

                // Inflating with a null root returns a detached view; the parent check below only
                // matters if the view is already attached.
                currentAdView = activity.getLayoutInflater().inflate(getLayoutId(layout), null);
                if (currentAdView.getParent() != null) {
                    ((ViewGroup) currentAdView.getParent()).removeView(currentAdView);
                }
                // The layout's root must be a NativeAdView. Any other root throws a
                // ClassCastException, which is logged below and reported as onAdFailedToShow.
                bindAdView(nativeAd, (NativeAdView) currentAdView);

                // Added only after binding succeeds; if binding throws, the container stays
                // attached but empty, and isShowing still reports true.
                adContainer.addView(currentAdView);

                Log.d(TAG, String.format("Updated position - Left: %d, Top: %d, Width: %d, Height: %d",
                        params.leftMargin,
                        params.topMargin,
                        params.width,
                        params.height
                ));

                if (callback != null) {
                    Log.d(TAG, "Update view: change");
                    callback.onViewUpdated();
                }
            } catch (Exception e) {
                // Any exception from inflating, binding or adding is logged and turned into
                // onAdFailedToShow instead of escaping the UI thread.
                Log.e(TAG, "Failed to render ad: " + e.getMessage());
                if (callback != null) {
                    callback.onAdFailedToShow();
                }
            }
        });
    }

    /**
     * Copies each asset the ad has into the matching view by id and registers those views with the
     * NativeAdView so the SDK can track clicks and impressions; the ad itself is attached last,
     * after the asset views are registered.
     */
    private void bindAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        if (headlineView != null) {
            headlineView.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headlineView);
        }

        TextView bodyView = adView.findViewById(R.id.ad_body);
        ImageView backgroundImageView = adView.findViewById(R.id.background);

        if (nativeAd.getBody() != null) {
            if (bodyView != null) {
                bodyView.setText(nativeAd.getBody());
                adView.setBodyView(bodyView);
            }
            // When a background image view exists, it replaces the text view as the registered
            // body asset: the image becomes the clickable body area, and the text stays visible
            // but not clickable.
            if (backgroundImageView != null) {
                if (bodyView != null) {
                    bodyView.setClickable(false);
                }
                adView.setBodyView(backgroundImageView);
            }
        } else {
            // Without body text the text view is collapsed, and the background image, if any, is
            // not registered as an asset.
            if (bodyView != null) bodyView.setVisibility(View.GONE);
        }

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // The media view is registered even when the layout lacks one, in which case null is
        // passed.
        adView.setMediaView(mediaView);

        // Unlike the other views, this one is used without a null check, so a layout without
        // ad_call_to_action throws, and updateAdView reports that as onAdFailedToShow.
        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        if (nativeAd.getCallToAction() != null) {
            callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToActionView);
            callToActionView.setVisibility(View.VISIBLE);
        } else {
            callToActionView.setVisibility(View.GONE);
        }

        // Star rating and price are written into their views only when both the asset and the view
        // exist; these two views are not registered with the ad view.
        if (nativeAd.getStarRating() != null) {
            RatingBar ratingBar = adView.findViewById(R.id.rating);
            if (ratingBar != null) {
                ratingBar.setRating(nativeAd.getStarRating().floatValue());
            }
        }

        if (nativeAd.getPrice() != null) {
            TextView priceView = adView.findViewById(R.id.price);
            if (priceView != null) {
                priceView.setText(nativeAd.getPrice());
            }
        }

        // The icon is registered only when both the view and an icon asset exist.
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);
        if (iconView != null && nativeAd.getIcon() != null) {
            bindIcon(iconView, nativeAd.getIcon());
            adView.setIconView(iconView);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Prefers the drawable the SDK has already decoded; with only a URI, Glide loads the image
     * asynchronously into the view; with neither, the view keeps its layout default.
     */
    private void bindIcon(ImageView iconView, NativeAd.Image icon) {
        if (icon.getDrawable() != null) {
            iconView.setImageDrawable(icon.getDrawable());
        } else if (icon.getUri() != null) {
            Glide.with(activity).load(icon.getUri()).into(iconView);
        }
    }

    /**
     * Same as loadAd, but while a previous load is still pending the call is refused with only a
     * log line and no callback.
     */
    public void refreshAd(String adUnitId, AdRequest adRequest) {
        if (isLoading) {
            Log.e(TAG, "Cannot refresh ad: Ad is currently loading");
            return;
        }

        Log.d(TAG, "Refreshing ad with adUnitId: " + adUnitId);
        loadAd(adUnitId, adRequest);
    }

    /**
     * Each call builds a fresh AdLoader, and the result arrives asynchronously; success and
     * failure both clear isLoading, and adUnitId is recorded only on success.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        Log.d(TAG, "Loading ad with adUnitId: " + adUnitId);
        this.isLoading = true;

        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(nativeAd -> {
                    Log.d(TAG, "Ad loaded successfully");
                    this.isLoading = false;
                    this.adUnitId = adUnitId;
                    // The previous ad is destroyed; show() displays the new one.
                    if (this.nativeAd != null) this.nativeAd.destroy();
                    this.nativeAd = nativeAd;
                    if (this.callback != null) {
                        this.callback.onNativeAdLoaded();
                    }
                    // Attached after onNativeAdLoaded has been reported; forwards the precision
                    // type, the value in micros and the currency code.
                    this.nativeAd.setOnPaidEventListener(adValue -> {
                        if (this.callback != null) {
                            this.callback.onPaidEvent(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                        }
                        Log.d(TAG, "Paid event triggered: " + adValue.getValueMicros() + " micros in " + adValue.getCurrencyCode());
                    });
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "Ad failed to load " + loadAdError.getMessage());
                        NativeImmersiveAd.this.isLoading = false;
                        if (callback != null) {
                            callback.onNativeAdFailedToLoad(loadAdError);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (callback != null) {
                            callback.onAdOpened();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (callback != null) {
                            callback.onAdImpression();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (callback != null) {
                            callback.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "Ad loaded successfully.");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestCustomMuteThisAd(true)
                        .setAdChoicesPlacement(this.options.getAdChoicePosition())
                        .build())
                .build();

        adLoader.loadAd(adRequest);
    }

    public void show() {
        // default layout
        show("small");
    }


    /**
     * Without a loaded ad, this reports onAdFailedToShow and does nothing else. A null layout
     * makes the switch in getLayoutId throw, and that error is reported as onAdFailedToShow.
     */
    public void show(String layout) {
        if (nativeAd == null) {
            if (callback != null) {
                callback.onAdFailedToShow();
            }
            Log.e(TAG, "NativeAd is null. Load the ad before showing.");
            return;
        }

        updateAdView(layout);
    }

    /**
     * Removing the container is posted to the UI thread, but onAdClosed is reported at once,
     * whether or not a container existed; the ad is kept, so show can display it again.
     */
    public void hide() {
        if (adContainer != null) {
            activity.runOnUiThread(() -> {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(adContainer);
                adContainer = null;

                if (callback != null) {
                    Log.d(TAG, "Update view: hide");
                    callback.onViewUpdated();
                }
            });
        } else {
            Log.e(TAG, "Ad container is null. Nothing to hide.");
        }

        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * Unlike hide, this also destroys the ad, so show fails until another load succeeds;
     * onAdDestroyed is reported even when nothing was loaded or shown.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            Log.d(TAG, "NativeAd destroyed.");
        }

        if (adContainer != null) {
            activity.runOnUiThread(() -> {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(adContainer);
                adContainer = null;
            });
        }

        if (callback != null) {
            callback.onAdDestroyed();
        }
    }

    /**
     * Reflects adContainer, which is set and cleared on the UI thread, so right after show or hide
     * is called from another thread it may still report the old state.
     */
    public boolean isShowing() {
        return adContainer != null;
    }

    private float getScreenHeightDp() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels / metrics.density;
    }

    private float getScreenWidthDp() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / metrics.density;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        // Integer division: posX 100 and width 301 give 100 - 150 = -50, so the box can start
        // off-screen.
        return posX - width / 2;
    }

    public int getTop() {
        return posY - height / 2;
    }

    /**
     * Keeps the current size and moves only the centre.
     */
    public void updatePosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        updatePosition();
    }

    public void updatePosition(int posX, int posY, int width, int height) {
        Log.d(TAG, String.format("Update position: %s, %s, %s x %s", posX, posY, width, height));
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        updatePosition();
    }

    /**
     * When not showing, show(layout) builds the view with the new geometry; when already showing,
     * only position and size change and the layout argument is ignored.
     */
    public void updatePositionAndShow(String layout, int posX, int posY, int width, int height) {
        Log.d(TAG, String.format("Update position and show: %s, %s, %s x %s", posX, posY, width, height));
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;

        if (!this.isShowing()) {
            this.show(layout);
        } else {
            updatePosition();
        }
    }

    /**
     * "small" and "pubscale" share the small layout; "large" and any other non-null string give
     * the large layout.
     */
    private int getLayoutId(String layout) {
        switch (layout) {
            case "small":
            case "pubscale":
                return R.layout.immersive_layout_small;
            case "large":
            default:
                return R.layout.immersive_layout_large;
        }
    }

    /**
     * Changes the existing container's layout params in place. It needs a container from an
     * earlier show and otherwise only logs. Failures are logged and not reported to the callback.
     */
    private void updatePosition() {
        if (adContainer != null) {
            activity.runOnUiThread(() -> {
                    try {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
                        params.width = getWidth();
                        params.height = getHeight();

                        // Update margins
                        params.leftMargin = getLeft();
                        params.topMargin = getTop();
                        params.gravity = Gravity.NO_GRAVITY;

                        adContainer.setLayoutParams(params);

                        Log.d(TAG, String.format("Updated position - Left: %d, Top: %d, Width: %d, Height: %d",
                                params.leftMargin,
                                params.topMargin,
                                params.width,
                                params.height
                        ));

                        if (callback != null) {
                            callback.onViewUpdated();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to update position: " + e.getMessage());
                        e.printStackTrace();
                    }
            });
        } else {
            Log.e(TAG, "Cannot update position: Ad container is null");
        }
    }

    /**
     * Empty until the first successful load; after that it holds the unit of the most recent
     * successful load, not of the latest request.
     */
    public String getAdUnitId() {
        return this.adUnitId;
    }

    public String getLayout() { return this.layout; }
}
