/*
 * Runs the splash ad screen against the ad server that ServerTest provides. With the splash code
 * id in stock, the ad is drawn, one impression notice arrives and the skip button opens
 * WelcomeActivity. With that stock removed, the activity finishes and opens WelcomeActivity
 * directly.
 */
package com.example.englishlearning.ui.activity;

import android.view.ViewGroup;

import com.bririvan.sdk.ServerTest;
import com.example.englishlearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest extends ServerTest {

    @Test
    public void theSplashAdShowsAndSkippingItOpensTheWelcomeScreen() {
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.splash_container);
        await(() -> container.getChildCount() > 0);
        // The impression notice goes to the path /dm/imp with the code in the query, so this
        // counts exactly one impression.
        await(() -> server.bodies("/dm/imp").size() == 1);
        container.findViewById(R.id.dm_ads_splash_skip).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAdForTheCodeIdOpensTheWelcomeScreen() {
        // get() throws if the inventory holds no stock for this code id.
        AdServer.Stock splash = AdServer.INVENTORY.stream().filter(s -> s.codeId.equals("YOUR_SPLASH_CODE_ID")).findFirst().get();
        AdServer.INVENTORY.remove(splash);
        try {
            SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
            await(activity::isFinishing);
            assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The inventory is static and shared by later tests, so the stock goes back even when
            // an assert fails.
            AdServer.INVENTORY.add(splash);
        }
    }
}
