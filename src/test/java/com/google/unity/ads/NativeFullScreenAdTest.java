/*
 * Checks NativeFullScreenAd on Robolectric against the stub ad service. The loaded helper
 * registers assets for unit "full", loads the ad and idles the main looper, so the stub's posted
 * answer arrives before any assertion. Tests show the ad and read back, through AdTestSupport, the
 * inflated layout, the close countdown and the order of events. They also check that closing or
 * destroying removes the view and uses up the ad, and which layout or AdChoices corner a name, the
 * orientation or the media aspect ratio picks.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MediaContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeFullScreenAdTest {
    @Rule
    public final AdTestSupport ads = new AdTestSupport();

    private final AdRequest request = new AdRequest.Builder().build();

    /**
     * Media goes on the assets before loading because the stub builds each NativeAd from them at
     * load time; without ads.idle() the load would still be pending.
     */
    private NativeFullScreenAd loaded(boolean manualCountdown, String adChoices, String layout, MediaContent media) {
        AdTestSupport.putAd("full", "Full screen").mediaContent = media;
        NativeFullScreenAd ad = new NativeFullScreenAd(ads.activity, ads.callback, manualCountdown, adChoices, 1, layout);
        ad.loadAd("full", request);
        ads.idle();
        return ad;
    }

    @Test
    public void showsCountsDownToCloseAndCloses() throws Exception {
        NativeFullScreenAd ad = loaded(false, "", "", null);
        assertTrue(ad.isAdAvailable());
        assertEquals("full", ad.getAdUnitId());
        ad.show();
        assertTrue(ad.isShow());
        assertEquals("fullscreen_native_ad_layout", ads.layout());
        assertEquals("Full screen", ads.headline());
        View close = ads.find(R.id.close_button_container);
        TextView countdown = (TextView) ads.find(R.id.countdown_text);
        assertFalse(close.isEnabled());
        // The count starts on show; the close button stays disabled until the text reads X, waited
        // for up to 5000 ms.
        assertTrue(ads.idleUntil(() -> "X".equals(countdown.getText().toString()), 5000));
        assertTrue(close.isEnabled());

        int children = ads.content().getChildCount();
        close.performClick();
        assertFalse(ad.isShow());
        assertEquals(children - 1, ads.content().getChildCount());
        // The paid event comes right after the impression because the stub NativeAd pays the
        // assets' value as it records the impression.
        assertEquals(List.of("onNativeAdLoaded", "onAdImpression", "onPaidEvent[1, 2500, USD]", "onAdOpened", "onAdClosed"),
                ads.events);
        // Closing uses the ad up: it is no longer available, and a second show reports
        // onAdFailedToShow instead of showing.
        assertFalse(ad.isAdAvailable());
        ad.show();
        assertEquals("onAdFailedToShow", ads.last());
    }

    @Test
    public void aManualCountdownHidesTheCloseButtonUntilStarted() {
        NativeFullScreenAd ad = loaded(true, "", "", null);
        ad.show();
        View close = ads.find(R.id.close_button_container);
        // With a manual countdown the close button is invisible until startCountdown, then visible
        // but disabled while the count runs.
        assertEquals(View.INVISIBLE, close.getVisibility());
        ad.startCountdown();
        assertEquals(View.VISIBLE, close.getVisibility());
        assertFalse(close.isEnabled());
    }

    @Test
    public void showDelayWaitsAtMostThreeSeconds() throws Exception {
        NativeFullScreenAd ad = loaded(false, "", "", null);
        long start = System.currentTimeMillis();
        // A minute is asked for, yet the ad shows within the 6000 ms wait; the 2900 ms floor is a
        // three-second cap less 100 ms of slack.
        ad.showDelay(60_000);
        assertTrue(ads.idleUntil(ad::isShow, 6000));
        assertTrue(System.currentTimeMillis() - start >= 2900);
    }

    @Test
    public void showWithoutAnAdFailsAndDestroyRemovesIt() {
        new NativeFullScreenAd(ads.activity, ads.callback).show();
        assertEquals(List.of("onAdFailedToShow"), ads.events);

        NativeFullScreenAd ad = loaded(false, "", "", null);
        ad.show();
        int children = ads.content().getChildCount();
        ad.destroy();
        assertFalse(ad.isAdAvailable());
        assertEquals(children - 1, ads.content().getChildCount());
    }

    private String layoutShown(String layout, MediaContent media) {
        NativeFullScreenAd ad = loaded(false, "", layout, media);
        ad.show();
        String shown = ads.layout();
        ad.destroy();
        return shown;
    }

    @Test
    public void aNamedLayoutOverridesTheOrientation() {
        // In the default portrait configuration the name landscape_2 still picks the landscape
        // portrait-media layout, while an unknown name keeps the portrait default.
        assertEquals("fullscreen_native_ad_layout_landscape_media_portrait", layoutShown("landscape_2", null));
        assertEquals("fullscreen_native_ad_layout", layoutShown("other", null));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheMediaAspectRatioChoosesTheLayout() {
        // With no name, null media gives square, video at aspect 0.56 gives portrait and aspect 1
        // gives square; landscape_1 forces full, and landscape_3 gives square even at aspect 0.5.
        assertEquals("fullscreen_native_ad_layout_landscape_media_square", layoutShown("", null));
        assertEquals("fullscreen_native_ad_layout_landscape_media_portrait", layoutShown("", new MediaContent(true, 0.56f, 15)));
        assertEquals("fullscreen_native_ad_layout_landscape_media_square", layoutShown("", new MediaContent(false, 1f, 0)));
        assertEquals("fullscreen_native_ad_layout_landscape_media_full", layoutShown("landscape_1", null));
        assertEquals("fullscreen_native_ad_layout_landscape_media_square", layoutShown("landscape_3", new MediaContent(false, 0.5f, 0)));
    }

    @Test
    public void placesAdChoicesInTheNamedCorner() {
        String[] names = {"top_right", "bottom_right", "bottom_left", "top_left", "middle"};
        int[] gravities = {Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.LEFT};
        // middle is no corner and lands top left; the stub view puts an out-of-range placement top
        // right, so the ad must pass the top-left placement for it.
        for (int i = 0; i < names.length; i++) {
            loaded(false, names[i], "", null).show();
            View adChoices = ads.adView().findViewWithTag("AdChoices");
            assertEquals(names[i], gravities[i], ((FrameLayout.LayoutParams) adChoices.getLayoutParams()).gravity);
        }
    }
}
