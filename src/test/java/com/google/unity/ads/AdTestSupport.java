package com.google.unity.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The engine's part in the tests: an activity, a callback that records each call, ads put in. */
final class AdTestSupport extends ExternalResource {
    final List<String> events = new ArrayList<>();
    final UnityNativeAdCallback callback = (UnityNativeAdCallback) Proxy.newProxyInstance(
            UnityNativeAdCallback.class.getClassLoader(), new Class<?>[]{UnityNativeAdCallback.class},
            (proxy, method, args) -> {
                events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
    Activity activity;

    @Override
    protected void before() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    protected void after() {
        Glide.tearDown();
    }

    /** Puts an ad with this headline, a body, a call to action, an icon and a paid value in for the unit. */
    static NativeAd.Assets putAd(String adUnitId, String headline) {
        NativeAd.Assets assets = new NativeAd.Assets();
        assets.headline = headline;
        assets.body = headline + " body";
        assets.callToAction = "Install";
        assets.icon = new NativeAd.Image(new ColorDrawable(Color.GREEN), null);
        assets.value = new AdValue(1, 2500, "USD");
        AdLoader.putAd(adUnitId, assets);
        return assets;
    }

    /** A small PNG on disk, for what Glide loads. */
    NativeAd.Image imageFile() throws Exception {
        File file = new File(activity.getCacheDir(), "image.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new NativeAd.Image(null, Uri.fromFile(file));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while other threads work, until the condition holds or time is up. */
    boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }

    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The container the ad class added last to the content view. */
    ViewGroup container() {
        return (ViewGroup) content().getChildAt(content().getChildCount() - 1);
    }

    /** The ad view shown in the container: the NativeAdView at the root of the inflated layout. */
    View adView() {
        View view = container().findViewById(R.id.ad_headline);
        while (!(view instanceof NativeAdView)) view = (View) view.getParent();
        return view;
    }

    /** Which layout the ad view was inflated from (each layout's root carries its name as tag). */
    String layout() {
        return (String) adView().getTag();
    }

    String headline() {
        return ((TextView) adView().findViewById(R.id.ad_headline)).getText().toString();
    }

    View find(int id) {
        return adView().findViewById(id);
    }

    /** The last event recorded. */
    String last() {
        return events.get(events.size() - 1);
    }
}
