package com.example.englishlearning.ui.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.example.englishlearning.R;
import com.example.englishlearning.config.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import adserver.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test checks that one way out of the reward ad, whether skipped, played to the end, turned
 * off or failed to load, ends in LoadWordActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoActivityTest extends ServerTest {

    @Test
    public void theAdPlaysAndSkippingItOpensLoadWordActivity() {
        RewardVideoActivity activity = Robolectric.buildActivity(RewardVideoActivity.class).setup().get();
        // The ad itself runs in a separate RewardVideoPlayActivity, which is built from the intent
        // the reward activity started.
        RewardVideoPlayActivity player = player(activity);
        player.findViewById(R.id.dm_ads_reward_video_close).performClick();
        // Closing early opens a dialog, and the player finishes only once the dialog's right
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dm_ads_custom_dialog_right).performClick();
        assertTrue(player.isFinishing());
        assertOpensLoadWord(activity);
    }

    @Test
    public void playingToTheEndOpensLoadWordActivity() {
        RewardVideoActivity activity = Robolectric.buildActivity(RewardVideoActivity.class).setup().get();
        RewardVideoPlayActivity player = player(activity);
        // Each media reports 5000 ms with no preparation delay, so idling 6 s below runs it past
        // its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        TextureView video = player.findViewById(R.id.dm_ads_reward_video_view);
        // Robolectric draws no real surface, so a texture is set and the player's surface callback
        // is invoked by hand.
        video.setSurfaceTexture(new SurfaceTexture(0));
        player.onSurfaceTextureAvailable(video.getSurfaceTexture(), 720, 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertOpensLoadWord(activity);
        player.findViewById(R.id.dm_ads_reward_video_close).performClick(); // closing after the end opens nothing more
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withAdsDisabledItOpensLoadWordActivityAtOnce() {
        ConfigData.setIsShowAd(false);
        assertOpensLoadWord(Robolectric.buildActivity(RewardVideoActivity.class).setup().get());
    }

    @Test
    public void aLoadFailureOpensLoadWordActivity() {
        // Without this stock the ad request answers no seat. INVENTORY is a static list, so the
        // finally puts the stock back for other tests.
        AdServer.Stock reward = AdServer.INVENTORY.stream().filter(s -> s.codeId.equals("YOUR_AD_CODE_ID")).findFirst().get();
        AdServer.INVENTORY.remove(reward);
        try {
            assertOpensLoadWord(Robolectric.buildActivity(RewardVideoActivity.class).setup().get());
        } finally {
            AdServer.INVENTORY.add(reward);
        }
    }

    private static RewardVideoPlayActivity player(RewardVideoActivity activity) {
        // Peek leaves the intent in place, so the getNextStartedActivity call below can still take
        // it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(RewardVideoPlayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static void assertOpensLoadWord(RewardVideoActivity activity) {
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadWordActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }
}
