/*
 * Loads one feed ad through DMAdSdk for a CMC slot and reports the result through notifyAdLoaded
 * or notifyAdLoadError. On the template path the loaded ad is wrapped, then its render, show,
 * click and dislike events are wired to the wrapper, and only then is rendering started. CMC
 * receives the ad only after rendering succeeds. On the self-render path there is no render step,
 * so the wrapper is handed over as soon as loading succeeds.
 */
package com.bririvan.sdk.adapter.cmc;

import android.content.Context;

import com.chrematistes.crestgain.nativead.unitgroup.api.CustomNativeLoader;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.nativead.DMLoadNativeAdListener;
import com.bririvan.sdk.platform.interfaces.nativead.DMNativeAd;

/**
 * CMC信息流加载器: 通过 DMAdSdk 加载模版或自渲染信息流广告, 包装成 NativeAdCmc 交给CMC.
 * 模版广告渲染成功后才返回, 其曝光、点击、不感兴趣经 NativeAdCmcListener 通知CMC.
 */
public class NativeLoaderCmc extends CustomNativeLoader {

    @Override
    public void load(Context context, String slotId, boolean nativeExpress) {
        Logger.i("CMC信息流->发起请求,codeId = " + slotId + " ,是否模版渲染 = " + nativeExpress);
        // Only the slot id is carried over into the request config.
        DMAdConfig adConfig = new DMAdConfig().setCodeId(slotId);
        if (nativeExpress) {
            DMAdSdk.getInstance().loadFeedAdTemplate(context, adConfig, new DMLoadTemplateAdListener() {
                @Override
                public void onSuccess(DMTemplateAd templateAd) {
                    // The wrapper is created first so that the listeners below can forward events
                    // to it. The second argument is true on the template path and false on the
                    // self-render path.
                    NativeAdCmc cmcAd = new NativeAdCmc(templateAd, true);
                    // Listeners are attached before startRender, so render results and later
                    // events reach them.
                    templateAd.setTemplateAdListener(new DMTemplateAd.AdListener() {
                        @Override
                        public void onRenderSuccess() {
                            notifyAdLoaded(cmcAd);
                        }

                        @Override
                        public void onRenderFail(int code, String msg) {
                            // A render failure after a successful load is reported to CMC as a
                            // load error.
                            notifyAdLoadError(code, msg);
                        }

                        @Override
                        public void onAdClick() {
                            cmcAd.onAdClick();
                        }

                        @Override
                        public void onAdShow() {
                            cmcAd.onAdShow();
                        }
                    });
                    templateAd.setDislikeAdListener(new DMTemplateAd.DislikeAdListener() {
                        @Override
                        public void onItemClick(int reason, String msg) {
                            // Only a chosen dislike item is forwarded. onClose and onShow of the
                            // dislike dialog do nothing.
                            cmcAd.onAdDislikeClick();
                        }

                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onShow() {
                        }
                    });
                    templateAd.startRender();
                }

                @Override
                public void onFailed(int code, String msg) {
                    notifyAdLoadError(code, msg);
                }
            });
        } else {
            DMAdSdk.getInstance().loadFeedNativeAd(context, adConfig, new DMLoadNativeAdListener() {
                @Override
                public void onSuccess(DMNativeAd nativeAd) {
                    // A self-render ad needs no render step, so it is reported as loaded
                    // immediately.
                    notifyAdLoaded(new NativeAdCmc(nativeAd, false));
                }

                @Override
                public void onFailed(int code, String msg) {
                    notifyAdLoadError(code, msg);
                }
            });
        }
    }
}
