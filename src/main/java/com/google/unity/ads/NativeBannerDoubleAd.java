/*
 * Loads two native ads from two ad unit IDs and shows one at a time in a single overlay container
 * attached to the activity's content view. A three-value displayState (first expanded, second
 * expanded, collapsed) picks the ad, the layout and the height. The loading and loaded flags gate
 * show, refresh and the combined loaded callback. Each state change rebuilds the view on the UI
 * thread through updateAdView. The close button steps the state forward until the overlay is
 * hidden. Load results, failures, paid events, refreshes and view changes are reported through
 * UnityNativeAdCallback.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Arrays;

import jp.wasabeef.blurry.Blurry;

public class NativeBannerDoubleAd {
    static final String TAG = "NativeBanner2-Unity";
    
    private final Activity activity;
    private final UnityNativeAdCallback callback;
    /**
     * Only the exact string "top" places the banner at the top; any other value places it at the
     * bottom.
     */
    private final String gravity;
    /**
     * Read once in the constructor; every later layout, height and background choice uses this
     * value rather than the current configuration.
     */
    private final int orientation;
    /**
     * The view inflated by the last updateAdView; it is removed from the container before each
     * rebuild.
     */
    private View currentAdView;
    /**
     * AdChoices placement, already normalized to 0..3, passed to both loaders.
     */
    private final int adInfoPos;
    private NativeAd firstNativeAd;
    private NativeAd secondNativeAd;
    /**
     * Non-null exactly while the overlay is attached; isVisible depends on it, and hide and
     * destroy clear it on the UI thread.
     */
    private FrameLayout adContainer;
    /**
     * Values above 100 set the collapsed height in reference pixels on a 1920 (portrait) or 1080
     * (landscape) tall screen; the default -1 and any value up to 100 fall back to a screen-ratio
     * height.
     */
    private int customHeight = -1;
    /**
     * "center" and "compact" select their own collapsed layouts; any other value selects the full
     * collapsed layout.
     */
    private String layout = "";
    
    private String firstAdUnitId = "";
    private String secondAdUnitId = "";
    /**
     * Loading flags keep a second load of the same slot from starting while one is in flight;
     * loaded flags decide which ad updateAdView may render.
     */
    private boolean isFirstAdLoading = false;
    private boolean isSecondAdLoading = false;
    private boolean isFirstAdLoaded = false;
    private boolean isSecondAdLoaded = false;
    private int displayState = 0; // 0: first ad expanded, 1: second ad expanded, 2: collapsed

    public NativeBannerDoubleAd(Activity activity, UnityNativeAdCallback callback, String gravity, int customHeight,
            String layout, int adInfoPos) {
        orientation = activity.getResources().getConfiguration().orientation;
        this.activity = activity;
        this.callback = callback;
        this.gravity = gravity;
        this.adInfoPos = getAdchoicesPosition(adInfoPos, orientation);
        this.customHeight = customHeight;
        this.layout = layout;
    }

    /**
     * Both loads start at once with the same request. onNativeAdLoaded reaches the callback only
     * after both succeed, but show still works if only one loaded.
     */
    public void loadAds(String firstAdUnitId, String secondAdUnitId, AdRequest request) {
        this.firstAdUnitId = firstAdUnitId;
        this.secondAdUnitId = secondAdUnitId;
        loadFirstAd(request, /* isRefresh */ false);
        loadSecondAd(request, /* isRefresh */ false);
    }

    private void loadFirstAd(AdRequest request, boolean isRefresh) {
        // A repeated call while this slot is loading is dropped with a log; the load already in
        // flight keeps its own isRefresh value.
        if (isFirstAdLoading) {
            Log.e(TAG, "First ad is currently loading");
            return;
        }
        isFirstAdLoading = true;
        
        new AdLoader.Builder(activity, firstAdUnitId)
                .forNativeAd(nativeAd -> {
                    isFirstAdLoading = false;
                    // The previous ad is destroyed before it is replaced, so a refreshed ad does
                    // not leave the old one allocated.
                    if (firstNativeAd != null) firstNativeAd.destroy();
                    firstNativeAd = nativeAd;
                    isFirstAdLoaded = true;
                    // Initial loads report through the combined check in onNativeAdLoaded;
                    // refreshes report through onRefresh below instead.
                    if (!isRefresh) {
                        onNativeAdLoaded();
                    }
                    // Every new ad gets its own paid listener that forwards precision, value in
                    // micros and currency code.
                    firstNativeAd.setOnPaidEventListener(adValue -> {
                        if (callback != null) {
                            callback.onPaidEvent(adValue.getPrecisionType(),
                                    adValue.getValueMicros(), adValue.getCurrencyCode());
                        }
                    });
                    // A refreshed ad is only rendered if the overlay still exists; otherwise it is
                    // kept for the next show.
                    if (isRefresh && isVisible()) {
                        updateAdView();
                        if (callback != null) {
                            callback.onRefresh(firstAdUnitId);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isFirstAdLoading = false;
                        // Clearing the flag stops updateAdView from choosing this slot, even
                        // though the older ad object is still held.
                        isFirstAdLoaded = false;
                        onNativeLoadFailed(loadAdError, isRefresh);
                        Log.d(TAG, "Failed to load first ad " + loadAdError.getMessage());
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(adInfoPos).build())
                .build()
                .loadAd(request);
    }

    /**
     * Same flow as loadFirstAd, for the second ad unit and its own flags.
     */
    private void loadSecondAd(AdRequest request, boolean isRefresh) {
        if (isSecondAdLoading) {
            Log.e(TAG, "Second ad is currently loading");
            return;
        }
        isSecondAdLoading = true;
        
        new AdLoader.Builder(activity, secondAdUnitId)
                .forNativeAd(nativeAd -> {
                    isSecondAdLoading = false;
                    if (secondNativeAd != null) secondNativeAd.destroy();
                    secondNativeAd = nativeAd;
                    isSecondAdLoaded = true;
                    if (!isRefresh) {
                        onNativeAdLoaded();
                    }
                    secondNativeAd.setOnPaidEventListener(adValue -> {
                        if (callback != null) {
                            callback.onPaidEvent(adValue.getPrecisionType(),
                                    adValue.getValueMicros(), adValue.getCurrencyCode());
                        }
                    });
                    if (isRefresh && isVisible()) {
                        updateAdView();
                        if (callback != null) {
                            callback.onRefresh(secondAdUnitId);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isSecondAdLoading = false;
                        isSecondAdLoaded = false;
                        onNativeLoadFailed(loadAdError, isRefresh);
                        Log.d(TAG, "Failed to load second ad " + loadAdError.getMessage());
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(adInfoPos).build())
                .build()
                .loadAd(request);
    }

    /**
     * Refuses while either ad is loading and needs at least one loaded ad; it always restarts from
     * the first-ad state.
     */
    public void show() {
        if (isFirstAdLoading || isSecondAdLoading) {
            Log.e(TAG, "Cannot show ad: Ads are currently loading");
            return;
        }

        if (!isFirstAdLoaded && !isSecondAdLoaded) {
            if (callback != null) {
                callback.onAdFailedToShow();
            }
            Log.e(TAG, "No ads available. Make sure to load the ads before showing.");
            return;
        }
        // If the first ad did not load, updateAdView falls back to the second even though the
        // state is 0.
        displayState = 0;
        updateAdView();
    }

    private void updateAdView() {
        // All view work is posted to the UI thread, so displayState and the ad fields are read
        // when the runnable runs, not when updateAdView is called.
        activity.runOnUiThread(() -> {
            try {
                // The container is created on first use and added to the content view; setZ(100)
                // keeps it drawn above the other children.
                if (adContainer == null) {
                    adContainer = new FrameLayout(activity);
                    ViewGroup rootView = activity.findViewById(android.R.id.content);
                    rootView.addView(adContainer);
                    adContainer.setZ(100);
                }

                if (currentAdView != null) {
                    adContainer.removeView(currentAdView);
                }

                boolean isCollapsed = (displayState == 2);
                boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                NativeAd currentAd;
                // State 0 or 1 uses its own ad when loaded; otherwise the first ad is used if
                // loaded, else the second. For example, with state 1 and a failed second ad, the
                // first ad is shown.
                if (displayState == 0 && isFirstAdLoaded) {
                    currentAd = firstNativeAd;
                } else if (displayState == 1 && isSecondAdLoaded) {
                    currentAd = secondNativeAd;
                } else if (displayState == 2) {
                    currentAd = isFirstAdLoaded ? firstNativeAd : secondNativeAd;
                } else {
                    currentAd = isFirstAdLoaded ? firstNativeAd : secondNativeAd;
                }
                // The expanded layout is used only in portrait while not collapsed, so in
                // landscape states 0 and 1 also use a collapsed layout.
                int layoutId = getCollapseLayout(isPortrait);

                // The expanded height is used only for the same portrait, non-collapsed case;
                // every other case gets the collapsed height.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        calculateBannerHeight(!isCollapsed && isPortrait));
                layoutParams.gravity = getGravity();
                adContainer.setLayoutParams(layoutParams);
                // The layout is inflated without a parent, and its root must be a NativeAdView; a
                // different root throws, which the catch below reports.
                currentAdView = activity.getLayoutInflater().inflate(layoutId, null);
                NativeAdView nativeAdView = (NativeAdView) currentAdView;
                // The iv_dow view, when the layout has one, advances the display state instead of
                // closing directly.
                View closeButton = currentAdView.findViewById(R.id.iv_dow);
                if (closeButton != null) {
                    closeButton.setOnClickListener(v -> handleCloseButtonClick());
                }
                bindAdView(currentAd, nativeAdView);
                adContainer.addView(currentAdView);
                if (callback != null) {
                    callback.onViewUpdated();
                }

            } catch (Exception e) {
                // Any rendering error is reported as a show failure. The container itself is not
                // removed here, so the overlay may stay attached with no ad view.
                Log.e(TAG, "Failed to render ad: " + e.getMessage());
                if (callback != null) {
                    callback.onAdFailedToShow();
                }
            }
        });
    }

    /**
     * State 0 goes to the second ad if it loaded, otherwise to collapsed; state 1 goes to
     * collapsed; collapsed hides the overlay. So with both ads loaded, three taps run 0, 1, 2,
     * then hide.
     */
    private void handleCloseButtonClick() {
        if (displayState == 0) {
            if (isSecondAdLoaded) {
                displayState = 1;
                updateAdView();
            } else {
                displayState = 2;
                updateAdView();
            }
        } else if (displayState == 1) {
            displayState = 2;
            updateAdView();
        } else {
            hide();
        }
    }

    /**
     * Height is a fraction of the screen height in pixels. For example, 2400 px at density 3 is
     * 800 dp, which gives 0.45 × 2400 = 1080 px expanded or 0.11 × 2400 = 264 px collapsed.
     */
    private int calculateBannerHeight(boolean isExpand) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The custom height applies only when collapsed and is scaled to the real screen. For
        // example, 200 in portrait on a 2400 px screen gives 200 / 1920 × 2400 = 250 px.
        if (!isExpand && customHeight > 100) {
            int baseHeight = orientation == Configuration.ORIENTATION_PORTRAIT ? 1920 : 1080;
            return (int) ((float) customHeight / baseHeight * displayMetrics.heightPixels);
        }

        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float heightRatio;
        if (!isExpand) {
            heightRatio = dpHeight < 600 ? 0.08f : 0.11f;
        } else {
            heightRatio = dpHeight < 600 ? 0.4f : 0.45f;
        }
        return (int) (heightRatio * displayMetrics.heightPixels);
    }

    /**
     * Fills the asset views found by ID and registers them with the NativeAdView. Headline, media,
     * call-to-action and icon views are used without null checks, so every layout must contain
     * them; body, background, rating and price are optional.
     */
    private void bindAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);

        TextView bodyView = adView.findViewById(R.id.ad_body);
        ImageView backgroundView = adView.findViewById(R.id.background);

        if (nativeAd.getBody() != null) {
            if (bodyView != null) {
                bodyView.setText(nativeAd.getBody());
                adView.setBodyView(bodyView);
            }
            // When a background view exists, it replaces the text as the registered body view, so
            // taps on the background count as body clicks; the text is made non-clickable.
            if (backgroundView != null) {
                if (bodyView != null) {
                    bodyView.setClickable(false);
                }
                adView.setBodyView(backgroundView);
            }
        } else if (bodyView != null) {
            bodyView.setVisibility(View.GONE);
        }

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        // The width is truncated to whole dp before the comparison, so 499.9 dp counts as small.
        boolean isSmallScreen = (int) widthDp < 500;

        // On narrow screens the collapsed view drops the media. Media is only forced visible when
        // the layout has a background view; otherwise it keeps its inflated visibility.
        if (isSmallScreen && displayState == 2) {
            mediaView.setVisibility(View.GONE);
        } else if (backgroundView != null) {
            mediaView.setVisibility(View.VISIBLE);
            boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
            // The blurred background is only loaded for expanded portrait views. If the ad has no
            // images, get(0) throws, the error is logged and the background stays unset.
            if ((displayState != 2) && isPortrait) {
                try {
                    Glide.with(activity)
                            .asBitmap()
                            .load(nativeAd.getImages().get(0).getUri())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    try {
                                        Blurry.with(activity)
                                                .radius(10)
                                                .sampling(4)
                                                .from(resource)
                                                .into(backgroundView);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Set background callback error " + e.getMessage());
                                    }
                                }
                            });
                } catch (Exception e) {
                    Log.e(TAG, "Setup background plugin error " + e.getMessage());
                }
            }
        }

        Button cta = adView.findViewById(R.id.ad_call_to_action);
        if (nativeAd.getCallToAction() != null) {
            cta.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(cta);
            cta.setVisibility(View.VISIBLE);
        } else {
            cta.setVisibility(View.GONE);
        }

        // Rating and price are shown only when both the asset and its view exist, and neither is
        // registered with the NativeAdView.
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

        // The icon view is required in every layout; it is hidden rather than left empty when the
        // ad has no icon.
        if (nativeAd.getIcon() != null) {
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.VISIBLE);
            ((ImageView) adView.findViewById(R.id.ad_app_icon)).setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
        }

        // The ad is attached last, after all asset views have been registered.
        adView.setNativeAd(nativeAd);
    }

    /**
     * The layout string is only consulted when the expanded portrait layout does not apply.
     */
    private int getCollapseLayout(boolean isPortrait) {
        Log.d(TAG, "Get layout " + layout);
        if (isPortrait && isExpanded()) {
            return R.layout.banner_layout_expanded;
        } else if (layout.equals("center")) {
            return R.layout.collapsed_banner_layout_center;
        } else if (layout.equals("compact")) {
            return R.layout.collapsed_banner_layout_compact;
        } else {
            return R.layout.collapsed_banner_layout_full;
        }
    }

    private int getGravity() {
        return gravity.equals("top") ? Gravity.TOP : Gravity.BOTTOM;
    }

    /**
     * The height is recomputed from the current display metrics, not measured from the container,
     * and is 0 while no overlay exists.
     */
    public int getHeight() {
        if (adContainer == null) {
            return 0;
        }
        // The pixel height the container is laid out with: expanded only in portrait, and a
        // collapsed custom height scaled to the screen.
        return calculateBannerHeight(displayState != 2 && orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private int getAdchoicesPosition(int position, int orientation) {
        // Positions outside 0..3 fall back to top-left.
        if (position < NativeAdOptions.ADCHOICES_TOP_LEFT || position > NativeAdOptions.ADCHOICES_BOTTOM_LEFT) {
            return NativeAdOptions.ADCHOICES_TOP_LEFT;
        }
        return position;
    }

    /**
     * Because hide and destroy clear the container on the UI thread, this can still return true
     * right after they return.
     */
    public boolean isVisible() {
        return adContainer != null;
    }

    /**
     * Only one slot is reloaded: the one for the current state, or the first ad when collapsed.
     * Success re-renders through updateAdView and onRefresh; failure goes to onRefreshFailed.
     */
    public void refreshAds(AdRequest request) {
        Log.d(TAG, "Refreshing ads - Current state: " + displayState);
        if (!isVisible()) {
            Log.e(TAG, "Cannot refresh ads: Ads are not showing");
            return;
        }
        if (isFirstAdLoading || isSecondAdLoading) {
            Log.e(TAG, "Cannot refresh ads: Ads are currently loading");
            return;
        }
        switch (displayState) {
            case 0:
                Log.d(TAG, "Refreshing first ad");
                loadFirstAd(request, true);
                break;
            case 1:
                Log.d(TAG, "Refreshing second ad");
                loadSecondAd(request, true);
                break;
            case 2:
                Log.d(TAG, "Refreshing first ad in collapsed state");
                loadFirstAd(request, true);
                break;
            default:
                Log.e(TAG, "Invalid display state: " + displayState);
        }
    }

    /**
     * Does nothing when collapsed or before any view exists. INVISIBLE keeps the button's space in
     * the layout, and the setting is lost at the next rebuild because a fresh view is inflated.
     */
    public void setShowCloseButton(boolean show) {
        if (displayState == 2 || currentAdView == null)
            return;
        activity.runOnUiThread(() -> {
            try {
                View closeButton = currentAdView.findViewById(R.id.iv_dow);
                if (closeButton != null) {
                    closeButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "Set close button state error: " + e.getMessage());
            }
        });
    }

    /**
     * Returns false when nothing is rendered or the current layout has no iv_dow view.
     */
    public boolean getShowCloseButton() {
        if (currentAdView == null)
            return false;
        View closeButton = currentAdView.findViewById(R.id.iv_dow);
        if (closeButton == null)
            return false;
        return closeButton.getVisibility() == View.VISIBLE;
    }

    public String getFirstAdUnitId() {
        return firstAdUnitId;
    }

    public String getSecondAdUnitId() {
        return secondAdUnitId;
    }

    public int getDisplayState() {
        return displayState;
    }

    public boolean isFirstAdLoaded() {
        return isFirstAdLoaded;
    }

    public boolean isSecondAdLoaded() {
        return isSecondAdLoaded;
    }

    /**
     * Both ads are released at once, but the container is removed later on the UI thread. Loaded
     * flags are cleared so show fails until loadAds runs again. An in-flight load is not
     * cancelled, and its callback still stores the new ad.
     */
    public void destroy() {
        if (firstNativeAd != null) {
            firstNativeAd.destroy();
            firstNativeAd = null;
        }
        if (secondNativeAd != null) {
            secondNativeAd.destroy();
            secondNativeAd = null;
        }
        if (adContainer != null) {
            activity.runOnUiThread(() -> {
                ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(adContainer);
                adContainer = null;
            });
        }
        isFirstAdLoaded = false;
        isSecondAdLoaded = false;
        if (callback != null) {
            callback.onAdDestroyed();
        }
    }

    /**
     * onAdClosed is sent immediately, even when nothing was shown, while onViewUpdated follows
     * after the removal runs on the UI thread. Ads and displayState are kept, so show can display
     * them again.
     */
    public void hide() {
        if (adContainer != null) {
            activity.runOnUiThread(() -> {
                ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(adContainer);
                adContainer = null;
                if (callback != null) {
                    callback.onViewUpdated();
                }
            });
        }
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * States 0 and 1 both count as expanded regardless of orientation, even though landscape
     * renders them with a collapsed layout.
     */
    public boolean isExpanded() {
        return displayState != 2;
    }

    public boolean isCloseButtonVisible() {
        if (currentAdView == null)
            return false;
        View closeButton = currentAdView.findViewById(R.id.iv_dow);
        if (closeButton == null)
            return false;
        return closeButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Unlike setShowCloseButton, this also applies while collapsed; if the layout has no iv_dow
     * view, the resulting exception is logged with its stack trace.
     */
    public void setCloseButtonVisible(boolean visible) {
        if (currentAdView == null)
            return;
        activity.runOnUiThread(() -> {
            try {
                View closeButton = currentAdView.findViewById(R.id.iv_dow);
                closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "set close button state error:\n" + Arrays.toString(e.getStackTrace()));
            }
        });
    }

    /**
     * Expanding needs the first ad and always returns to state 0. Because updateAdView creates the
     * container when it is missing, either branch can display the overlay even after hide.
     */
    public void setExpand(boolean isExpand) {
        if (isExpand) {
            if (isFirstAdLoaded) {
                displayState = 0;
                updateAdView();
            }
        } else {
            displayState = 2;
            updateAdView();
        }
    }

    /**
     * Called after each initial success, so only the later of the two successes reaches the
     * callback; if either ad fails, the callback does not fire for that round.
     */
    private void onNativeAdLoaded() {
        if (!isFirstAdLoaded) {
            return;
        }
        if (!isSecondAdLoaded) {
            return;
        }
        if (callback != null) {
            callback.onNativeAdLoaded();
        }
    }

    /**
     * Each slot reports its own failure, so an initial load where both ads fail produces two
     * onNativeAdFailedToLoad calls.
     */
    private void onNativeLoadFailed(LoadAdError loadAdError, boolean isRefresh) {
        if (callback == null)
            return;
        if (isRefresh) {
            callback.onRefreshFailed(loadAdError);
        } else {
            callback.onNativeAdFailedToLoad(loadAdError);
        }
    }
}
