/*
 * Shows a Google Mobile Ads native ad as a banner laid over the activity's content view, and lets
 * a collapsible banner switch between an expanded and a collapsed layout. The public loadAd
 * methods request a primary ad through AdLoader. When it loads, the callback is notified, and an
 * expanded banner with a second unit id also preloads a secondary ad, which replaces the primary
 * when the banner collapses. show, setExpanded, a finished refresh and the collapse buttons all
 * end in updateAdView. On the UI thread it creates the container if needed, sizes it, inflates a
 * layout chosen from the expansion state and orientation, and binds the ad's assets. An ad must be
 * loaded before show. hide and destroy remove the container, and destroy also releases both ads.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class NativeBannerAd {

    static final String TAG = "Unity-NativeBannerAd";

    // Cache for whether an ad is currently loading.
    private boolean isLoading = false;

    // Cache for whether an second ad is currently loading.
    private boolean isSecondAdLoading = false;

    // AdUnit of primary ad - bigger native ad
    private String adUnitId = "";

    // AdUnit of secondary ad - smaller native ad
    private String secondAdUnitId = "";

    // Set once the user clicks anywhere on the ad contents
    private boolean hasInteract = false;

    // Second NativeAd, shown after the banner is collapsed
    private NativeAd secondNativeAd = null;

    // Cache for whether the second ad has been loaded
    private boolean isSecondAdLoaded = false;

    private final Activity activity;
    private final UnityNativeAdCallback callback;
    /**
     * Supplies gravity, custom size, collapsibility, layout name, AdChoices position and the
     * secondary-collapse-button flag. It is read on every render, and useFakeCollapseButton
     * changes its flag in place.
     */
    private final BannerOption option;

    // Orientation of device
    private final int orientation;

    // Cache for current banner state
    private boolean isExpanded;

    // The NativeAd object.
    private NativeAd nativeAd;

    // The FrameLayout where the native ad view will be displayed.
    private FrameLayout adContainer;

    // Cache for current ad data
    private View currentAdView;



    // Custom widths below this value fall back to full width
    static final int MIN_WIDTH = 300;

    /**
     * Orientation is captured once here, so a later rotation changes neither the sizing nor the
     * layout choice of this instance. A collapsible banner starts in the expanded state and a
     * non-collapsible one in the collapsed state.
     */
    public NativeBannerAd(Activity activity, UnityNativeAdCallback callback, BannerOption option) {
        this.activity = activity;
        this.callback = callback;
        this.option = option;

        orientation = activity.getResources().getConfiguration().orientation;
        isExpanded = option.isCollapsible();

        Log.d(TAG, "gravity = " + option.getGravity());
    }

    /**
     * Passes -1 as the custom height. That is at most 100, so calculateBannerHeight always uses
     * the screen-ratio height for banners built this way.
     */
    public NativeBannerAd(Activity activity, UnityNativeAdCallback callback, String gravity, int customWidth,
                          boolean isCollapsible, String layout, int adInfoPos) {
        this(activity, callback, new BannerOption(BannerOption.getGravity(gravity), customWidth, -1, isCollapsible, layout, adInfoPos));
    }


    /**
     * Same as the width-only constructor, but a height above 100 here is scaled against the screen
     * instead of using the screen-ratio default.
     */
    public NativeBannerAd(Activity activity, UnityNativeAdCallback callback, String gravity, int width,
                          int height, boolean isCollapsible, String layout, int adInfoPos) {
        this(activity, callback, new BannerOption(BannerOption.getGravity(gravity), width, height, isCollapsible, layout, adInfoPos));
    }


    /**
     * All view work is posted to the UI thread, so callers may use any thread. Each call rebuilds
     * the ad view from scratch against the current nativeAd and isExpanded. Any exception during
     * sizing, inflation or binding is reported through onAdFailedToShow and not rethrown.
     */
    private void updateAdView() {
        activity.runOnUiThread(() -> {
            if (adContainer == null) {
                adContainer = new FrameLayout(activity);

                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.addView(adContainer);
                // An elevation of 100 lifts the container above sibling content views with a lower
                // Z, so the banner draws on top of the game view.
                adContainer.setZ(100);
            }

            try {
                // Expanded height and layout apply only in portrait. In landscape a banner renders
                // collapsed even while isExpanded is true.
                boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

                // Update layout parameters
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        getWidth(),
                        calculateBannerHeight(isExpanded && isPortrait));

                params.gravity = this.option.getGravity();

                adContainer.setLayoutParams(params);

                // The old view is removed first so the container never holds two ad views at once.
                if (currentAdView != null) adContainer.removeView(currentAdView);


                int layoutId = getLayout(isPortrait);
                // Inflated with no parent, so the root's own layout attributes are not applied;
                // the container's size params govern.
                currentAdView = activity.getLayoutInflater().inflate(layoutId, null);

                // Every layout returned by getLayout must have a NativeAdView root. Otherwise the
                // cast throws and the catch below reports onAdFailedToShow.
                bindAdView(nativeAd, (NativeAdView) currentAdView);

                adContainer.addView(currentAdView);

                if(callback != null){
                    Log.d(TAG, "Update view: change");
                    callback.onViewUpdated();
                }

            } catch (Exception e) {
                // init ad logic error
                Log.e(TAG, "Failed to render ad" + e.getMessage());
                e.printStackTrace();

                if(callback != null) callback.onAdFailedToShow();
            }

        });
    }

    /**
     * A custom width of WRAP_CONTENT passes through unchanged. Any other value under 300,
     * including MATCH_PARENT (-1) and 0, gives full width. A larger value is a size on a 1080-wide
     * portrait or 1920-wide landscape reference screen, scaled to real pixels. For example, 540 in
     * portrait on a 1440 px wide display gives 540 / 1080 * 1440 = 720 px.
     */
    private int getWidth() {
        if(this.option.getCustomWidth() == ViewGroup.LayoutParams.WRAP_CONTENT) return ViewGroup.LayoutParams.WRAP_CONTENT;
        if(this.option.getCustomWidth() < MIN_WIDTH) return ViewGroup.LayoutParams.MATCH_PARENT;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Held as a float so the division below keeps its fraction instead of truncating to 0.
        float  standardDimensions = orientation == Configuration.ORIENTATION_PORTRAIT ? 1080: 1920;

        return (int) ((this.option.getCustomWidth() / standardDimensions) * displayMetrics.widthPixels);
    }

    /**
     * When expanded, or when the custom height is 100 or less, the height is a share of the screen
     * height. Screens under 600 dp tall get 40% expanded or 8% collapsed, and taller ones get 45%
     * or 11%. For example, a 2400 px display at density 3 is 800 dp, so a collapsed banner is 0.11
     * * 2400 = 264 px. A larger custom height is ignored while expanded.
     */
    private int calculateBannerHeight(boolean isExpand) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (isExpand || this.option.getCustomHeight() <= 100) {
            float screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;
            float heightRatio;
            if (isExpand) {
                heightRatio = (screenHeightDp < 600) ? 0.4f : 0.45f;
            } else {
                heightRatio = (screenHeightDp < 600) ? 0.08f : 0.11f;
            }

            return (int) (displayMetrics.heightPixels * heightRatio);
        }

        // The reference heights are 1920 in portrait and 1080 in landscape, so a custom height of
        // 300 in portrait on a 2400 px display gives 300 / 1920 * 2400 = 375 px.
        float  standardDimensions = orientation == Configuration.ORIENTATION_PORTRAIT ? 1920: 1080;

        return (int) ((this.option.getCustomHeight() / standardDimensions) * displayMetrics.heightPixels);
    }

    /**
     * Expanded portrait always uses the expanded layout, whatever the layout name. Otherwise
     * "center" and "compact" pick their collapsed layouts, and any other name falls back to the
     * full collapsed layout.
     */
    private int getLayout(boolean isPortrait) {
        Log.d(TAG, String.format("Get layout %s (%b - %b)", this.option.getLayout(), isExpanded, isPortrait));

        if (isExpanded && isPortrait) return R.layout.banner_layout_expanded;

        if (this.option.getLayout().equals("center")) return R.layout.collapsed_banner_layout_center;

        if (this.option.getLayout().equals("compact")) return R.layout.collapsed_banner_layout_compact;

        return R.layout.collapsed_banner_layout_full;
    }

    /**
     * Sets the state before the usual load checks, so the state is kept even if nothing is shown.
     */
    public void show(boolean isExpanded){
        this.isExpanded = isExpanded;
        show();
    }

    // Updates the ad view paired with the current NativeAd. Created ad view depends on whether ad is collapsible.
    // Calls the failure callback if no ad has been loaded
    public void show() {
        // A show during a load returns without the failure callback. Only a missing ad triggers
        // onAdFailedToShow.
        if (isLoading) {
            Log.e(TAG, "Cannot show ad: Ad is currently loading");
            return;
        }

        if (nativeAd == null) {
            if(callback != null) callback.onAdFailedToShow();
            Log.e(TAG, "NativeAd is null. Load the ad before showing.");
            return;
        }

        updateAdView();
    }

    /**
     * The state is recorded even when no ad is loaded or the banner is hidden, so the next show
     * renders in it. Collapsing swaps in the preloaded secondary ad if there is one, and either
     * way the view is rebuilt. Errors are only logged.
     */
    public void setExpanded(boolean isExpanded){
        try{
            Log.d(TAG, "Set expanded: " + isExpanded);

            this.isExpanded = isExpanded;

            if(nativeAd == null || !isShow()) return;

            if(isExpanded) updateAdView();
            else {
                if(isSecondAdLoaded && secondNativeAd != null){
                    // The ad is skipped when it is the same object, because after an earlier swap
                    // the primary slot already holds the secondary ad, and destroying it would
                    // release the ad about to be shown.
                    if (nativeAd != secondNativeAd) nativeAd.destroy();
                    nativeAd = secondNativeAd;
                    updateAdView();
                }
                else {
                    updateAdView();
                }
            }
        }
        catch (Exception e){
            Log.e(TAG, "change expand state error " + e.getMessage());
        }
    }

    public boolean getExpanded(){
        return isExpanded;
    }

    /**
     * The height is computed from display metrics each time rather than read back from the
     * container's current layout.
     */
    public int getHeight() {
        if (adContainer == null) return 0;

        // Returns 0 until the container exists. For collapsible banners in portrait it reports the
        // expanded height whatever the current state; otherwise the collapsed height, with a custom
        // height above 100 scaled as the container is sized.
        return calculateBannerHeight(this.option.isCollapsible() && orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Acts only while the banner is displayed and neither ad is loading. The new unit id is used
     * for this one request only, and the adUnitId field is left unchanged, so getAdUnitId still
     * reports the id from loadAd. On success the new ad replaces the current one and is
     * re-rendered; on failure onRefreshFailed is called.
     */
    public void refreshAd(String newAdUnitId, AdRequest adRequest) {
        Log.d(TAG, "refresh ad" + newAdUnitId);

        if (!isShow()) {
            Log.e(TAG, "Cannot refresh ad: Ad is not showing");
            return;
        }

        if (isLoading || isSecondAdLoading) {
            Log.e(TAG, "Cannot refresh ad: Ad is currently loading");
            return;
        }

        Log.d(TAG, "Refreshing ad with adUnitId: " + newAdUnitId);
        loadAd(newAdUnitId, adRequest, true);
    }

    /**
     * The secondary ad is not requested here. It is requested from the primary ad's load callback
     * once the primary arrives, and only if the banner is expanded then.
     */
    public void loadAd(String primaryAdUnitId, String secondaryAdUnitId, AdRequest adRequest) {
        // Store unit ids for later use
        adUnitId = primaryAdUnitId;
        secondAdUnitId = secondaryAdUnitId;

        // Reset second ad cache
        isSecondAdLoaded = false;
        secondNativeAd = null;

        // Load primary ad
        loadAd(primaryAdUnitId, adRequest, false);
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        // Store unit id for later use
        this.adUnitId = adUnitId;
        // An empty secondary id turns off secondary preloading and makes collapse keep the primary
        // ad.
        secondAdUnitId = ""; // No secondary ad unit

        // Reset second ad cache
        isSecondAdLoaded = false;
        secondNativeAd = null;

        loadAd(adUnitId, adRequest, false);
    }

    /**
     * Primary loads do not overlap. isLoading is set before the request and cleared on success, on
     * failure and by destroy, and a call made while it is set is dropped after logging. Each
     * request asks for custom mute-this-ad support and places the AdChoices icon at the option's
     * position.
     */
    private void loadAd(String adUnitId, AdRequest adRequest, boolean isRefresh) {

        if (isLoading) {
            Log.e(TAG, "Ad is currently loading");
            return;
        }

        Log.d(TAG, "loadAd - isRefresh:" + isRefresh + ", isExpanded: " + isExpanded);

        isLoading = true;

        new AdLoader.Builder(activity, adUnitId).forNativeAd(ad -> {
                    Log.d(TAG, "adLoaded - isExpanded: " + isExpanded);

                    isLoading = false;
                    // The secondary ad is kept for the next collapse even while it is displayed.
                    if (nativeAd != null && nativeAd != secondNativeAd) nativeAd.destroy();
                    nativeAd = ad;

                    // A refresh result neither reports onNativeAdLoaded nor starts a secondary
                    // preload. Those happen only for the first load of a unit.
                    if(!isRefresh){
                        if(callback != null) callback.onNativeAdLoaded();

                        // The secondary ad is only preloaded while expanded, because its single
                        // use is replacing the primary on collapse. isLoading was cleared above,
                        // which loadSecondAd's guard requires.
                        if(!secondAdUnitId.isEmpty() && !isSecondAdLoaded && isExpanded){
                            loadSecondAd();
                        }
                    }

                    // Set OnPaidEventListener to handle ad revenue reporting
                    nativeAd.setOnPaidEventListener(value -> {
                        if(callback != null) callback.onPaidEvent(value.getPrecisionType(), value.getValueMicros(), value.getCurrencyCode());
                        Log.d(TAG, "Paid event triggered: " + value.getValueMicros() + " micros in " + value.getCurrencyCode());
                    });


                    // A refreshed ad is drawn right away only if the banner is still displayed. If
                    // it is hidden, the new ad just waits for the next show.
                    if (isRefresh && isShow()) {
                        updateAdView();

                        if(callback != null) callback.onRefresh(adUnitId);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Clearing the flag allows an immediate retry through loadAd or refreshAd.
                        isLoading = false;

                        if (callback != null) {
                            if (isRefresh) callback.onRefreshFailed(adError);
                            else callback.onNativeAdFailedToLoad(adError);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (callback != null) callback.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        if (callback != null) callback.onAdClosed();
                    }

                    @Override
                    public void onAdImpression() {
                        if (callback != null) callback.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        if (callback != null) callback.onAdClicked();

                        // Once set, later renders stop offering the secondary collapse button and
                        // return to the regular one.
                        hasInteract = true;

                    }

                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "Ad loaded successfully.");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestCustomMuteThisAd(true)
                        .setAdChoicesPlacement(this.option.getAdInfoPos())
                        .build()
                )
                .build()
                .loadAd(adRequest);
    }

    /**
     * The call returns at once if a primary or secondary load is running, no secondary id is set,
     * or a secondary ad is already held. The request uses a fresh empty AdRequest, not the
     * caller's.
     */
    private void loadSecondAd() {
        if (isLoading || isSecondAdLoading || secondAdUnitId.isEmpty() || isSecondAdLoaded) {
            return;
        }

        isSecondAdLoading = true;

        new AdLoader.Builder(activity, secondAdUnitId).forNativeAd(ad -> {
                    isSecondAdLoading = false;
                    // Once loaded, the flag stops more secondary requests until a public loadAd
                    // call resets it.
                    isSecondAdLoaded = true;
                    secondNativeAd = ad;

                    // The secondary ad reports its revenue and events like the primary once it is
                    // displayed.
                    secondNativeAd.setOnPaidEventListener(value -> {
                        if(callback != null) callback.onPaidEvent(value.getPrecisionType(), value.getValueMicros(), value.getCurrencyCode());
                    });

                    Log.d(TAG, "Second ad loaded successfully");
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failure is only logged and isSecondAdLoaded stays false, so a later
                        // collapse re-renders the primary ad in the collapsed layout.
                        isSecondAdLoading = false;
                        Log.e(TAG, "Failed to load second ad: " + adError.getMessage());
                    }

                    @Override
                    public void onAdOpened() {
                        if (callback != null) callback.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        if (callback != null) callback.onAdClosed();
                    }

                    @Override
                    public void onAdImpression() {
                        if (callback != null) callback.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        if (callback != null) callback.onAdClicked();

                        hasInteract = true;
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestCustomMuteThisAd(true)
                        .setAdChoicesPlacement(this.option.getAdInfoPos())
                        .build()
                )
                .build()
                .loadAd(new AdRequest.Builder().build());
    }


    /**
     * Releases both ads and clears every load and preload flag. onAdDestroyed fires before this
     * returns. When called off the UI thread, the container removal is posted, so isShow can
     * briefly stay true.
     */
    public void destroy() {
        isLoading = false;
        isSecondAdLoading = false;

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (secondNativeAd != null) {
            secondNativeAd.destroy();
            secondNativeAd = null;
        }

        isSecondAdLoaded = false;

        if (adContainer != null) {
            activity.runOnUiThread(()-> {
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
     * Removes only the container and keeps nativeAd, so a later show rebuilds the view with the
     * same ad. onAdClosed fires even when nothing was displayed, while onViewUpdated fires only
     * after a real removal.
     */
    public void hide() {
        if (adContainer != null) {
            activity.runOnUiThread(()-> {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(adContainer);
                adContainer = null;

                if(callback != null){
                    Log.d(TAG, "Update view: hide");
                    callback.onViewUpdated();
                }
            });
        } else {
            Log.e(TAG, "Ad container is null. Nothing to hide.");
        }

        if (callback != null) callback.onAdClosed();
    }

    /**
     * The container is created and cleared inside UI-thread runnables. Just after show is called
     * from another thread, this may still return false until that runnable runs.
     */
    public boolean isShow() {
        return adContainer != null;
    }

    /**
     * Each asset is bound only when the ad provides it and the inflated layout has a matching
     * view, so layouts may leave views out. The views are registered on the NativeAdView so clicks
     * and impressions are attributed. setNativeAd comes last, after every asset view is
     * registered.
     */
    private void bindAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the headline view.
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        if (headlineView != null) {
            headlineView.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headlineView);
        }

        // Bind the body view
        TextView bodyView = adView.findViewById(R.id.ad_body);
        ImageView backgroundView = adView.findViewById(R.id.background);

        // When the layout has a background view, it replaces bodyView as the registered body view,
        // so the whole background reacts as ad content. A missing body hides the text but
        // registers no background.
        if (nativeAd.getBody() != null) {
            if(bodyView != null){
                bodyView.setText(nativeAd.getBody());
                adView.setBodyView(bodyView);
            }

            if(backgroundView != null){
                // If bodyView is not null, we will use backgroundView to show click effect => backgroundView need to be unclickable
                if(bodyView != null) bodyView.setClickable(false);
                adView.setBodyView(backgroundView);
            }
        } else if(bodyView != null) bodyView.setVisibility(View.GONE);


        // Bind media and icon views
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);

        NativeAd.Image icon = nativeAd.getIcon();

        if(icon != null && iconView != null){
            bindIcon(iconView, icon);
        }

        if(mediaView != null){
            bindMediaView(nativeAd, adView, mediaView, icon);
        }
        else {
            // Without a media view, the backfill image that bindMediaView would fill is hidden.
            if(adView.findViewById(R.id.backfill) != null)
                adView.findViewById(R.id.backfill).setVisibility(View.GONE);
        }

        // Hide media view if banner too small
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        // A non-collapsible, non-expanded banner hides media on narrow screens. For example, 1080
        // px at density 2.75 is about 392 dp, under 500, so the media is hidden.
        if (mediaView != null && screenWidthDp < 500 && !this.option.isCollapsible() && !isExpanded ){
            mediaView.setVisibility(View.GONE);
        }
        else if(mediaView != null && backgroundView != null){
            // In layouts with a background view, media shows only when expanded.
            if(!isExpanded) mediaView.setVisibility(View.GONE);
            else{
                mediaView.setVisibility(View.VISIBLE);

                boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

                // Collapsible portrait banners load the first ad image with Glide and blur it into
                // the background view. An ad without images throws on get(0), which is only
                // logged, leaving the background unset.
                if(this.option.isCollapsible() && isPortrait){
                    try{
                        Glide.with(activity)
                                .asBitmap()
                                .load(nativeAd.getImages().get(0).getUri())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        try{
                                            Blurry.with(activity)
                                                    .radius(10)
                                                    .sampling(4)
                                                    .from(bitmap)
                                                    .into(backgroundView);
                                        }
                                        catch (Exception e){
                                            Log.e(TAG, "Set background callback error " + e.getMessage());
                                        }
                                    }
                                });
                    }
                    catch (Exception e){
                        Log.e(TAG, "Setup background plugin error " + e.getMessage());
                    }
                }
            }
        }

        // Bind other ad assets.
        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        if (nativeAd.getCallToAction() != null) {
            if(callToActionView != null) {
                callToActionView.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(callToActionView);
                callToActionView.setVisibility(View.VISIBLE);
            }
            else{
                // If the layout has no button, the background view is registered as the
                // call-to-action, so tapping the banner acts as the CTA.
                if(backgroundView != null) adView.setCallToActionView(backgroundView);
            }
        } else {
            if(callToActionView != null) callToActionView.setVisibility(View.GONE);
        }

        // The rating and price views keep their layout defaults when the ad has no value for them.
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

        bindCollapseButton(adView);

        adView.setNativeAd(nativeAd);
    }

    /**
     * The secondary button is used only when the layout has it, the option allows it and the user
     * has not clicked the ad. In that case the primary button stays visible but cannot be clicked.
     * Otherwise the secondary button is hidden and the primary one collapses the banner. Both
     * click paths collapse the same way setExpanded(false) does, without its isShow check, and
     * each render inflates a fresh view, so no old listeners carry over.
     */
    private void bindCollapseButton(View adView) {
        View collapseButton = adView.findViewById(R.id.iv_dow);
        View secondCollapseButton = adView.findViewById(R.id.iv_dow_2);


        if (secondCollapseButton != null && this.option.getCanUseSecondaryCollapseButton() && !hasInteract) {
            if (collapseButton != null) {
                collapseButton.setClickable(false);
                collapseButton.setFocusable(false);
            }

            secondCollapseButton.setVisibility(View.VISIBLE);
            secondCollapseButton.setOnClickListener(v -> {

                isExpanded = false;

                if (isSecondAdLoaded && secondNativeAd != null) {
                    if (nativeAd != secondNativeAd) nativeAd.destroy();
                    nativeAd = secondNativeAd;
                    updateAdView();
                } else {
                    updateAdView();
                }

            });
        } else {
            if (secondCollapseButton != null) {
                secondCollapseButton.setVisibility(View.GONE);
            }

            if (collapseButton != null) {
                collapseButton.setClickable(true);
                collapseButton.setFocusable(true);

                collapseButton.setOnClickListener(v -> {
                    isExpanded = false;

                    if (isSecondAdLoaded && secondNativeAd != null) {
                        if (nativeAd != secondNativeAd) nativeAd.destroy();
                        nativeAd = secondNativeAd;
                        updateAdView();
                    } else {
                        updateAdView();
                    }
                });
            }
        }
    }

    public String getAdUnitId() {
        // When collapsed, this returns the secondary unit id once the secondary ad has replaced the
        // primary one.
        if(isExpanded || secondNativeAd == null || nativeAd != secondNativeAd) return adUnitId;
        else return secondAdUnitId;
    }

    /**
     * Takes effect at the next render, because bindCollapseButton reads the flag only while
     * binding.
     */
    public void useFakeCollapseButton(boolean enabled) {
        Log.d(TAG, "use f button");
        this.option.setCanUseSecondaryCollapseButton(enabled);
    }

    public boolean canUseFakeCollapseButton() {
        return this.option.getCanUseSecondaryCollapseButton();
    }

    /**
     * Does nothing unless a view exists and the banner is expanded. INVISIBLE keeps the button's
     * space in the layout. A layout without the button throws there, and the error is only logged.
     */
    public void setShowCloseButton(boolean enabled) {
        if (currentAdView == null) {
            return;
        }

        if (isExpanded) {
            activity.runOnUiThread(()-> {
                try {
                    View collapseButton = currentAdView.findViewById(R.id.iv_dow);
                    collapseButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                } catch (Exception e) {
                    Log.e(TAG, "set close button state error:\n" + Arrays.toString(e.getStackTrace()));
                }
            });
        }
    }

    /**
     * Reads the live view, returning false when there is no view or the layout has no such button.
     */
    public boolean getShowCloseButton() {
        if (currentAdView == null) {
            return false;
        }
        View collapseButton = currentAdView.findViewById(R.id.iv_dow);
        if (collapseButton == null) {
            return false;
        }
        return collapseButton.getVisibility() == View.VISIBLE;
    }

    // Helper method to bind icon views
    private void bindIcon(ImageView iconView, NativeAd.Image icon) {
        if (icon.getDrawable() != null) {
            iconView.setImageDrawable(icon.getDrawable());
        } else if (icon.getUri() != null) {
            Glide.with(activity).load(icon.getUri()).into(iconView);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    // Helper method to bind media view
    private void bindMediaView(NativeAd nativeAd, NativeAdView adView, MediaView mediaView, NativeAd.Image icon) {
        // Media counts as present when there is video content or at least one image. Only an
        // expanded banner with no media shows the icon in the backfill view instead.
        boolean hasMedia = (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) || !nativeAd.getImages().isEmpty();
        adView.setMediaView(mediaView);

        if (!hasMedia && icon != null && isExpanded) {
            ImageView backfillView = adView.findViewById(R.id.backfill);
            if (backfillView != null) {
                backfillView.setVisibility(View.VISIBLE);
                bindIcon(backfillView, icon);
            }
        }
    }
}
