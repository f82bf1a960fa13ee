/*
 * Stand-in for the Kuaishou ad SDK's entry point (com.kwad.sdk.api.KsAdSDK), which no registry serves.
 * init answers through the config's init callback (success needs an app id), start through its start
 * callback; once started, the load manager answers from the stand-in's own small inventory (slot id ->
 * eCPM in fen), and a slot it has no ad for ends in the listener's onError. An ad shows a plain view:
 * attached -> show, clicked -> click; splash and video end after PLAY_MILLIS; interstitial and reward
 * video show full screen in a dialog, and dismissing it closes the ad.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class KsAdSDK {

    /** The stand-in's ads: slot id -> eCPM (fen). */
    static final Map<Long, Integer> ADS = Map.of(8100001L, 500, 8100002L, 420, 8100003L, 380, 8100004L, 900);

    static final long PLAY_MILLIS = 3000;

    static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private static Context appContext;

    private static SdkConfig config;

    private static boolean started;

    public static void init(Context context, SdkConfig sdkConfig) {
        appContext = context.getApplicationContext();
        config = sdkConfig;
        if (TextUtils.isEmpty(sdkConfig.appId)) {
            sdkConfig.initCallback.onFail(40001, "appId为空");
        } else {
            sdkConfig.initCallback.onSuccess();
        }
    }

    public static void start() {
        started = true;
        config.startCallback.onSuccess();
    }

    /** The stand-in's ads are not personalised. */
    public static void setPersonalRecommend(boolean enable) {
    }

    public static void setProgrammaticRecommend(boolean enable) {
    }

    public static String getSDKVersion() {
        // A fixed text in this stub, where the SDK returns its own version string.
        return "stand-in";
    }

    /** Null until the SDK is started. */
    public static KsLoadManager getLoadManager() {
        return started ? LOAD_MANAGER : null;
    }

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager() {
        @Override
        public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
            Ad ad = Ad.load(scene, listener::onError);
            if (ad != null) {
                listener.onFeedAdLoad(List.of(ad));
            }
        }

        @Override
        public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
            Ad ad = Ad.load(scene, listener::onError);
            if (ad != null) {
                listener.onRequestResult(1);
                listener.onInterstitialAdLoad(List.of(ad));
            }
        }

        @Override
        public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
            Ad ad = Ad.load(scene, listener::onError);
            if (ad != null) {
                listener.onRewardVideoResult(List.of(ad));
                listener.onRewardVideoAdLoad(List.of(ad));
            }
        }

        @Override
        public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
            Ad ad = Ad.load(scene, listener::onError);
            if (ad != null) {
                listener.onRequestResult(1);
                listener.onSplashScreenAdLoad(ad);
            }
        }
    };

    /** One ad of the inventory, in the format it was loaded for. */
    static class Ad implements KsFeedAd, KsInterstitialAd, KsRewardVideoAd, KsSplashScreenAd {
        final KsScene scene;
        final int ecpm;
        final long expireAt = SystemClock.elapsedRealtime() + EXPIRE_MILLIS;
        View feedView;
        KsFeedAd.AdInteractionListener feedListener;
        KsInterstitialAd.AdInteractionListener interstitialListener;
        RewardAdInteractionListener rewardListener;

        Ad(KsScene scene, int ecpm) {
            this.scene = scene;
            this.ecpm = ecpm;
        }

        /** The ad for the scene's slot, or null after telling onError the stand-in has none. */
        static Ad load(KsScene scene, BiConsumer<Integer, String> onError) {
            Integer ecpm = ADS.get(scene.posId);
            if (ecpm == null) {
                onError.accept(40003, "无广告返回, posId = " + scene.posId);
                return null;
            }
            return new Ad(scene, ecpm);
        }

        @Override
        public int getECPM() {
            return ecpm;
        }

        @Override
        public boolean isAdEnable() {
            return SystemClock.elapsedRealtime() < expireAt;
        }

        /** The stand-in's network takes no win or loss notices. */
        @Override
        public void setBidEcpm(int ecpm, long lossEcpm) {
        }

        /**
         * Nothing is reported in this stub, while the SDK sends the exposure failure to its
         * network.
         */
        @Override
        public void reportAdExposureFailed(int reason, AdExposureFailedReason failedReason) {
        }

        @Override
        public void render(AdRenderListener listener) {
            listener.onAdRenderSuccess(getFeedView(appContext));
        }

        @Override
        public View getFeedView(Context context) {
            if (feedView == null) {
                feedView = view(context, v -> feedListener.onAdShow(), () -> feedListener.onAdClicked());
                feedView.setMinimumWidth(scene.width);
                feedView.setMinimumHeight(scene.height);
            }
            return feedView;
        }

        @Override
        public void setAdInteractionListener(KsFeedAd.AdInteractionListener listener) {
            feedListener = listener;
        }

        @Override
        public void setVideoPlayConfig(KsAdVideoPlayConfig config) {
        }

        @Override
        public void setAdInteractionListener(KsInterstitialAd.AdInteractionListener listener) {
            interstitialListener = listener;
        }

        @Override
        public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
            showFullScreen(activity, view(activity, v -> interstitialListener.onAdShow(),
                    () -> interstitialListener.onAdClicked()), () -> interstitialListener.onAdClosed());
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            rewardListener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
            showFullScreen(activity, view(activity, v -> {
                rewardListener.onVideoPlayStart();
                after(v, () -> {
                    rewardListener.onRewardVerify(new HashMap<>(scene.extra));
                    rewardListener.onVideoPlayEnd();
                });
            }, () -> rewardListener.onAdClicked()), () -> rewardListener.onPageDismiss());
        }

        @Override
        public View getView(Context context, SplashScreenAdInteractionListener listener) {
            return view(context, v -> {
                listener.onAdShowStart();
                after(v, listener::onAdShowEnd);
            }, listener::onAdClicked);
        }

        /** The ad's view: its first attach to a window is the show, a click on it the click. */
        View view(Context context, Consumer<View> show, Runnable click) {
            TextView view = new TextView(context);
            view.setText("快手广告 " + scene.posId);
            view.setOnClickListener(v -> click.run());
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    show.accept(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            return view;
        }

        /** Runs the end of a splash or video after PLAY_MILLIS, unless the view was closed before. */
        static void after(View view, Runnable end) {
            view.postDelayed(() -> {
                if (view.isAttachedToWindow()) {
                    end.run();
                }
            }, PLAY_MILLIS);
        }

        static void showFullScreen(Activity activity, View view, Runnable close) {
            Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(view);
            dialog.setOnDismissListener(d -> close.run());
            dialog.show();
        }
    }
}
