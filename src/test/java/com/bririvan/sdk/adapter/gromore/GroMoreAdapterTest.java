/*
 * Acts as the mediation host toward the custom adapter classes. Each test creates an adapter,
 * loads it with a code id the local ad server knows, drives display through Robolectric
 * activities, dialogs and taps, then compares the host callbacks the adapter recorded. The bid
 * results passed to receiveBidResult are checked against the win and loss requests the server
 * receives, and those carry the ad's own load price. The reward test also runs the player activity
 * that the adapter starts.
 */
package com.bririvan.sdk.adapter.gromore;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.bririvan.sdk.platform.DMAdSdk;
import com.example.englishlearning.R;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.HostLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test plays GroMore: it creates the custom network classes and calls them as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class GroMoreAdapterTest extends ServerTest {

    @Test
    public void initializeAdnInitsTheSdkAndReportsItsVersion() {
        // Clearing inited and channels makes initializeADN do a full init instead of finding the
        // SDK already started in setup.
        DMAdSdk.getInstance().inited = false;
        DMAdSdk.getInstance().channels.clear();
        GMInitManager init = new GMInitManager();
        // The dm_debug entry is what switches the SDK config to the test environment checked
        // below.
        init.initializeADN(context, new MediationCustomInitConfig(), Collections.singletonMap("dm_debug", true));
        assertTrue(DMAdSdk.getInstance().inited);
        assertEquals(List.of("callInitSuccess"), init.calls);
        assertTrue(SdkConfig.getInstance().isTestEnv());
        assertEquals(3, DMAdSdk.getInstance().channels.size());
        assertEquals("3.5.7", init.getNetworkSdkVersion());
        new DMConfig().debug(false);
    }

    @Test
    public void missingSlotIdFailsTheLoadWithoutARequest() {
        GMRewardVideoAd ad = new GMRewardVideoAd();
        // An empty code id fails at once with code -1, and it is reported synchronously, so no
        // await is needed.
        ad.load(context, new AdSlot(), new MediationCustomServiceConfig(""));
        assertEquals(Collections.singletonList("callLoadFail"), ad.calls);
        assertEquals(-1, ad.failCode);
    }

    @Test
    public void interstitialLoadsWithItsBidShowsAndReportsClickCloseAndItsWin() {
        GMInteractionAd ad = load(new GMInteractionAd(), "dm-interaction-1");
        assertEquals(MediationConstant.AdIsReadyStatus.AD_IS_READY, ad.isReadyCondition());
        ad.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        // Waits for the show report after the load success before looking up the dialog.
        await(() -> ad.calls.size() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.dm_ads_interaction_layout));
        dialog.findViewById(R.id.dm_ads_interaction_close).performClick();
        // The host reports a win at 300, yet the adapter keeps 250 as its load price and sends 250
        // in the win request.
        ad.receiveBidResult(true, 300, 0, null);
        assertEquals(List.of("callLoadSuccess", "callInterstitialShow", "callInterstitialAdClick", "callInterstitialClosed"), ad.calls);
        assertEquals(250, ad.loadPrice, 0);
        await(() -> count("/dm/win", "dm-interaction-1&price=250") == 1);
    }

    @Test
    public void bannerViewReportsShowClickAndDislikeCloseAndALossReachesTheServer() {
        GMBannerAd ad = load(new GMBannerAd(), "dm-banner-1");
        View view = attach(ad.getAdView());
        tap(view);
        view.findViewById(R.id.dm_ads_banner_close).performClick();
        // A loss at 300 with reason 1; the loss request still carries the banner's own 120.
        ad.receiveBidResult(false, 300, 1, null);
        assertEquals(List.of("callLoadSuccess", "callBannerAdShow", "callBannerAdClick", "callBannerAdClosed"), ad.calls);
        assertEquals(120, ad.loadPrice, 0);
        await(() -> count("/dm/loss", "dm-banner-1&price=120") == 1);
    }

    @Test
    public void feedExpressAdRendersShowsAndClicksAndNativeAdCarriesItsMaterial() {
        GMFeedAd express = new GMFeedAd();
        // With expressRender set, the loaded ad is rendered by the adapter and exposes an express
        // view; without it, the second load gives a native ad with its material.
        express.expressRender = true;
        MediationCustomNativeAd ad = load(express, "dm-feed-1").loadedAds.get(0);
        ad.render();
        // render reports asynchronously, so the test waits for callRenderSuccess before attaching.
        await(() -> !ad.calls.isEmpty());
        tap(attach(ad.getExpressView()));
        express.receiveBidResult(true, 300, 0, null);
        assertEquals(List.of("callRenderSuccess", "callAdShow", "callAdClick"), ad.calls);
        assertEquals(150, ad.biddingPrice, 0);

        GMFeedAd own = load(new GMFeedAd(), "dm-native-1");
        MediationCustomNativeAd nativeAd = own.loadedAds.get(0);
        own.receiveBidResult(false, 300, 1, null);
        // The native ad reports expressAd false, image mode 3 and its price as the double 180.0.
        assertEquals(List.of(false, "语法精讲", "高频语法一次讲透", 3, List.of(server.url() + "/img/native.png"), 180.0),
                List.of(nativeAd.expressAd, nativeAd.title, nativeAd.description, nativeAd.adImageMode, nativeAd.imageList, nativeAd.biddingPrice));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container is passed as the one clickable view, so tapping it is reported as an ad
        // click.
        nativeAd.registerView(activity, container, List.of(container), List.of(), List.of());
        activity.setContentView(container);
        tap(container);
        assertEquals(List.of("callAdShow", "callAdClick"), nativeAd.calls);
        await(() -> count("/dm/win", "dm-feed-1&price=150") == 1 && count("/dm/loss", "dm-native-1&price=180") == 1);
    }

    @Test
    public void rewardVideoLoadsCachesPlaysToTheEndAndReportsItsWin() {
        GMRewardVideoAd ad = load(new GMRewardVideoAd(), "dm-reward-1");
        // Waits for callAdVideoCache after the load success, before the ad is shown.
        await(() -> ad.calls.size() == 2);
        ad.receiveBidResult(true, 600, 0, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showAd(host);
        // showAd starts the player through an intent, so the test builds that activity from the
        // intent in order to run it.
        RewardVideoPlayActivity player = Robolectric.buildActivity(RewardVideoPlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The video is 31 s long, so idling 32 s below plays it to its end before the close click.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(31000, 0));
        TextureView video = player.findViewById(R.id.dm_ads_reward_video_view);
        video.setSurfaceTexture(new SurfaceTexture(0));
        player.onSurfaceTextureAvailable(video.getSurfaceTexture(), 720, 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        player.findViewById(R.id.dm_ads_reward_video_close).performClick();
        assertEquals(List.of("callLoadSuccess", "callAdVideoCache", "callRewardVideoAdShow", "callRewardVideoRewardVerify",
                "callRewardVideoComplete", "callRewardVideoAdClosed"), ad.calls);
        assertTrue(ad.rewardItem.rewardVerify());
        // The host reports a win at 600, but the load price and the reported win price stay 500.
        assertEquals(500, ad.loadPrice, 0);
        await(() -> count("/dm/win", "dm-reward-1&price=500") == 1);
    }

    /** Loads as the host does with client bidding and waits for the first report. */
    private <T extends HostLoader> T load(T ad, String codeId) {
        ad.biddingType = 1;
        ad.load(context, new AdSlot(), new MediationCustomServiceConfig(codeId));
        // Returns on the first recorded call, whether success or failure; each test checks which
        // one it got.
        await(() -> !ad.calls.isEmpty());
        return ad;
    }

    /**
     * Puts the view inside the content root of a freshly set-up activity so that it is attached to
     * a window. The show reports in these tests come after this step.
     */
    private static View attach(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        return view;
    }
}
