/*
 * Checks NativeBannerAd through AdTestSupport. Each test registers ads by unit id, loads, and
 * idles the main looper so the load results arrive. It then reads the layout tag, the headline,
 * the container's layout params and the recorded callback events. The screen is fixed at 720 x
 * 1600 px, so default heights are shares of 1600 and custom sizes are scaled from a 1080 x 1920
 * reference. Unit ids never registered, such as no-fill, fail with a no-fill error.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi") // 720 x 1600 px, portrait
public class NativeBannerAdTest {
    @Rule
    public final AdTestSupport ads = new AdTestSupport();

    private final AdRequest request = new AdRequest.Builder().build();

    /**
     * Registers banner-1, loads it with the given option and idles, returning a banner that is
     * loaded but not shown.
     */
    private NativeBannerAd loaded(BannerOption option) {
        AdTestSupport.putAd("banner-1", "Banner one");
        NativeBannerAd banner = new NativeBannerAd(ads.activity, ads.callback, option);
        banner.loadAd("banner-1", request);
        ads.idle();
        return banner;
    }

    @Test
    public void loadsOneUnitAndDropsALoadMadeDuringALoad() {
        AdTestSupport.putAd("banner-1", "Banner one");
        NativeBannerAd banner = new NativeBannerAd(ads.activity, ads.callback, new BannerOption());
        banner.loadAd("banner-1", request);
        // Issued while the first load is still pending, so it is dropped and only one loaded event
        // follows.
        banner.loadAd("no-fill", request);
        ads.idle();
        assertEquals(List.of("onNativeAdLoaded"), ads.events);

        // Once the first load has finished, a load of the unregistered unit runs and fails.
        banner.loadAd("no-fill", request);
        ads.idle();
        assertEquals("onNativeAdFailedToLoad[No fill for ad unit no-fill]", ads.last());
    }

    @Test
    public void preloadsTheSecondaryOnlyAfterALoadWhileExpandedAndSwapsItInOnCollapse() {
        AdTestSupport.putAd("primary", "Primary");
        AdTestSupport.putAd("secondary", "Secondary");
        NativeBannerAd banner = new NativeBannerAd(ads.activity, ads.callback, new BannerOption());
        // Loading with two ids shows the first while expanded and preloads the second for
        // collapse.
        banner.loadAd("primary", "secondary", request);
        ads.idle();
        banner.show();
        assertEquals("Primary", ads.headline());
        assertEquals("primary", banner.getAdUnitId());

        // Collapsing swaps in the preloaded ad: the full collapsed layout, its headline, and
        // getAdUnitId now reporting the secondary unit.
        banner.setExpanded(false);
        assertEquals("collapsed_banner_layout_full", ads.layout());
        assertEquals("Secondary", ads.headline());
        assertEquals("secondary", banner.getAdUnitId());
        ads.find(R.id.ad_headline).performClick();
        // The swapped-in ad reports its impression, paid value and view update, then the click and
        // opened events.
        assertEquals(List.of("onAdImpression", "onPaidEvent[1, 2500, USD]", "onViewUpdated", "onAdClicked", "onAdOpened"),
                ads.events.subList(ads.events.size() - 5, ads.events.size()));

        // Not collapsible: it starts collapsed, so the load preloads nothing
        NativeBannerAd fixed = new NativeBannerAd(ads.activity, ads.callback, "bottom", 600, 300, false, "", 0);
        // Built collapsed and not collapsible, so expanding and then collapsing still shows
        // Primary.
        fixed.loadAd("primary", "secondary", request);
        ads.idle();
        fixed.show();
        fixed.setExpanded(true);
        fixed.setExpanded(false);
        assertEquals("Primary", ads.headline());
    }

    @Test
    public void showsTheLayoutOfItsStateAndOptionWithABlurredBackgroundWhenExpanded() throws Exception {
        // An image file gives the expanded layout something for Glide to load as the background.
        // idleUntil allows 5 seconds because that load runs on other threads.
        AdTestSupport.putAd("with-image", "With image").images.add(ads.imageFile());
        NativeBannerAd banner = new NativeBannerAd(ads.activity, ads.callback, new BannerOption());
        banner.loadAd("with-image", request);
        ads.idle();
        banner.show(true);
        assertEquals("banner_layout_expanded", ads.layout());
        ImageView background = (ImageView) ads.find(R.id.background);
        assertTrue(ads.idleUntil(() -> background.getDrawable() != null, 5000));

        for (String[] layout : new String[][]{{"center", "collapsed_banner_layout_center"},
                {"compact", "collapsed_banner_layout_compact"}, {"full", "collapsed_banner_layout_full"}}) {
            // Each collapsed layout name picks its own layout, and show(false) shows the banner
            // collapsed.
            BannerOption option = new BannerOption(Gravity.BOTTOM, -1, -1, true, layout[0], 0);
            loaded(option).show(false);
            assertEquals(layout[1], ads.layout());
        }
    }

    /**
     * Landscape at this density is 1600 x 720 px.
     */
    @Test
    @Config(qualifiers = "w800dp-h360dp-land-xhdpi")
    public void showsACollapsedLayoutInLandscapeEvenWhenExpanded() {
        NativeBannerAd banner = loaded(new BannerOption());
        banner.show(true);
        assertEquals("collapsed_banner_layout_full", ads.layout());
        // getHeight reports the height the container was actually given, which is the collapsed
        // one.
        assertEquals(ads.container().getLayoutParams().height, banner.getHeight());
    }

    @Test
    public void sizesFromCustomWidthAndHeightOrAShareOfTheScreen() {
        loaded(new BannerOption()).show();
        ViewGroup.LayoutParams params = ads.container().getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(720, params.height); // expanded: 0.45 of 1600

        // A custom width and height, not collapsible, shown at the top.
        NativeBannerAd custom = loaded(new BannerOption("top", 540, 300, false, "", 0));
        custom.show();
        params = ads.container().getLayoutParams();
        assertEquals(360, params.width); // 540 / 1080 * 720
        assertEquals(250, params.height); // 300 / 1920 * 1600
        // The top gravity string places the container at the top, centred horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) params).gravity);
        assertEquals(250, custom.getHeight());

        loaded(new BannerOption(Gravity.BOTTOM, ViewGroup.LayoutParams.WRAP_CONTENT, 80, false, "", 0)).show();
        params = ads.container().getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(176, params.height); // collapsed, 100 or less: 0.11 of 1600

        // A custom width of 299 is not applied; the container fills the screen width.
        loaded(new BannerOption(Gravity.BOTTOM, 299, -1, false, "", 0)).show();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ads.container().getLayoutParams().width);
    }

    @Test
    public void theWidthOnlyFormSetsTheWidthAndKeepsTheDefaultHeight() {
        AdTestSupport.putAd("banner-1", "Banner one");
        // The form with a width and no height scales 540 to 360 px and keeps the default collapsed
        // height of 176 px.
        NativeBannerAd banner = new NativeBannerAd(ads.activity, ads.callback, "bottom", 540, false, "", 0);
        banner.loadAd("banner-1", request);
        ads.idle();
        banner.show();
        ViewGroup.LayoutParams params = ads.container().getLayoutParams();
        assertEquals(360, params.width);
        assertEquals(176, params.height);
    }

    @Test
    public void takesScreenSharesOfASmallScreen() {
        // Switches to a 320 x 480 px screen at density 1 before anything is built.
        RuntimeEnvironment.setQualifiers("w320dp-h480dp-mdpi");
        NativeBannerAd banner = loaded(new BannerOption());
        banner.show(true);
        assertEquals(192, ads.container().getLayoutParams().height); // 0.4 of 480
        banner.setExpanded(false);
        assertEquals(38, ads.container().getLayoutParams().height); // 0.08 of 480
    }

    @Test
    public void showWithoutAnAdFails() {
        // Shown before any load, so the only event is the failure to show.
        new NativeBannerAd(ads.activity, ads.callback, new BannerOption()).show();
        assertEquals(List.of("onAdFailedToShow"), ads.events);
    }

    @Test
    public void collapsesFromTheSecondaryButtonUntilTheAdIsClickedThenFromTheFirst() {
        AdTestSupport.putAd("primary", "Primary");
        AdTestSupport.putAd("secondary", "Secondary");
        NativeBannerAd banner = new NativeBannerAd(ads.activity, ads.callback, new BannerOption());
        // With the fake collapse button on, the second button is visible and the first is not
        // clickable until the ad is clicked.
        banner.useFakeCollapseButton(true);
        assertTrue(banner.canUseFakeCollapseButton());
        banner.loadAd("primary", "secondary", request);
        ads.idle();
        banner.show();
        assertEquals(View.VISIBLE, ads.find(R.id.iv_dow_2).getVisibility());
        assertFalse(ads.find(R.id.iv_dow).isClickable());
        // The second button collapses the banner and swaps in the secondary ad.
        ads.find(R.id.iv_dow_2).performClick();
        assertFalse(banner.getExpanded());
        assertEquals("collapsed_banner_layout_full", ads.layout());
        assertEquals("Secondary", ads.headline());

        NativeBannerAd clicked = loaded(new BannerOption());
        clicked.useFakeCollapseButton(true);
        clicked.show();
        // After a click on the ad, the second button is gone and the first one collapses the
        // banner.
        ads.find(R.id.ad_call_to_action).performClick();
        clicked.setExpanded(true);
        assertEquals(View.GONE, ads.find(R.id.iv_dow_2).getVisibility());
        ads.find(R.id.iv_dow).performClick();
        assertFalse(clicked.getExpanded());
        assertEquals("collapsed_banner_layout_full", ads.layout());
    }

    @Test
    public void refreshesOnlyWhileShowingAndNotLoading() {
        NativeBannerAd banner = loaded(new BannerOption());
        AdTestSupport.putAd("banner-2", "Banner two");
        // Refused because the banner is not shown, so no event is recorded.
        banner.refreshAd("banner-2", request); // hidden: refused
        ads.idle();
        assertEquals(List.of("onNativeAdLoaded"), ads.events);

        banner.show();
        banner.refreshAd("banner-2", request);
        // Refused because the refresh above is still loading, so the last event is the banner-2
        // refresh.
        banner.refreshAd("no-fill", request); // loading: refused
        ads.idle();
        assertEquals("onRefresh[banner-2]", ads.last());
        assertEquals("Banner two", ads.headline());

        banner.refreshAd("no-fill", request);
        ads.idle();
        assertEquals("onRefreshFailed[No fill for ad unit no-fill]", ads.last());
    }

    @Test
    public void hidesAndDestroys() {
        NativeBannerAd banner = loaded(new BannerOption(Gravity.BOTTOM, -1, -1, true, "", 0));
        // getHeight is 0 before show and 720 px, the expanded share, after it.
        assertEquals(0, banner.getHeight());
        banner.show();
        assertEquals(720, banner.getHeight());
        banner.setShowCloseButton(false);
        assertFalse(banner.getShowCloseButton());
        banner.setShowCloseButton(true);
        assertTrue(banner.getShowCloseButton());
        int children = ads.content().getChildCount();

        // Hiding removes the container from the content view and reports a view update, then the
        // close.
        banner.hide();
        assertFalse(banner.isShow());
        assertEquals(children - 1, ads.content().getChildCount());
        assertEquals(List.of("onViewUpdated", "onAdClosed"), ads.events.subList(ads.events.size() - 2, ads.events.size()));

        banner.show();
        assertTrue(banner.isShow());
        // After destroy the banner is not shown, and a later show reports a failure to show.
        banner.destroy();
        assertFalse(banner.isShow());
        assertEquals("onAdDestroyed", ads.last());
        banner.show();
        assertEquals("onAdFailedToShow", ads.last());
    }

    @Test
    public void forwardsTheAdsEvents() {
        NativeBannerAd banner = loaded(new BannerOption());
        banner.show();
        ads.find(R.id.ad_headline).performClick();
        assertEquals(List.of("onNativeAdLoaded", "onAdImpression", "onPaidEvent[1, 2500, USD]", "onViewUpdated",
                "onAdClicked", "onAdOpened"), ads.events);
        // The ad view holds a view tagged AdChoices.
        assertNotNull(ads.adView().findViewWithTag("AdChoices"));
    }
}
