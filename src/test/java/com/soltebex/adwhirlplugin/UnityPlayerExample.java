/*
 * Runs the four plug-in calls in the order a game script would make them, on a Robolectric
 * Activity. After each call it prints the base layout's edge, the banner count and the test mode,
 * then each banner's key, maximum size and ad size. The key and edge come from system properties,
 * so one run can try other values without code changes.
 */
package com.soltebex.adwhirlplugin;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stands in for Unity, the host that loads the plug-in: a plain Activity is the game's, and the
 * four calls are made as a game script makes them. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
    @Test
    public void play() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The fallback applies when the property is not set on the JVM, for example through
        // -Dadwhirl.key.
        String key = System.getProperty("adwhirl.key", "YOUR_ADWHIRL_KEY");
        // parseBoolean returns true only for "true", ignoring case; any other value or an absent
        // property shows the banner at the bottom.
        boolean top = Boolean.parseBoolean(System.getProperty("banner.top", "false"));

        UnityAdWhirlPlugin.init(game, key);
        print("init", game);
        UnityAdWhirlPlugin.setTesting(true);
        print("setTesting(true)", game);
        UnityAdWhirlPlugin.showBanner(top);
        print("showBanner(" + top + ")", game);
        UnityAdWhirlPlugin.hideBanner();
        print("hideBanner()", game);
    }

    private static void print(String call, Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        LinearLayout base = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        // Any vertical gravity other than TOP is printed as bottom.
        boolean top = (base.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
        System.out.println(call + ": base layout gravity " + (top ? "top" : "bottom") + ", "
                + base.getChildCount() + " banner(s); test mode " + AdWhirlTargeting.getTestMode());
        for (int i = 0; i < base.getChildCount(); i++) {
            AdWhirlLayout banner = (AdWhirlLayout) base.getChildAt(i);
            System.out.println("  banner key " + banner.getKey() + ", max " + banner.getMaxWidth()
                    + "x" + banner.getMaxHeight() + ", ad size " + AdWhirlTargeting.getAdSize());
        }
    }
}
