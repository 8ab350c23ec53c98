/*
 * Robolectric tests that drive UnityAdWhirlPlugin's static calls against a fresh Activity and then
 * inspect that Activity's content view. The plug-in's base LinearLayout is read as the content's
 * last child. Its children are the banners, and its vertical gravity gives the banner's edge. Each
 * test covers one behaviour: init layout, forwarding of the test flag, repeated show and hide,
 * moving the banner between edges, size choice, calls from another thread, and a second init while
 * a banner is shown.
 */
package com.soltebex.adwhirlplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityAdWhirlPluginTest {
    // The plug-in's state is static: each test ends with no banner, so the next init runs.
    @After
    public void hide() {
        UnityAdWhirlPlugin.hideBanner();
    }

    private static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ViewGroup content(Activity game) {
        return game.findViewById(android.R.id.content);
    }

    private static LinearLayout base(Activity game) {
        // If content has no children, getChildAt(-1) returns null, so the cast yields null and the
        // caller's next access throws NullPointerException.
        return (LinearLayout) content(game).getChildAt(content(game).getChildCount() - 1);
    }

    private static void assertBanner(Activity game, String key, int edge) {
        assertEquals(1, base(game).getChildCount());
        assertEquals(key, ((AdWhirlLayout) base(game).getChildAt(0)).getKey());
        // Masking drops the horizontal bits, so a gravity such as TOP|CENTER_HORIZONTAL still
        // compares equal to TOP.
        assertEquals(edge, base(game).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Test
    public void initPutsFullSizeBaseLayoutWithNoBanner() {
        Activity game = game();
        UnityAdWhirlPlugin.init(game, "key");
        // The built Activity's content starts empty, so one child means init added exactly one
        // view.
        assertEquals(1, content(game).getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, base(game).getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, base(game).getLayoutParams().height);
        assertEquals(0, base(game).getChildCount());
    }

    @Test
    public void setTestingHandsFlagToAdWhirl() {
        UnityAdWhirlPlugin.setTesting(true);
        assertTrue(AdWhirlTargeting.getTestMode());
        UnityAdWhirlPlugin.setTesting(false);
        assertFalse(AdWhirlTargeting.getTestMode());
    }

    @Test
    public void showBannerAtBottomThenHideAndRepeatsChangeNothing() {
        Activity game = game();
        UnityAdWhirlPlugin.init(game, "key");
        // Hiding before any show must be harmless and leave the base layout empty.
        UnityAdWhirlPlugin.hideBanner();
        assertEquals(0, base(game).getChildCount());
        UnityAdWhirlPlugin.showBanner(false);
        AdWhirlLayout shown = (AdWhirlLayout) base(game).getChildAt(0);
        UnityAdWhirlPlugin.showBanner(false);
        assertBanner(game, "key", Gravity.BOTTOM);
        assertEquals(shown, base(game).getChildAt(0));
        UnityAdWhirlPlugin.hideBanner();
        assertEquals(0, base(game).getChildCount());
    }

    @Test
    public void movingBannerToOtherEdgeLeavesOne() {
        Activity game = game();
        UnityAdWhirlPlugin.init(game, "key");
        UnityAdWhirlPlugin.showBanner(false);
        UnityAdWhirlPlugin.showBanner(true);
        assertBanner(game, "key", Gravity.TOP);
        UnityAdWhirlPlugin.hideBanner();
        assertEquals(0, base(game).getChildCount());
    }

    @Test
    public void bannerSizeFollowsShorterSideInDp() {
        // Expected maxima are a dp size times the density, for example 320x50 dp at xxhdpi (3x)
        // gives 960x150, and 468x60 dp at hdpi (1.5x) gives 702x90.
        check("w411dp-h891dp-xxhdpi", AdWhirlTargeting.AdSize.SMALL_BANNER, 960, 150);
        check("w600dp-h960dp-hdpi", AdWhirlTargeting.AdSize.MEDIUM_BANNER, 702, 90);
        check("w1280dp-h800dp-xhdpi", AdWhirlTargeting.AdSize.LARGE_BANNER, 1456, 180);
    }

    private static void check(String qualifiers, AdWhirlTargeting.AdSize size, int width, int height) {
        // The new qualifiers apply to Activities built after this call, so game() must come next.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Activity game = game();
        UnityAdWhirlPlugin.init(game, "key");
        UnityAdWhirlPlugin.showBanner(true);
        AdWhirlLayout banner = (AdWhirlLayout) base(game).getChildAt(0);
        // The ad size is static in AdWhirlTargeting, so it reflects whichever show ran last.
        assertEquals(size, AdWhirlTargeting.getAdSize());
        assertEquals(width, banner.getMaxWidth());
        assertEquals(height, banner.getMaxHeight());
        // @After runs once per test, but check runs three times in one test; without this hide,
        // the next init would be skipped because a banner is still shown.
        UnityAdWhirlPlugin.hideBanner();
    }

    @Test
    public void callsFromAnotherThreadApplyOnceBaseLayoutExists() throws Exception {
        Activity game = game();
        Thread unity = new Thread(() -> {
            UnityAdWhirlPlugin.init(game, "key");
            UnityAdWhirlPlugin.showBanner(true);
        });
        unity.start();
        // join makes both calls return before the asserts; an empty content afterwards shows that
        // the work was queued for the main thread rather than done on the calling thread.
        unity.join();
        assertEquals(0, content(game).getChildCount());
        // Running the queued main-thread tasks applies init and then showBanner, in the order they
        // were called.
        ShadowLooper.idleMainLooper();
        assertBanner(game, "key", Gravity.TOP);
    }

    @Test
    public void initWhileBannerShownIsSkipped() {
        Activity game = game();
        UnityAdWhirlPlugin.init(game, "key");
        UnityAdWhirlPlugin.showBanner(false);
        Activity other = game();
        // The second Activity gets no base layout, and the first Activity's banner keeps its key
        // and edge.
        UnityAdWhirlPlugin.init(other, "other");
        assertEquals(0, content(other).getChildCount());
        assertBanner(game, "key", Gravity.BOTTOM);
    }
}
