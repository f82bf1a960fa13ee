/*
 * Drives splash and interstitial template ads from load to close under Robolectric and checks two
 * things: which listener callbacks fire, and in what order, and which report requests the shared
 * test server receives. Each test goes through load, which blocks until one of the load listener's
 * two callbacks fills an AtomicReference. showSplash builds on load: it attaches a splash to a
 * fresh activity and waits for its show callback. Callbacks are recorded as plain strings in a
 * list, so a single assertEquals checks both their presence and their order.
 */
package com.bririvan.sdk.channel.domob;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.example.englishlearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DomobAdTest extends ServerTest {

    @Test
    public void splashShowsThenAShakeOrTapClicksOnceAndSkipOrCountdownEndCloses() {
        // The accelerometer is added to the shadow sensor manager before the splash is shown, so
        // the shake listener the splash registers has this sensor to receive events from.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        List<String> events = new ArrayList<>();
        FrameLayout group = showSplash(events);
        // A reading of 20, 5 and 9.8 on x, y and z is sent as a shake, and a tap on the shake area
        // follows at once. The assertions below require that the two together give exactly one
        // click callback and one report of each kind.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 5, 9.8f}).build());
        tap(group.findViewById(R.id.dm_ads_splash_shake_parent));
        // Reports are sent off the test thread, so the test polls until one filtered click report
        // and one union click have both arrived.
        await(() -> count("/dm/click", "type=2&callback=1") == 1 && count("/union/click", "") == 1);
        group.findViewById(R.id.dm_ads_splash_skip).performClick();
        // The splash listener appends the close reason to "close", so "close1" is the reason
        // passed when the skip button ends the ad.
        assertEquals(List.of("show", "click", "close1"), events);
        // This count is unfiltered, so it proves the shake and the tap together produced no second
        // click report of any kind.
        assertEquals(1, count("/dm/click", ""));

        // A second splash is never touched; six seconds of main-looper time run out its countdown,
        // which closes it with reason 2 and no click.
        events.clear();
        showSplash(events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(List.of("show", "close2"), events);
    }

    @Test
    public void interstitialShowsInADialogAndAClickOpensTheLandingAndCloseCloses() {
        // load returns Object, so this cast only holds when the load succeeded.
        DMTemplateAd ad = (DMTemplateAd) load(false, "dm-interaction-1");
        List<String> events = new ArrayList<>();
        ad.setTemplateAdListener(new DMTemplateAd.AdInteractionListener() {
            public void onRenderSuccess() { events.add("render"); }
            public void onRenderFail(int code, String msg) { events.add(msg); }
            public void onAdClick() { events.add("click"); }
            public void onAdShow() { events.add("show"); }
            public void onAdClose() { events.add("close"); }
        });
        // Rendering is awaited before showInteractionAd, so the dialog is shown from a rendered
        // ad.
        ad.startRender();
        await(() -> events.contains("render"));
        ad.showInteractionAd(Robolectric.buildActivity(Activity.class).setup().get());
        await(() -> events.contains("show"));
        // The ad's dialog is taken from Robolectric's record of the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.dm_ads_interaction_layout));
        // Robolectric records the landing intent instead of starting it, and its URL is the one
        // served for this code id.
        Intent landing = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("https://landing.example/dm-interaction-1", landing.getDataString());
        dialog.findViewById(R.id.dm_ads_interaction_close).performClick();
        assertEquals(List.of("render", "show", "click", "close"), events);
        // Closing must both fire onAdClose and dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCodeIdWithoutAdsEndsInTheListenersFailure() {
        // For dm-none the load ends in onFailed, so load returns the message String rather than an
        // ad.
        assertTrue(load(false, "dm-none") instanceof String);
    }

    /**
     * Each call builds its own activity and root FrameLayout, so a second splash in the same test
     * does not share views with the first.
     */
    private FrameLayout showSplash(List<String> events) {
        DMTemplateAd ad = (DMTemplateAd) load(true, "dm-splash-1");
        ad.setSplashAdListener(new DMTemplateAd.SplashAdListener() {
            public void onAdClick() { events.add("click"); }
            public void onAdShow() { events.add("show"); }
            public void onAdClose(int reason) { events.add("close" + reason); }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout group = new FrameLayout(activity);
        activity.setContentView(group);
        ad.showSplashAd(group);
        await(() -> events.contains("show"));
        return group;
    }

    /** The ad on success, the message on failure. */
    private Object load(boolean splash, String codeId) {
        AtomicReference<Object> result = new AtomicReference<>();
        DMLoadTemplateAdListener listener = new DMLoadTemplateAdListener() {
            public void onSuccess(DMTemplateAd ad) { result.set(ad); }
            public void onFailed(int code, String msg) { result.set(msg); }
        };
        DMAdConfig config = new DMAdConfig().setCodeId(codeId);
        // The flag only picks the loader; splash and interstitial loads share the same listener
        // and config.
        if (splash) {
            DMAdSdk.getInstance().loadSplashAdTemplate(context, config, listener);
        } else {
            DMAdSdk.getInstance().loadInteractionAdTemplate(context, config, listener);
        }
        await(() -> result.get() != null);
        return result.get();
    }
}
