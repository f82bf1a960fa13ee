/*
 * Shows a splash ad before the welcome page. onCreate requests a template splash ad with a fresh
 * random request id. On success the ad is kept, its own bid price is reported as the winning
 * price, a listener is attached, and the ad is drawn into the container. Closing the ad and
 * failing to load both lead to startWelcome, which opens WelcomeActivity and finishes this page.
 * onDestroy releases a loaded ad.
 */
package com.example.englishlearning.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.example.englishlearning.R;

import java.util.UUID;

/**
 * 开屏广告页: 展示一个开屏广告, 关闭或加载失败后打开WelcomeActivity.
 */
public class SplashAdActivity extends BaseActivity {
    private static final String TAG = "SplashAdActivity";
    private DMTemplateAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        final FrameLayout container = findViewById(R.id.splash_container);
        DMAdConfig config = new DMAdConfig()
                .setRequestId(UUID.randomUUID().toString())//请求id
                .setCodeId("YOUR_SPLASH_CODE_ID");//广告位id
        DMAdSdk.getInstance().loadSplashAdTemplate(this, config, new DMLoadTemplateAdListener() {
            //广告已渲染, 展示到容器中
            @Override
            public void onSuccess(DMTemplateAd ad) {
                // The ad is kept so onDestroy can release it.
                splashAd = ad;
                ad.biddingSuccess(ad.getBidPrice());//上报竞价价格
                ad.setSplashAdListener(new DMTemplateAd.SplashAdListener() {
                    @Override
                    public void onAdClick() {
                        // Clicks and shows are only logged; they do not move on to the next page.
                        Log.d(TAG, "开屏广告点击");
                    }

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "开屏广告展示");
                    }

                    @Override
                    public void onAdClose(int reason) {
                        Log.d(TAG, "开屏广告关闭 : " + reason);
                        // Closing, whatever the reason code, moves on to the welcome page.
                        startWelcome();
                    }
                });
                ad.showSplashAd(container);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.d(TAG, "开屏广告加载失败 : " + code + " " + msg);
                // On a load failure the app moves on at once, so it never stays on an empty splash
                // page.
                startWelcome();
            }
        });
    }

    private void startWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
        // Finishing removes this page from the back stack, so Back does not return to the ad.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            splashAd.destroy();
            // Clearing the field prevents a second destroy call on the same ad.
            splashAd = null;
        }
    }
}
