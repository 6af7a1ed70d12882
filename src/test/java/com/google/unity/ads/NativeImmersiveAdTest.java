/*
 * Checks NativeImmersiveAd on Robolectric against the stub ad service, built with centre 500,400
 * and size 300x200. Placement is read back from the container's margins and size. Tests cover
 * showing, moving, hiding and re-showing, destroying, picking the layout by name and refreshing to
 * a new unit.
 */
package com.google.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeImmersiveAdTest {
    @Rule
    public final AdTestSupport ads = new AdTestSupport();

    private final AdRequest request = new AdRequest.Builder().build();

    private NativeImmersiveAd loaded() {
        AdTestSupport.putAd("immersive", "Immersive");
        NativeImmersiveAd ad = new NativeImmersiveAd(ads.activity, ads.callback, 500, 400, 300, 200, 1, "large");
        ad.loadAd("immersive", request);
        ads.idle();
        return ad;
    }

    private void assertPlaced(int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ads.container().getLayoutParams();
        assertEquals(List.of(left, top, width, height), List.of(params.leftMargin, params.topMargin, params.width, params.height));
    }

    @Test
    public void showsAtItsCentreMovesHidesAndDestroys() {
        NativeImmersiveAd ad = loaded();
        ad.show("large");
        assertEquals("immersive_layout_large", ads.layout());
        assertEquals("Immersive", ads.headline());
        // The first two numbers are the centre: left = 500 - 300/2 = 350, top = 400 - 200/2 = 300.
        assertPlaced(350, 300, 300, 200);

        // Moving keeps the size and re-centres: 600 - 150 = 450, 500 - 100 = 400; with the new
        // size 50x40 at 100,100 the corner is 75,80.
        ad.updatePosition(600, 500);
        assertPlaced(450, 400, 300, 200);
        ad.updatePosition(100, 100, 50, 40);
        assertPlaced(75, 80, 50, 40);
        // The getters report the corner, not the centre that was passed.
        assertEquals(List.of(75, 80, 50, 40, "large", "immersive"),
                List.of(ad.getLeft(), ad.getTop(), ad.getWidth(), ad.getHeight(), ad.getLayout(), ad.getAdUnitId()));

        ad.hide();
        assertFalse(ad.isShowing());
        // While hidden, this inflates the named layout and places it: 200 - 50 = 150, 200 - 30 =
        // 170.
        ad.updatePositionAndShow("small", 200, 200, 100, 60);
        assertEquals("immersive_layout_small", ads.layout());
        assertPlaced(150, 170, 100, 60);
        ad.updatePositionAndShow("large", 210, 210, 100, 60); // showing: only moves
        assertEquals("immersive_layout_small", ads.layout());
        assertPlaced(160, 180, 100, 60);

        ad.destroy();
        assertFalse(ad.isShowing());
        assertEquals("onAdDestroyed", ads.last());
        ad.show();
        assertEquals("onAdFailedToShow", ads.last());
    }

    @Test
    public void choosesTheLayoutByName() {
        NativeImmersiveAd ad = loaded();
        // pubscale maps to small and any unknown name to large; one child after four shows means
        // each show replaces the previous view.
        String[][] cases = {{"small", "immersive_layout_small"}, {"pubscale", "immersive_layout_small"},
                {"large", "immersive_layout_large"}, {"other", "immersive_layout_large"}};
        for (String[] layout : cases) {
            ad.show(layout[0]);
            assertEquals(layout[0], layout[1], ads.layout());
        }
        assertEquals(1, ads.container().getChildCount());
    }

    @Test
    public void refreshesUnlessLoading() {
        NativeImmersiveAd ad = loaded();
        ad.show();
        View replaced = ads.find(R.id.ad_call_to_action);
        ads.events.subList(1, ads.events.size()).clear();
        AdTestSupport.putAd("immersive-2", "Immersive two");
        ad.refreshAd("immersive-2", request);
        ad.refreshAd("no-fill", request); // loading: refused
        ads.idle();
        // Only the first refresh took effect: the unit changed and one more load arrived.
        assertEquals("immersive-2", ad.getAdUnitId());
        assertEquals(List.of("onNativeAdLoaded", "onNativeAdLoaded"), ads.events);

        ad.refreshAd("no-fill", request);
        ads.idle();
        // A failed refresh keeps the previous ad and unit, which the next show displays.
        assertEquals("onNativeAdFailedToLoad[No fill for ad unit no-fill]", ads.last());
        assertEquals("immersive-2", ad.getAdUnitId());
        ad.show();
        assertEquals("Immersive two", ads.headline());
        assertTrue(ad.isShowing());
        // The old view keeps its click listener, but the stub NativeAd drops clicks after destroy,
        // so the last event stays onViewUpdated.
        replaced.performClick(); // the replaced ad was destroyed and reports nothing
        assertEquals("onViewUpdated", ads.last());
    }
}
