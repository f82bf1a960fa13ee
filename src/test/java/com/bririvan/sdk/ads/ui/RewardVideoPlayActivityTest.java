/*
 * Runs the reward video flow end to end against the local ad server: a reward template ad is
 * loaded and shown from a host activity, and the player activity it starts is driven on the paused
 * main looper. Each listener callback appends a short name to the shared events list, so the tests
 * compare ordered lists such as load and render, then show, reward, complete and close. The
 * timings rest on the 3 s reward time and the 5 s video length that the helpers set.
 */
package com.bririvan.sdk.ads.ui;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.adconfig.AdConfigHolder;
import com.bririvan.sdk.common.proto.Config;
import com.bririvan.sdk.reporting.ConfigManager;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMRewardAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.example.englishlearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoPlayActivityTest extends ServerTest {

    /**
     * Both helpers fill this list; load adds two entries first, so the events of a play start at
     * index 2.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void theCachedVideoPlaysRewardsAtTheRewardTimeCompletesAndCloses() throws Exception {
        DMTemplateAd ad = load();
        assertEquals(List.of("load 500", "render"), events);
        RewardVideoPlayActivity player = play(ad);
        // The player plays a local copy, whose bytes must match the video the server served.
        assertArrayEquals(AdServer.PLACEHOLDER_VIDEO, Files.readAllBytes(RewardVideoPlayActivity.localVideoFile.toPath()));
        // At 2.9 s, before the 3 s reward time, only the show has been reported.
        idle(2900);
        assertEquals(List.of("show"), events.subList(2, events.size()));
        // Another 0.2 s reaches 3.1 s, past the reward time, so the reward arrives.
        idle(200);
        assertEquals("reward true", events.get(3));
        // At 5.1 s the 5 s video has ended, giving complete; the close click then gives close.
        idle(2000);
        player.findViewById(R.id.dm_ads_reward_video_close).performClick();
        assertEquals(List.of("show", "reward true", "complete", "close"), events.subList(2, events.size()));
        assertTrue(player.isFinishing());
        await(() -> server.bodies("/dm/imp").size() == 1);
    }

    @Test
    public void aServerSideRewardIsGrantedByTheServerThoughThePlayerClosesBeforeTheAnswer() {
        // Media option 0 switches to a server-side award callback; requestConfig fetches the new
        // setting, and the await confirms the holder now reads type 1.
        server.configuration = AdServer.defaultConfiguration().toBuilder()
                .setMediaOption(0, AdServer.defaultConfiguration().getMediaOption(0).toBuilder().setAwardCbType(Config.MediaOption.AwardCbType.SERVER)).build();
        ConfigManager.InstanceHolder.INSTANCE.requestConfig();
        await(() -> AdConfigHolder.mediaOptions.get(0).getAwardCbTypeValue() == 1);
        RewardVideoPlayActivity player = play(load());
        synchronized (server.received) { // the stand-in answers once the player is gone
            // Idling 3.2 s passes the reward time, so the reward request goes out while the
            // server's answer is held back. The player is then destroyed before that answer
            // arrives.
            idle(3200);
            player.onDestroy();
        }
        // The reward still reaches the listener after the player is gone, and exactly one reward
        // request was sent.
        await(() -> events.contains("reward true"));
        assertEquals(1, server.bodies("/reward").size());
    }

    @Test
    public void theSurfaceComingBackKeepsThePlayerAndAPlaybackErrorIsRetriedWithAFreshOne() {
        RewardVideoPlayActivity player = play(load());
        idle(1000);
        MediaPlayer first = player.mediaPlayer;
        // A second availability callback must keep the running player rather than start over.
        player.onSurfaceTextureAvailable(player.textureView.getSurfaceTexture(), 720, 1280);
        assertSame(first, player.mediaPlayer);
        assertTrue(first.isPlaying());
        // After the error the first player ends in the END state, and 6 s of idling lets a new
        // player play to the end with no error event reported.
        shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        idle(6000);
        assertEquals(List.of("show", "reward true", "complete"), events.subList(2, events.size()));
    }

    @Test
    public void aDestroyedAdShownFromAWorkerThreadOpensNoPlayer() throws Exception {
        DMTemplateAd ad = load();
        ad.destroy();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Shows the ad from a non-main thread after destroy. Idling 100 ms runs anything that call
        // posted to the main looper before the test checks that no activity was started.
        Thread worker = new Thread(() -> ad.showRewardVideoAd(host));
        worker.start();
        worker.join();
        idle(100);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aVideoThatCannotBeFetchedEndsInRenderFail() {
        // With no videos on the server the load still succeeds at 500, but rendering reports
        // renderFail.
        server.videos.clear();
        load();
        assertEquals(List.of("load 500", "renderFail"), events);
    }

    private RewardVideoPlayActivity play(DMTemplateAd ad) {
        ad.setRewardAdListener(new DMTemplateAd.RewardAdListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onVideoError() { events.add("error"); }
            public void onRewardArrived(boolean rewarded, Bundle extra) { events.add("reward " + rewarded); }
            public void onSkipVideo() { events.add("skip"); }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showRewardVideoAd(host);
        // showRewardVideoAd only starts an intent, so the player is built from that intent here.
        RewardVideoPlayActivity player = Robolectric.buildActivity(RewardVideoPlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Sets a video length of 5 s, which every timing in these tests relies on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        TextureView video = player.findViewById(R.id.dm_ads_reward_video_view);
        video.setSurfaceTexture(new SurfaceTexture(0));
        // The test gives the TextureView a surface texture and calls the availability callback
        // itself so the player gets its surface.
        player.onSurfaceTextureAvailable(video.getSurfaceTexture(), 720, 1280);
        return player;
    }

    private DMTemplateAd load() {
        AtomicReference<DMTemplateAd> loaded = new AtomicReference<>();
        // Sets a reward time of 3, which the tests' timings treat as seconds.
        DMAdSdk.getInstance().loadRewardVideoAdTemplate(context, new DMAdConfig().setCodeId("dm-reward-1").setThirdUserId("user-1").setRewardTime(3), new DMRewardAdListener() {
            public void onLoadSuccess(DMTemplateAd ad) { loaded.set(ad); events.add("load " + ad.getBidPrice()); }
            public void onLoadFail(int code, String msg) { events.add(msg); }
            public void onRenderSuccess(DMTemplateAd ad) { events.add("render"); }
            public void onRenderFail(int code, String msg) { events.add("renderFail"); }
        });
        // The two events are the load plus either render or renderFail.
        await(() -> events.size() == 2);
        return loaded.get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
