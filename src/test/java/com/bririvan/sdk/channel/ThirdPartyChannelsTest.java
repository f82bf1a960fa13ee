/*
 * Runs two third-party ad channels through the SDK against the local ad server. Each test sets the
 * server's configuration, re-inits the SDK through initSdk and loads ads into the activity set up
 * before it. It then checks the callbacks, the bid prices after each channel's margin and the
 * tracking requests the server receives. showEachFormat goes through splash, feed, interstitial
 * and reward video in turn, while the other tests cover bidding across channels, a late answer and
 * a channel that cannot take part.
 */
package com.bririvan.sdk.channel;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.common.proto.Config;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.config.TimeoutConfig;
import com.bririvan.sdk.dsp.DspConfigStore;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMRewardAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.reporting.ConfigManager;
import com.bririvan.sdk.reporting.HeartbeatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyChannelsTest extends ServerTest {

    private Activity activity;

    /**
     * The activity's content view, so ad views added to it are attached to a window.
     */
    private FrameLayout container;

    @Before
    public void showActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @Test
    public void kuaishouInitsThenEachFormatLoadsRendersAndShows() throws Exception {
        initSdk(AdServer.defaultConfiguration());
        // The channel's static flag shows that its init ran, and the heartbeat manager lists its
        // dsp id among the adapters.
        assertTrue(com.bririvan.sdk.channel.kuaishou.ChannelImpl.channelInited);
        assertTrue(HeartbeatManager.InstanceHolder.INSTANCE.adapterIds.contains(UnionConfig.UnionDspId.UNION_KUAISHOU.getNumber()));
        // eCPM 500, 420, 380 and 900 less the 10 % margin
        showEachFormat("ks-", UnionConfig.UnionDspId.UNION_KUAISHOU, 450, 378, 342, 810);
    }

    @Test
    public void gdtInitsThenEachFormatLoadsRendersAndShows() throws Exception {
        initSdk(AdServer.defaultConfiguration());
        assertTrue(com.bririvan.sdk.channel.gdt.ChannelImpl.channelInited);
        assertTrue(HeartbeatManager.InstanceHolder.INSTANCE.adapterIds.contains(UnionConfig.UnionDspId.UNION_GDT.getNumber()));
        // eCPM 400, 450, 300 and 1000 less the 20 % margin
        showEachFormat("gdt-", UnionConfig.UnionDspId.UNION_GDT, 320, 360, 240, 800);
    }

    @Test
    public void theHigherBidAcrossChannelsWinsAndTheLoserGetsItsLossNotice() throws Exception {
        initSdk(AdServer.defaultConfiguration());
        Events interstitial = new Events();
        DMAdSdk.getInstance().loadInteractionAdTemplate(activity, code("interstitial-1"), interstitial);
        await(() -> interstitial.ad != null);
        // Kuaishou's 380 less its 10 % margin beats the own source's 250
        assertEquals(342, interstitial.ad.getBidPrice());
        // The own source lost, so it gets a /dm/loss request at the winner's 342, and the batched
        // loss tracker names its dsp id.
        await(() -> server.received.stream().anyMatch(r -> r.path.equals("/dm/loss") && r.query.contains("price=342"))
                && !server.bodies("/union/lwin").isEmpty());
        assertEquals(UnionConfig.UnionDspId.UNION_DOMOB.getNumber(), UnionTracker.UnionTrackerRequest
                .parseFrom(server.bodies("/union/lwin").get(0)).getUnionDspTracker(0).getUnionDspId());
    }

    @Test
    public void aLateAnswerGetsItsLossNoticeAtTheWinnersPrice() {
        initSdk(AdServer.defaultConfiguration());
        Events interstitial = new Events();
        synchronized (server.received) { // the own source's answer comes after the bidding deadline
            DMAdSdk.getInstance().loadInteractionAdTemplate(activity, code("interstitial-1"), interstitial);
            // Idling for the load timeout closes bidding while the own source's answer is held
            // back, so the ad is chosen from what had arrived: 342.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeoutConfig.adLoadTimeout));
            assertEquals(342, interstitial.ad.getBidPrice());
        }
        // Once the lock is released, the late answer still gets a loss notice at the winner's
        // price.
        await(() -> count("/dm/loss", "price=342") == 1);
    }

    @Test
    public void aChannelWithoutConfigurationOrInitCancelsAndTheOtherAnswers() {
        Config.Configuration all = AdServer.defaultConfiguration();
        // Copies every dsp option except the UNION_KUAISHOU one.
        Config.Configuration.Builder noKuaishou = all.toBuilder().clearUnionDspOption();
        all.getUnionDspOptionList().stream()
                .filter(o -> o.getUnionDspId() != UnionConfig.UnionDspId.UNION_KUAISHOU.getNumber())
                .forEach(noKuaishou::addUnionDspOption);
        initSdk(noKuaishou.build());
        // Kuaishou (378 after margin) would outbid GDT (360) on feed-1
        assertEquals(360, loadFeed().getBidPrice());

        // Second case: the full configuration, but the channel's init flag is cleared after init,
        // so it cancels its bid and the other channel's 360 still wins.
        initSdk(all);
        com.bririvan.sdk.channel.kuaishou.ChannelImpl.channelInited = false;
        assertEquals(360, loadFeed().getBidPrice());
        assertTrue("the cancel inits the channel again", com.bririvan.sdk.channel.kuaishou.ChannelImpl.channelInited);
    }

    /**
     * The server's dsp options reach DspConfigStore first, then the SDK inits afresh with them; its own
     * config request is answered before going on, so no older answer lands later.
     */
    private void initSdk(Config.Configuration configuration) {
        server.configuration = configuration;
        // Cleared first so the await waits for this answer and not for a value left from before.
        DspConfigStore.dspOptions = null;
        ConfigManager.InstanceHolder.INSTANCE.requestConfig();
        await(() -> DspConfigStore.dspOptions != null);
        // reinitSdk then inits the SDK with the dsp options just stored.
        reinitSdk();
    }

    private DMTemplateAd loadFeed() {
        Events feed = new Events();
        DMAdSdk.getInstance().loadFeedAdTemplate(activity, code("feed-1"), feed);
        await(() -> !feed.isEmpty());
        // Expects only the success callback, since this feed ad is not rendered or shown here.
        assertEquals("[success]", feed.toString());
        return feed.ad;
    }

    private void showEachFormat(String prefix, UnionConfig.UnionDspId dsp, long... prices) throws Exception {
        DMAdSdk sdk = DMAdSdk.getInstance();
        Events splash = new Events();
        sdk.loadSplashAdTemplate(activity, code(prefix + "splash"), splash);
        await(() -> splash.ad != null);
        splash.ad.setSplashAdListener(splash);
        // The splash is shown straight into the container; after its click and 5 s of play it
        // closes with reason 2, which is recorded as close2.
        splash.ad.showSplashAd(container);
        shadowOf(Looper.getMainLooper()).idle();
        clickThenPlay(container.getChildAt(0));
        assertEquals("[success, show, click, close2]", splash.toString());

        Events feed = new Events();
        sdk.loadFeedAdTemplate(activity, code(prefix + "feed"), feed);
        await(() -> feed.ad != null);
        // Events implements several listener interfaces, so the cast states which one the ad gets.
        feed.ad.setTemplateAdListener((DMTemplateAd.AdListener) feed);
        feed.ad.startRender();
        // The ad is rendered before it is attached; attaching the template view yields the show,
        // and clicking it yields the click.
        container.addView(feed.ad.getTemplateView());
        feed.ad.getTemplateView().performClick();
        assertEquals("[success, rendered, show, click]", feed.toString());

        Events interstitial = new Events();
        sdk.loadInteractionAdTemplate(activity, code(prefix + "interstitial"), interstitial);
        await(() -> interstitial.ad != null);
        interstitial.ad.setTemplateAdListener((DMTemplateAd.AdInteractionListener) interstitial);
        interstitial.ad.startRender();
        // The interstitial opens in a dialog, which clickThenClose finds and dismisses.
        interstitial.ad.showInteractionAd(activity);
        clickThenClose();
        assertEquals("[success, rendered, show, click, close]", interstitial.toString());

        Events reward = new Events();
        sdk.loadRewardVideoAdTemplate(activity, code(prefix + "reward"), reward);
        // The reward ad reports loaded and then rendered, so showing waits for the second of
        // these.
        await(() -> reward.contains("rendered"));
        reward.ad.setRewardAdListener(reward);
        reward.ad.showRewardVideoAd(activity);
        clickThenClose();
        assertEquals("[loaded, rendered, show, click, reward, complete, close]", reward.toString());

        // Arrays.toString lets the four varargs prices be compared in one assertion, in the order
        // splash, feed, interstitial, reward.
        assertEquals(Arrays.toString(prices), Arrays.toString(new long[]{splash.ad.getBidPrice(),
                feed.ad.getBidPrice(), interstitial.ad.getBidPrice(), reward.ad.getBidPrice()}));
        // Expects one impression and one click request per format, and each must carry this
        // channel's dsp id.
        await(() -> server.bodies("/union/imp").size() == 4 && server.bodies("/union/click").size() == 4);
        for (String path : new String[]{"/union/imp", "/union/click"}) {
            for (byte[] body : server.bodies(path)) {
                assertEquals(dsp.getNumber(), UnionTracker.UnionTrackerRequest.parseFrom(body).getDspId());
            }
        }
    }

    private static void clickThenPlay(View adView) {
        // Clicks, then advances the main looper 5 s so the ad's timed steps run.
        adView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Clicks the full-screen ad, lets it play, then closes it. */
    private static void clickThenClose() {
        // Idling first lets the shown ad's dialog appear, so that getLatestDialog finds it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ad's view is the first child of the dialog's content frame.
        clickThenPlay(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
        // Dismissing the dialog closes the ad, and the idle then delivers the close callback.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DMAdConfig code(String codeId) {
        DMAdConfig config = new DMAdConfig();
        // Sets the codeId field directly; every other setting keeps its default.
        config.codeId = codeId;
        return config;
    }

    /** The callbacks the caller gets, in order. */
    static class Events extends ArrayList<String> implements DMLoadTemplateAdListener, DMRewardAdListener,
            DMTemplateAd.AdListener, DMTemplateAd.AdInteractionListener, DMTemplateAd.RewardAdListener,
            DMTemplateAd.SplashAdListener {
        /**
         * Set by onSuccess or onLoadSuccess, whichever one the load path calls.
         */
        DMTemplateAd ad;

        public void onSuccess(DMTemplateAd ad) {
            this.ad = ad;
            add("success");
        }

        public void onFailed(int code, String msg) {
            add("failed " + msg);
        }

        public void onLoadSuccess(DMTemplateAd ad) {
            this.ad = ad;
            add("loaded");
        }

        public void onLoadFail(int code, String msg) {
            add("failed " + msg);
        }

        public void onRenderSuccess(DMTemplateAd ad) {
            add("rendered");
        }

        /**
         * Both render overloads record the same name, so a sequence matches whichever interface
         * made the call.
         */
        public void onRenderSuccess() {
            add("rendered");
        }

        public void onRenderFail(int code, String msg) {
            add("render failed " + msg);
        }

        public void onAdClick() {
            add("click");
        }

        public void onAdShow() {
            add("show");
        }

        public void onAdClose() {
            add("close");
        }

        /**
         * Appends the reason, so a reason of 2 gives close2 as in the splash sequence.
         */
        public void onAdClose(int reason) {
            add("close" + reason);
        }

        public void onVideoComplete() {
            add("complete");
        }

        public void onVideoError() {
            add("video error");
        }

        /**
         * Records reward without the flag, so a false grant would look the same.
         */
        public void onRewardArrived(boolean rewarded, Bundle extra) {
            add("reward");
        }

        public void onSkipVideo() {
            add("skip");
        }
    }
}
