/*
 * Maps the sound toggle to player volume: checked sets both channels to 0 (mute), unchecked sets
 * both to full 1.0.
 */
package com.bririvan.sdk.rewardvideo;

import android.widget.CompoundButton;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;

/**
 * 声音开关: 选中为静音.
 */
public class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final RewardVideoPlayActivity activity;

    public SoundCheckListener(RewardVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Without a player, the toggle changes only its own state; this listener does not apply
        // the volume later.
        if (activity.mediaPlayer != null) {
            float volume = isChecked ? 0 : 1.0f;
            activity.mediaPlayer.setVolume(volume, volume);
        }
    }
}
