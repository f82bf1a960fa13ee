/*
 * Checks banner, feed-template and native feed ads. For each it checks what the ad draws from the
 * served data and that showing and clicking are each reported once, even after repeated attaching
 * or tapping. It also checks how the native ad's shake listener follows the ad on and off screen.
 * Template ads come from render, which loads, sets the ad listener, starts rendering and waits for
 * the first outcome. showTwice then attaches, detaches and reattaches the view, so duplicate
 * impressions would show up in the counts. Every listener in a test writes into the same events
 * field, and JUnit creates a fresh instance for each test.
 */
package com.bririvan.sdk.channel.domob;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.nativead.DMFeedMaterial;
import com.bririvan.sdk.platform.interfaces.nativead.DMLoadNativeAdListener;
import com.bririvan.sdk.platform.interfaces.nativead.DMNativeAd;
import com.example.englishlearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DomobFeedAdTest extends ServerTest {

    /**
     * A failed load or render adds its message here, so a failure appears in the asserted list as
     * an unexpected entry rather than being lost.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void bannerShowsTheAdOnceAClickReportsOnceAndCloseGoesToTheDislikeListener() {
        DMTemplateAd ad = render(true, "dm-banner-1");
        // Only onItemClick records anything, so "dislike" in events can only come from the close
        // button.
        ad.setDislikeAdListener(new DMTemplateAd.DislikeAdListener() {
            public void onItemClick(int reason, String msg) { events.add("dislike"); }
            public void onClose() { }
            public void onShow() { }
        });
        // The view is attached twice, yet the events below hold a single "show" and the server a
        // single impression for this code id.
        View view = showTwice(ad.getTemplateView());
        // The title and a non-null image come from the served ad; the image request is counted
        // below as exactly one fetch despite the two attachments.
        assertEquals("词汇打卡", ((TextView) view.findViewById(R.id.dm_ads_banner_title)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.dm_ads_banner_img)).getDrawable());
        // Two taps must give one click callback and one click report.
        tap(view);
        tap(view);
        view.findViewById(R.id.dm_ads_banner_close).performClick();
        assertEquals(List.of("render", "show", "click", "dislike"), events);
        // One image fetch, one impression, one click with type=1&callback=1 and one union click
        // must all arrive. They are polled together because reports are sent asynchronously.
        await(() -> count("/img/banner.png", "") == 1 && count("/dm/imp", "dm-banner-1") == 1
                && count("/dm/click", "type=1&callback=1") == 1 && count("/union/click", "") == 1);
    }

    @Test
    public void feedTemplateShowsTitleTextAndImageWithOneShowAndOneClick() throws Exception {
        View view = showTwice(render(false, "dm-feed-1").getTemplateView());
        // The first /ads body is parsed as the request protobuf; a feed template load asks for a
        // count of 1.
        assertEquals(1, DMAdsApi.RTBAdsRequestInfo.parseFrom(server.bodies("/ads").get(0)).getCount());
        assertEquals("口语练习", ((TextView) view.findViewById(R.id.dm_ads_feed_msg)).getText().toString());
        assertEquals("摇动或点击了解详情", ((TextView) view.findViewById(R.id.dm_ads_feed_see_details)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.dm_ads_feed_img)).getDrawable());
        // As with the banner, the second tap must not produce a second click.
        tap(view);
        tap(view);
        assertEquals(List.of("render", "show", "click"), events);
        await(() -> count("/dm/imp", "dm-feed-1") == 1 && count("/dm/click", "dm-feed-1") == 1);
    }

    @Test
    public void nativeFeedGivesTheMaterialAndReportsExposureOnceAndAClickOnARegisteredView() {
        AtomicReference<DMNativeAd> result = new AtomicReference<>();
        DMAdSdk.getInstance().loadFeedNativeAd(context, new DMAdConfig().setCodeId("dm-native-1").setCloseNativeViewClick(true),
                new DMLoadNativeAdListener() {
                    public void onSuccess(DMNativeAd ad) { result.set(ad); }
                    public void onFailed(int code, String msg) { events.add(msg); }
                });
        await(() -> result.get() != null);
        DMFeedMaterial material = result.get().getNativeResponse();
        // All five material fields are compared in one list: title, description, a one-element
        // image URL list, logo URL and material type 2. The URLs are built from server.url()
        // because the served ad points back at the local server.
        assertEquals(List.of("语法精讲", "高频语法一次讲透", List.of(server.url() + "/img/native.png"), server.url() + "/img/logo.png", 2),
                List.of(material.getTitle(), material.getDesc(), material.getImgUrlList(), material.getAdLogoUrl(), material.getMaterialType()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        TextView button = new TextView(activity);
        // The button is a child of the container and is the only view registered for clicks.
        container.addView(button);
        result.get().registerNativeAdInteraction(activity, container, List.of(button), new DMNativeAd.NativeAdListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
        });
        // The container is registered before it is attached, so showing happens when it enters the
        // window below.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(container);
        // The shake listener's state is read as the shadow sensor manager's listener count: 1
        // while the ad listens, 0 while paused or ended.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        assertEquals(1, sensors.getListeners().size()); // shown: the shake is on
        tap(button);
        assertEquals(0, sensors.getListeners().size()); // the landing page opened: paused
        // ViewTreeObserver's dispatchOnWindowFocusChange cannot be called directly from the test,
        // so ReflectionHelpers invokes it to simulate the window regaining focus.
        ReflectionHelpers.callInstanceMethod(container.getViewTreeObserver(), "dispatchOnWindowFocusChange",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertEquals(1, sensors.getListeners().size()); // back on the page: on again
        root.removeView(container); // detached: the ad ends, the shake is off
        assertEquals(0, sensors.getListeners().size());
        // The ad has ended, so reattaching and tapping again must add no second "show" or "click"
        // and no second report.
        root.addView(container);
        tap(button);
        assertEquals(List.of("show", "click"), events);
        await(() -> count("/dm/imp", "dm-native-1") == 1 && count("/dm/click", "dm-native-1") == 1);
    }

    @Test
    public void aShakeOnAShownNativeFeedIsItsClick() {
        AtomicReference<DMNativeAd> result = new AtomicReference<>();
        DMAdSdk.getInstance().loadFeedNativeAd(context, new DMAdConfig().setCodeId("dm-native-1"), new DMLoadNativeAdListener() {
            public void onSuccess(DMNativeAd ad) { result.set(ad); }
            public void onFailed(int code, String msg) { events.add(msg); }
        });
        await(() -> result.get() != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Here the container itself is the registered click view, and no tap is made; only the
        // shake can cause the click.
        result.get().registerNativeAdInteraction(activity, container, List.of(container), new DMNativeAd.NativeAdListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
        });
        // Attaching the container shows the ad and registers its shake listener before the sensor
        // event is sent.
        activity.setContentView(container);
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A reading of 30 on the x axis is delivered to the registered listeners, and the
        // assertion requires it to become the ad's click.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 0, 0}).build());
        assertEquals(List.of("show", "click"), events);
        await(() -> count("/dm/click", "dm-native-1") == 1);
    }

    /**
     * Loads a banner or feed template, sets the ad listener and renders it, then returns once the
     * first event arrives: "render" on success or the failure message. A failed load only adds its
     * message, so result stays null and the first await never sees an ad.
     */
    private DMTemplateAd render(boolean banner, String codeId) {
        AtomicReference<DMTemplateAd> result = new AtomicReference<>();
        DMLoadTemplateAdListener listener = new DMLoadTemplateAdListener() {
            public void onSuccess(DMTemplateAd ad) { result.set(ad); }
            public void onFailed(int code, String msg) { events.add(msg); }
        };
        DMAdConfig config = new DMAdConfig().setCodeId(codeId);
        if (banner) {
            DMAdSdk.getInstance().loadBannerAdTemplate(context, config, listener);
        } else {
            DMAdSdk.getInstance().loadFeedAdTemplate(context, config, listener);
        }
        await(() -> result.get() != null);
        // The listener is set before startRender, so the render outcome is sure to reach events.
        result.get().setTemplateAdListener(new DMTemplateAd.AdListener() {
            public void onRenderSuccess() { events.add("render"); }
            public void onRenderFail(int code, String msg) { events.add(msg); }
            public void onAdClick() { events.add("click"); }
            public void onAdShow() { events.add("show"); }
        });
        result.get().startRender();
        await(() -> !events.isEmpty());
        return result.get();
    }

    /** Attaches the view to a shown activity, detaches it and attaches it again. */
    private static View showTwice(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The view must have no parent when passed in, or addView fails; adding, removing and
        // adding again makes the attach path run twice.
        root.addView(view);
        root.removeView(view);
        root.addView(view);
        return view;
    }
}
