/*
 * Checks NativeBannerDoubleAd, which loads two units and shows them in turn on a 720 x 1600 px
 * screen. Loaded is reported once, after both units load, and a failed second unit is reported
 * instead. The close button then steps from the first ad to the second, to the collapsed first ad,
 * then to hidden. When the second unit did not load, that step is skipped.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi") // 720 x 1600 px, portrait
public class NativeBannerDoubleAdTest {
    @Rule
    public final AdTestSupport ads = new AdTestSupport();

    private final AdRequest request = new AdRequest.Builder().build();

    /**
     * Registers both units, loads first with the given second unit and idles so both results
     * arrive; the last constructor argument is kept at 0 throughout.
     */
    private NativeBannerDoubleAd loaded(String gravity, int customHeight, String layout, String secondAdUnitId) {
        AdTestSupport.putAd("first", "First");
        AdTestSupport.putAd("second", "Second");
        NativeBannerDoubleAd banner = new NativeBannerDoubleAd(ads.activity, ads.callback, gravity, customHeight, layout, 0);
        banner.loadAds("first", secondAdUnitId, request);
        ads.idle();
        return banner;
    }

    @Test
    public void reportsLoadedOnceBothAdsHaveLoaded() {
        NativeBannerDoubleAd banner = loaded("bottom", -1, "", "second");
        assertEquals(List.of("onNativeAdLoaded"), ads.events);
        // Both flags are true once the single loaded event has been recorded.
        assertTrue(banner.isFirstAdLoaded() && banner.isSecondAdLoaded());
    }

    @Test
    public void reportsAFailedLoad() {
        NativeBannerDoubleAd banner = loaded("bottom", -1, "", "no-fill");
        assertEquals(List.of("onNativeAdFailedToLoad[No fill for ad unit no-fill]"), ads.events);
        // Only the failure is reported, with no loaded event, and the second ad is marked as not
        // loaded.
        assertFalse(banner.isSecondAdLoaded());
    }

    @Test
    public void theCloseButtonWalksFirstSecondCollapsedHidden() {
        NativeBannerDoubleAd banner = loaded("top", -1, "compact", "second");
        banner.show();
        assertEquals("banner_layout_expanded", ads.layout());
        assertEquals("First", ads.headline());
        // Unlike NativeBannerAd, top gravity here is plain TOP, without horizontal centring.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ads.container().getLayoutParams()).gravity);

        ads.find(R.id.iv_dow).performClick();
        // Display state 1 shows the second ad.
        assertEquals(1, banner.getDisplayState());
        assertEquals("Second", ads.headline());

        ads.find(R.id.iv_dow).performClick();
        // The collapsed step uses the layout named in the constructor, compact, and shows the
        // first ad again.
        assertEquals("collapsed_banner_layout_compact", ads.layout());
        assertEquals("First", ads.headline());

        ads.find(R.id.iv_dow).performClick();
        // The last click hides the banner and reports the close.
        assertFalse(banner.isVisible());
        assertEquals("onAdClosed", ads.last());
    }

    @Test
    public void theCloseButtonSkipsTheSecondAdWhenItDidNotLoad() {
        NativeBannerDoubleAd banner = loaded("bottom", -1, "", "no-fill");
        banner.show();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ads.container().getLayoutParams()).gravity);
        ads.find(R.id.iv_dow).performClick();
        // With no second ad, the first click goes straight to state 2, the collapsed layout.
        assertEquals(2, banner.getDisplayState());
        assertEquals("collapsed_banner_layout_full", ads.layout());
    }

    @Test
    public void expandsAndCollapsesWithItsHeights() {
        // The custom height of 150 applies only when collapsed; expanded takes the 0.45 share.
        NativeBannerDoubleAd banner = loaded("bottom", 150, "center", "second");
        assertEquals(0, banner.getHeight());
        banner.show();
        assertEquals(720, banner.getHeight()); // 0.45 of 1600
        banner.setExpand(false);
        assertFalse(banner.isExpanded());
        assertEquals("collapsed_banner_layout_center", ads.layout());
        assertEquals(125, ads.container().getLayoutParams().height); // 150 / 1920 * 1600
        assertEquals(125, banner.getHeight());
        banner.setExpand(true);
        assertEquals("banner_layout_expanded", ads.layout());
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land-xhdpi")
    public void reportsTheCollapsedHeightItIsLaidOutWithInLandscape() {
        NativeBannerDoubleAd banner = loaded("bottom", -1, "", "second");
        banner.show();
        // Still expanded by state, yet laid out collapsed, and getHeight follows the laid-out
        // height.
        assertTrue(banner.isExpanded());
        assertEquals("collapsed_banner_layout_full", ads.layout());
        assertEquals(ads.container().getLayoutParams().height, banner.getHeight());
    }

    @Test
    public void refreshesTheShownSlotWhileVisible() {
        NativeBannerDoubleAd banner = loaded("bottom", -1, "", "second");
        // Refused while hidden, so only the load event stays recorded.
        banner.refreshAds(request); // hidden: refused
        ads.idle();
        assertEquals(1, ads.events.size());

        banner.show();
        // Moving to the second slot makes the refresh reload the second unit.
        ads.find(R.id.iv_dow).performClick();
        AdTestSupport.putAd("second", "Second again");
        banner.refreshAds(request);
        ads.idle();
        assertEquals("onRefresh[second]", ads.last());
        assertEquals("Second again", ads.headline());

        // Registering null takes away the fill for second, so the next refresh fails.
        AdLoader.putAd("second", null);
        banner.refreshAds(request);
        ads.idle();
        assertEquals("onRefreshFailed[No fill for ad unit second]", ads.last());
    }

    @Test
    public void setsTheCloseButtonHidesAndDestroys() {
        NativeBannerDoubleAd banner = loaded("bottom", -1, "", "second");
        banner.show();
        banner.setShowCloseButton(false);
        assertFalse(banner.getShowCloseButton());
        banner.setCloseButtonVisible(true);
        assertTrue(banner.isCloseButtonVisible());
        banner.setExpand(false);
        banner.setShowCloseButton(false); // ignored while collapsed
        assertTrue(banner.getShowCloseButton());

        banner.hide();
        assertFalse(banner.isVisible());
        // hide reports a view update and then the close; after destroy, show reports a failure to
        // show.
        assertEquals(List.of("onViewUpdated", "onAdClosed"), ads.events.subList(ads.events.size() - 2, ads.events.size()));
        banner.destroy();
        assertEquals("onAdDestroyed", ads.last());
        banner.show();
        assertEquals("onAdFailedToShow", ads.last());
    }
}
