/*
 * Shows a rewarded video ad before the word-loading screen, or goes straight on when ads are
 * turned off. requestAd builds a config with fresh random request and user ids and a reward time
 * of 10, then hands it to the ad SDK. Load reports the bid, render attaches playback callbacks and
 * shows the ad, and every failure or ending falls through to startToLoadWordActivity. That method
 * returns early once the screen is finishing, so when two end callbacks fire one after another
 * only the first one opens the next screen. The rendered ad is held in templateAd so that
 * onDestroy can release it.
 */
package com.example.englishlearning.ui.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMRewardAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.example.englishlearning.R;
import com.example.englishlearning.config.ConfigData;

import java.util.UUID;

public class RewardVideoActivity extends AppCompatActivity {
    /**
     * Non-null only from render success until close, completion or skip clears it, and onDestroy
     * destroys whatever is still held here.
     */
    private DMTemplateAd templateAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        // With ads disabled no ad is requested and the screen moves straight on.
        if(ConfigData.getIsShowAd()){
            requestAd();
        }else{
            startToLoadWordActivity();
        }
    }
    private void requestAd(){
        DMAdConfig config = new DMAdConfig()
                .setRequestId(UUID.randomUUID().toString())//请求id，建议每次请求都与之前请求的requestId不同，不可为空
                .setCodeId("YOUR_AD_CODE_ID")//广告位id
                .setThirdUserId(UUID.randomUUID().toString());//用户的id，用于区分不同的用户，不能为空
        config.setRewardTime(10);//激励视频广告激励时间
        DMAdSdk.getInstance().loadRewardVideoAdTemplate(this, config, new DMRewardAdListener() {
            //广告请求成功，请求物料后调用
            @Override
            public void onLoadSuccess(final DMTemplateAd dmTemplateAd) {
                // Only the bid price is reported at this point; playback does not start until
                // onRenderSuccess delivers a rendered ad.
                dmTemplateAd.biddingSuccess(dmTemplateAd.getBidPrice());//调用此方法，上报竞价价格
            }
            //广告请求失败
            @Override
            public void onLoadFail(int errorCode, String s) {
                startToLoadWordActivity();
            }
            //视频渲染成功，调用广告实例的showRewardVideoAd方法进行播放广告
            @Override
            public void onRenderSuccess(DMTemplateAd dmTemplateAd) {
                // Stored before the listener and playback are set up, so that if the screen is
                // destroyed mid-video onDestroy can still release the ad.
                templateAd=dmTemplateAd;
                //设置激励视频广告的回调函数
                dmTemplateAd.setRewardAdListener(new DMTemplateAd.RewardAdListener() {
                    @Override
                    public void onAdShow() {}

                    @Override
                    public void onAdClick() {}

                    @Override
                    public void onAdClose() {
                        templateAd = null;
                        startToLoadWordActivity();
                    }

                    @Override
                    public void onVideoComplete() {
                        // Close after completion finds this screen finishing and starts
                        // nothing more.
                        templateAd = null;
                        startToLoadWordActivity();
                    }

                    @Override
                    public void onVideoError() {
                        // This path leaves templateAd set, so the onDestroy that follows finish()
                        // destroys the ad.
                        startToLoadWordActivity();
                    }

                    @Override
                    public void onRewardArrived(boolean b, Bundle bundle) {}

                    @Override
                    public void onSkipVideo() {
                        templateAd = null;
                        startToLoadWordActivity();
                    }
                });
                // Plays over this activity, and each ending callback registered above leads out of
                // it.
                dmTemplateAd.showRewardVideoAd(RewardVideoActivity.this);//展示激励视频广告
            }

            @Override
            public void onRenderFail(int errorCode, String s) {
                startToLoadWordActivity();
            }
        });
    }

    /**
     * Single exit path for every outcome, taken once; finish removes this screen so back does not
     * return to the ad.
     */
    private void startToLoadWordActivity(){
        if (isFinishing()) {
            return;
        }
        Intent intent=new Intent(RewardVideoActivity.this,LoadWordActivity.class);
        // setFlags replaces any flags already on the intent, leaving only NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The transition options come from this activity, which is finished right after, so back
        // navigation cannot return to the ad screen.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(RewardVideoActivity.this).toBundle());
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (templateAd != null) {//销毁广告
            templateAd.destroy();
            templateAd = null;
        }
    }
}
