package com.example.englishlearning.ui.activity;

import android.content.Intent;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;
import com.example.englishlearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoActivityTest extends ServerTest {

    @Test
    public void theAdPlaysAndSkippingItOpensLoadWordActivity() {
        RewardVideoActivity activity = Robolectric.buildActivity(RewardVideoActivity.class).setup().get();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        RewardVideoPlayActivity player = Robolectric.buildActivity(RewardVideoPlayActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.dm_ads_reward_video_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dm_ads_custom_dialog_right).performClick();
        assertTrue(player.isFinishing());
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadWordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }
}
