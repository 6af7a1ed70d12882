/*
 * Loads one native ad through AdLoader and shows it as a full-screen overlay on top of the
 * activity's content view, passing load, paid, impression, click, open, show-failure and close
 * events to the UnityNativeAdCallback. loadAd has to deliver an ad before show can build the
 * overlay. show inflates the layout that getLayout picks, fills it through bindAdView, and then
 * either starts the close-button countdown or hides the close control until a caller runs
 * startCountdown. nativeAd and adContainer are shared by the loader callback, the UI thread and
 * the background threads used for delayed show and the countdown. close and destroy release the ad
 * and remove the overlay.
 */
package com.google.unity.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DecimalFormat;

import jp.wasabeef.blurry.Blurry;

/**
 * One instance holds at most one loaded ad and one overlay at a time, tied to the activity given
 * at construction.
 */
public class NativeFullScreenAd {

    private static final String TAG = "NativeFullScreen-Unity";
    /**
     * Black full-screen container attached to android.R.id.content. It is null before the first
     * show and is set back to null only by destroy's UI-thread task; close removes it but leaves
     * the field set.
     */
    private FrameLayout adContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only after the overlay is attached and onAdOpened fires, and cleared by close; destroy
     * does not change it.
     */
    private boolean isShow = false;
    private final Activity activity;

    private final UnityNativeAdCallback callback;
    private NativeAd nativeAd;
    /**
     * These values go unchanged to setAdChoicesPlacement and match the NativeAdOptions placement
     * constants 0 to 3.
     */
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;
    private final int adInfoPos;
    /**
     * Length of the countdown in seconds, since each tick sleeps 1000 ms.
     */
    private final int countdownDuration;
    /**
     * True while a countdown thread runs, so a repeated startCountdown resets the timer instead of
     * starting a second thread.
     */
    private boolean isCountdown;
    /**
     * Seconds left. The countdown thread decrements it and startCountdown can reset it from
     * another thread.
     */
    private int countdownTimer;
    private final boolean isManualCountdown;
    /**
     * Looked up again in each newly inflated ad view, so they always point at the views of the
     * latest show.
     */
    View closeButtonContainer;
    TextView countdownText;

    /**
     * An empty or unrecognised value lets getLayout choose by orientation and media shape.
     */
    private String layout = "";
    private String adUnitId = "";

    /**
     * Defaults are top-left AdChoices, a 5-second automatic countdown and automatic layout choice.
     */
    public NativeFullScreenAd(Activity activity, UnityNativeAdCallback callback) {
        this.activity = activity;
        this.callback = callback;

        adInfoPos = ADCHOICES_TOP_LEFT;
        countdownDuration = 5;
        isManualCountdown = false;
    }

    /**
     * A countdown of 0 or less skips the tick loop, so the close control shows "X" and is enabled
     * at once.
     */
    public NativeFullScreenAd(Activity activity, UnityNativeAdCallback callback, boolean isManualCountdown, String adChoicesPosition, int countdown, String layout) {
        this.activity = activity;
        this.callback = callback;
        this.adInfoPos = getAdChoicePosition(adChoicesPosition);
        this.countdownDuration = countdown;
        this.isManualCountdown = isManualCountdown;
        this.layout = layout;
    }

    /**
     * The unit id is stored before the request finishes, so getAdUnitId reports it even when the
     * load fails.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        // The loaded ad replaces any previous one, which is destroyed. Listeners are set only
        // after onNativeAdLoaded has been called.
        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(nativeAd -> {
                    if (this.nativeAd != null) this.nativeAd.destroy();
                    this.nativeAd = nativeAd;
                    if (callback != null) {
                        callback.onNativeAdLoaded();
                    }

                    // Each loaded ad gets its own paid listener, which forwards precision type,
                    // value in micros and currency code.
                    nativeAd.setOnPaidEventListener(adValue -> {
                        if (callback != null) {
                            callback.onPaidEvent(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                        }
                        Log.d(TAG, "Paid event triggered: " + adValue.getValueMicros() + " micros in " + adValue.getCurrencyCode());
                    });
                })
                .withAdListener(new AdListener() {
                    // A failed load leaves nativeAd untouched, so an ad loaded earlier can still
                    // be shown.
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        if (callback != null) {
                            callback.onNativeAdFailedToLoad(adError);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if (callback != null)
                            callback.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        if (callback != null)
                            callback.onAdClicked();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setRequestCustomMuteThisAd(false)
                        .setAdChoicesPlacement(adInfoPos) // Place ad choices in the configured corner
                        .build())
                .build();

        // Asynchronous; the outcome arrives only through the builder callbacks above.
        adLoader.loadAd(request);
    }

    /**
     * The wait is capped at 3000 ms, so 5000 becomes 3000. The sleep runs on a new thread, and
     * show then moves the UI work to the UI thread; an interrupt only cuts the wait short.
     */
    public void showDelay(long delay) {
        if (delay > 3000) {
            delay = 3000;
        }

        long finalDelay = delay;

        new Thread(() -> {

            try {
                Thread.sleep(finalDelay);
            } catch (InterruptedException ignored) {
            }

            show();

        }).start();
    }

    public void show() {
        // Checked on the calling thread for an early failure, then checked again on the UI thread
        // because close or destroy may clear nativeAd before the posted task runs.
        if (nativeAd == null) {
            if (callback != null) {
                callback.onAdFailedToShow();
            }

            Log.e(TAG, "NativeAd is null. Make sure to load the ad before showing it.");
            return;
        }

        activity.runOnUiThread(() -> {


            if (nativeAd == null) {
                if (callback != null) {
                    callback.onAdFailedToShow();
                }

                return;
            }


            try {

                // An overlay already on screen is removed, so the one that replaces it is the one
                // that close and destroy remove.
                if (adContainer != null) ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(adContainer);
                adContainer = new FrameLayout(activity);
                FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                adContainer.setLayoutParams(adContainerParams);
                adContainer.setBackgroundColor(Color.BLACK);

                // The layout is chosen before binding because getLayout reads the ad's media
                // content.
                int layoutId = getLayout();
                LayoutInflater inflater = activity.getLayoutInflater();
                // Inflated without a parent; its layout params come from the wrapper.addView call
                // below.
                NativeAdView adView = (NativeAdView) inflater.inflate(layoutId, null);

                FrameLayout wrapper = new FrameLayout(activity);
                boolean isPortrait = isPortrait();
                // 36 dp of margin, for example 72 px at density 2.0. It goes top and bottom in
                // portrait and left and right in landscape.
                int padding = dpToPx(36);
                FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                if(isPortrait){
                    wrapperParams.topMargin = padding;
                    wrapperParams.bottomMargin = padding;
                } else {
                    wrapperParams.leftMargin = padding;
                    wrapperParams.rightMargin = padding;
                }

                wrapper.setLayoutParams(wrapperParams);
                wrapper.addView(adView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                bindAdView(nativeAd, adView, layoutId);

                // Every layout needs close_button_container. Without it, the calls below throw and
                // the catch reports onAdFailedToShow.
                countdownText = adView.findViewById(R.id.countdown_text);
                closeButtonContainer = adView.findViewById(R.id.close_button_container);

                // In manual mode the control stays hidden until a caller runs startCountdown,
                // which makes it visible.
                if (!isManualCountdown) {
                    startCountdown();
                } else {
                    closeButtonContainer.setVisibility(View.INVISIBLE);
                }

                closeButtonContainer.setOnClickListener(v -> {
                    close();
                });

                adContainer.addView(wrapper);

                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.addView(adContainer);
                // The raised elevation draws the overlay above the other children of the content
                // view.
                adContainer.setZ(200f);

                // Runs after the container is attached, because getRootWindowInsets is null for a
                // detached view.
                setPadding(adView, layoutId);

                isShow = true;

                if (callback != null) {
                    callback.onAdOpened();
                }

            } catch (Exception error) {
                Log.e(TAG, "Failed to show ad: " + error.getMessage());
                if (callback != null) {
                    callback.onAdFailedToShow();
                }
            }
        });
    }

    /**
     * On API 31 and later, the portrait layout only gets top padding equal to the screen's
     * top-left corner radius; a 120 px radius gives 120 px. With no insets or no rounded corner,
     * the padding is left unchanged.
     */
    private void setPadding(NativeAdView adView, int layoutId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            WindowInsets insets = adContainer.getRootWindowInsets();
            if (insets == null) return;


            if (layoutId == R.layout.fullscreen_native_ad_layout) {

                RoundedCorner topLeftCorner = insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
                if (topLeftCorner == null) return;

                int topRadius = topLeftCorner.getRadius();
                adView.setPadding(0, topRadius, 0, 0);
            }
        }
    }

    private boolean isPortrait() {
        Configuration configuration = activity.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Runs only from the close control's click listener, which stays disabled until the countdown
     * ends.
     */
    private void close() {

        // Errors during teardown are only logged. isShow is still cleared and onAdClosed still
        // fires. The destroyed ad is dropped, so it is no longer available to show.
        try {
            nativeAd.destroy();
            nativeAd = null;
            ViewGroup rootView = activity.findViewById(android.R.id.content);
            rootView.removeView(adContainer);
        } catch (Exception e) {
            Log.e(TAG, "Error when destroy ad " + e.getMessage());
        }

        isShow = false;
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * The headline and media view are always registered. Body and call to action are hidden and
     * left unregistered when the ad has none. Icon, rating and store are checked for null because
     * not every layout contains them.
     */
    private void bindAdView(NativeAd nativeAd, NativeAdView adView, int layoutId) {

        TextView headlineView = adView.findViewById(R.id.ad_headline);
        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);


        TextView bodyView = adView.findViewById(R.id.ad_body);
        if (nativeAd.getBody() != null) {
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
        } else {
            bodyView.setVisibility(View.GONE);
        }


        TextView ctaView = adView.findViewById(R.id.ad_call_to_action);
        if (nativeAd.getCallToAction() != null) {
            ctaView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(ctaView);
        } else {
            ctaView.setVisibility(View.GONE);
        }


        MediaView mediaView = adView.findViewById(R.id.ad_media);

        if (layoutId == R.layout.fullscreen_native_ad_layout_landscape_media_full) {
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        adView.setMediaView(mediaView);


        ImageView iconView = adView.findViewById(R.id.ad_app_icon);
        if (iconView != null) {
            if (nativeAd.getIcon() != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            } else {
                adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
            }
        }

        TextView ratingView = adView.findViewById(R.id.ad_rating_text);
        if (ratingView != null) {
            if (nativeAd.getStarRating() != null) {
                // Two decimal places in the default locale, so 4.5 is shown as "4.50".
                DecimalFormat format = new DecimalFormat("0.00");
                ratingView.setText(format.format(nativeAd.getStarRating().doubleValue()));
            }
        }


        TextView storeView = adView.findViewById(R.id.ad_store);
        if (storeView != null) {
            if (nativeAd.getStore() != null) {
                storeView.setText(nativeAd.getStore());
            }
        }

        // The first ad image is fetched as a bitmap and blurred (radius 10, sampling 4) into the
        // background view. Fetching is asynchronous, so the background can appear after the
        // overlay. A missing image or view only leads to a log entry.
        try {
            ImageView imageView = adView.findViewById(R.id.background);
            Glide.with(activity).asBitmap().load(nativeAd.getImages().get(0).getUri()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap originalBitmap, Transition<? super Bitmap> transition) {
                    try {
                        Blurry.with(activity)
                                .radius(10)
                                .sampling(4)
                                .from(originalBitmap)
                                .into(imageView);
                    } catch (Exception e) {
                        Log.e(TAG, "failed to set background " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Setup background plugin error " + e.getMessage());
        }

        // Registers the ad last, after every asset view has been attached to the NativeAdView.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Can be called from any thread, because view removal is posted to the UI thread. It fires no
     * onAdClosed and leaves isShow as it is.
     */
    public void destroy() {
        if (nativeAd != null) {
            try {
                nativeAd.destroy();
                nativeAd = null;
            } catch (Exception e) {
                Log.e(TAG, "Error when destroy fullscreen ad " + e.getMessage());
            }

            Log.d(TAG, "NativeAd destroyed.");
        }

        if (adContainer != null) {

            activity.runOnUiThread(() -> {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(adContainer);
                adContainer = null;
            });
        }
    }

    /**
     * Any unrecognised string falls back to top-left.
     */
    private int getAdChoicePosition(String position) {
        return switch (position) {
            case "top_right" -> ADCHOICES_TOP_RIGHT;
            case "bottom_right" -> ADCHOICES_BOTTOM_RIGHT;
            case "bottom_left" -> ADCHOICES_BOTTOM_LEFT;
            default -> ADCHOICES_TOP_LEFT;
        };
    }

    /**
     * Does nothing before the first show has set the views. A call while a countdown is running
     * restarts it from the full duration; with 2 seconds left and a duration of 5, the countdown
     * goes back to 5.
     */
    public void startCountdown() {

        if (closeButtonContainer == null || countdownText == null) return;

        if (isCountdown) {
            countdownTimer = countdownDuration;
            return;
        }

        activity.runOnUiThread(() -> {
            closeButtonContainer.setVisibility(View.VISIBLE);
            closeButtonContainer.setEnabled(false);
            closeButtonContainer.setAlpha(0.5f);
        });
        countdownTimer = countdownDuration;
        // Each tick shows the current value, sleeps one second and then decrements. A duration of
        // 5 shows 5, 4, 3, 2 and 1, and about five seconds later shows "X" and enables the button.
        Thread countdownThread = new Thread(() -> {
            try {
                while (countdownTimer > 0) {
                    activity.runOnUiThread(() -> countdownText.setText(String.valueOf(countdownTimer)));
                    Thread.sleep(1000);
                    countdownTimer--;
                }

                // Update countdown text to "X" and enable the close button
                activity.runOnUiThread(() -> {
                    countdownText.setText("X");
                    closeButtonContainer.setEnabled(true);
                    closeButtonContainer.setAlpha(1.0f); // Make the button fully visible
                });
                isCountdown = false;
            } catch (InterruptedException e) {
                isCountdown = false;
                Log.e("NativeFullActivity", "Countdown interrupted", e);
            }
        });

        // Set before the thread starts, so an immediate second call already sees a countdown
        // running.
        isCountdown = true;
        countdownThread.start();
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Explicit layout names come first, then portrait orientation. In landscape, the media aspect
     * ratio (width over height) chooses the layout. Below 0.8 gives the portrait-media layout, so
     * 9:16 at 0.5625 qualifies, and anything else, such as 16:9 at 1.78, gives the square layout.
     * Video and image media use the same 0.8 threshold; only video is logged.
     */
    private int getLayout() {

        switch (layout) {
            case "landscape_1" -> {
                return R.layout.fullscreen_native_ad_layout_landscape_media_full;
            }
            case "landscape_2" -> {
                return R.layout.fullscreen_native_ad_layout_landscape_media_portrait;
            }
            case "landscape_3" -> {
                return R.layout.fullscreen_native_ad_layout_landscape_media_square;
            }
        }

        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return R.layout.fullscreen_native_ad_layout;
        }

        if (nativeAd == null) {
            return R.layout.fullscreen_native_ad_layout_landscape_media_square;
        }

        MediaContent mediaContent = nativeAd.getMediaContent();
        if (mediaContent == null) {
            return R.layout.fullscreen_native_ad_layout_landscape_media_square;
        }

        if (mediaContent.hasVideoContent()) {
            Log.d(TAG, "Has return video content, aspect ratio: " + mediaContent.getAspectRatio() + ", dur: " + mediaContent.getDuration());
            if (mediaContent.getAspectRatio() < 0.8) {
                return R.layout.fullscreen_native_ad_layout_landscape_media_portrait;
            } else {
                return R.layout.fullscreen_native_ad_layout_landscape_media_square;
            }
        } else {
            if (mediaContent.getAspectRatio() < 0.8) {
                return R.layout.fullscreen_native_ad_layout_landscape_media_portrait;
            } else {
                return R.layout.fullscreen_native_ad_layout_landscape_media_square;
            }
        }
    }

    /**
     * The result is truncated, so 36 dp at density 2.75 gives 99 px.
     */
    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * True from a successful load until close or destroy, whether or not the ad has been shown.
     */
    public boolean isAdAvailable() {
        return nativeAd != null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
