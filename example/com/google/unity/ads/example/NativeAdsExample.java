/*
 * Registers an ad under each unit id, then puts each native ad class through load, show, a state
 * change and hide or destroy inside a Robolectric activity, printing every callback and what each
 * ad container on screen shows. Every load is followed by idle, because load results reach the ad
 * classes through the main looper, and show would otherwise find nothing loaded. printScreen idles
 * again before it reads sizes, so layout has run first. The last part pauses and resumes the
 * activity, and ActivityResumeMonitor's listener prints background and foreground.
 */
package com.google.unity.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.unity.ads.BannerOption;
import com.google.unity.ads.NativeBannerAd;
import com.google.unity.ads.NativeBannerDoubleAd;
import com.google.unity.ads.NativeFullScreenAd;
import com.google.unity.ads.NativeImmersiveAd;
import com.google.unity.ads.R;
import com.google.unity.ads.UnityNativeAdCallback;
import com.ironsource.adqualitysdk.sdk.internal.ActivityResumeListener;
import com.ironsource.adqualitysdk.sdk.internal.ActivityResumeMonitor;
import com.ironsource.adqualitysdk.sdk.internal.DeviceInfoCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/**
 * Plays the game engine's part under Robolectric: an activity, a callback that prints each call,
 * ads put in the ad service's stand-in, and each ad class driven through load, show, a state
 * change and hide or destroy. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsExample {
    /**
     * One empty request, reused for every load below.
     */
    private final AdRequest request = new AdRequest.Builder().build();
    /**
     * Kept so the activity can be paused and resumed at the end.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    /**
     * A dynamic proxy answers every method of the callback interface by printing its name and
     * arguments under the given label. Returning null is enough because every method there returns
     * void.
     */
    private static UnityNativeAdCallback printing(String name) {
        return (UnityNativeAdCallback) Proxy.newProxyInstance(UnityNativeAdCallback.class.getClassLoader(),
                new Class<?>[]{UnityNativeAdCallback.class}, (proxy, method, args) -> {
                    // Methods without parameters get null args, so onNativeAdLoaded prints bare
                    // while the paid event prints as onPaidEvent[1, 2500, USD].
                    System.out.println("  " + name + " callback: " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
    }

    /**
     * Registers assets under a unit id so that a later load of that id succeeds; an id never
     * registered, such as no-such-unit below, has nothing to load.
     */
    private static void putAd(String adUnitId, String headline) {
        NativeAd.Assets assets = new NativeAd.Assets();
        assets.headline = headline;
        assets.body = "An ad for " + headline;
        assets.callToAction = "Install";
        assets.icon = new NativeAd.Image(new ColorDrawable(Color.GREEN), null);
        // Reported through onPaidEvent as precision type 1, 2500 micros, USD.
        assets.value = new AdValue(1, 2500, "USD");
        AdLoader.putAd(adUnitId, assets);
    }

    /**
     * Runs every task waiting on Robolectric's main looper, which holds them until told to run.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the ad containers on screen show. */
    private void printScreen(String state) {
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only children holding an ad_headline view are treated as ad containers; any other child
        // is skipped.
        for (int i = 0; i < content.getChildCount(); i++) {
            View container = content.getChildAt(i);
            TextView headline = container.findViewById(R.id.ad_headline);
            if (headline != null) {
                System.out.println("  on screen (" + state + "): \"" + headline.getText() + "\" in a "
                        + container.getWidth() + " x " + container.getHeight() + " px container");
            }
        }
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so its content view exists
        // before ads attach to it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        putAd("banner-primary", "Primary banner");
        putAd("banner-secondary", "Secondary banner");
        putAd("double-first", "First of two");
        putAd("double-second", "Second of two");
        putAd("fullscreen", "Full-screen ad");
        putAd("immersive", "Immersive ad");

        System.out.println("NativeBannerAd");
        NativeBannerAd banner = new NativeBannerAd(activity, printing("banner"), new BannerOption());
        // The primary unit is shown while expanded; the secondary one is what collapsing switches
        // to.
        banner.loadAd("banner-primary", "banner-secondary", request);
        idle();
        banner.show();
        printScreen("expanded");
        banner.setExpanded(false);
        printScreen("collapsed");
        banner.hide();
        banner.destroy();

        System.out.println("NativeBannerDoubleAd");
        NativeBannerDoubleAd doubleAd = new NativeBannerDoubleAd(activity, printing("double"), "bottom", -1, "compact", 0);
        doubleAd.loadAds("double-first", "double-second", request);
        idle();
        doubleAd.show();
        printScreen("first ad");
        // The close button moves the pair on from the first ad to the second.
        activity.findViewById(R.id.iv_dow).performClick();
        printScreen("close button: second ad");
        doubleAd.hide();
        doubleAd.destroy();

        System.out.println("NativeFullScreenAd");
        NativeFullScreenAd fullScreen = new NativeFullScreenAd(activity, printing("full screen"), false, "top_right", 1, "");
        fullScreen.loadAd("fullscreen", request);
        idle();
        fullScreen.show();
        printScreen("shown");
        TextView countdown = activity.findViewById(R.id.countdown_text);
        // Waits at most 100 rounds of 50 ms, about 5 seconds, for the countdown to read X.
        // Sleeping lets real time pass, and idle runs whatever the countdown posted meanwhile.
        for (int i = 0; i < 100 && !"X".contentEquals(countdown.getText()); i++) {
            Thread.sleep(50);
            idle();
        }
        System.out.println("  countdown shows \"" + countdown.getText() + "\"; close button enabled: "
                + activity.findViewById(R.id.close_button_container).isEnabled());
        activity.findViewById(R.id.close_button_container).performClick();
        fullScreen.destroy();

        System.out.println("NativeImmersiveAd");
        NativeImmersiveAd immersive = new NativeImmersiveAd(activity, printing("immersive"), 160, 200, 240, 120, 1, "large");
        immersive.loadAd("immersive", request);
        idle();
        immersive.show("large");
        printScreen("centred at 160,200");
        immersive.updatePosition(160, 300, 200, 100);
        printScreen("moved to 160,300");
        immersive.hide();
        immersive.destroy();
        // A load after destroy, of a unit that was never registered; whatever callback the ad
        // reports is printed here.
        immersive.loadAd("no-such-unit", request);
        idle();

        System.out.println("ActivityResumeMonitor");
        // Sets the SDK's context; no device data is collected here
        new DeviceInfoCollector(activity, null, 0);
        ActivityResumeMonitor monitor = new ActivityResumeMonitor(new ActivityResumeListener() {
            @Override
            public void onForeground(Activity activity) {
                System.out.println("  monitor: foreground");
            }

            @Override
            public void onBackground(Activity activity) {
                System.out.println("  monitor: background");
            }
        });
        System.out.println("  activity paused");
        controller.pause();
        // After the pause, the main looper's clock is moved on 500 ms so that delayed work posted
        // by the pause runs before the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("  activity resumed");
        controller.resume();
        // Stops the monitor once the pause and the resume have been printed.
        monitor.release();
    }
}
