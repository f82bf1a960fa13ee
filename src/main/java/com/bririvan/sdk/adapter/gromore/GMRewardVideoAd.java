/*
 * Loads and shows a DM rewarded video for the mediation. load checks the slot id, copies the
 * request id, user id and ext from the AdSlot, adds a fixed reward time, and asks DMAdSdk for a
 * template ad. Load success is reported as soon as the ad arrives, and the later render success is
 * reported as the video being cached. showAd attaches a reward listener on the UI thread and plays
 * the ad, relaying show, click, reward, error, skip, complete and close events. templateAd is the
 * shared state: it is cleared on close, skip, complete or destroy, and clearing it ends readiness.
 */
package com.bririvan.sdk.adapter.gromore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMRewardAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.helper.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GMRewardVideoAd extends MediationCustomRewardVideoLoader {
    public String codeId;
    public String userId = "";
    public String extraData = "";
    public String requestId = "";
    /**
     * Reward time sent with every request; nothing in this class changes it from 30.
     */
    public int rewardTime = 30;
    public DMTemplateAd templateAd;
    /**
     * Bidding type 1 is the case in which load success carries the ad's bid price.
     */
    public boolean isClientBidding(){
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Ready only when a loaded ad itself reports ready; otherwise the parent's answer is
        // returned.
        if (templateAd!=null && templateAd.isReady()){
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return super.isReadyCondition();
    }

    //返回竞价结果
    @Override
    public void receiveBidResult(boolean isWin, double price, int lossNotifyType, Map<String, Object> extra) {
        super.receiveBidResult(isWin, price, lossNotifyType, extra);
        String lossType = "";
        if (lossNotifyType == 1){
            lossType = "价格较低";
        }else if (lossNotifyType == 2){
            lossType = "广告返回超时";
        }else {
            lossType = lossNotifyType+"";
        }
        Logger.i("GroMore激励视频->竞价是否成功 : "+isWin+
                " ,获胜价格 : "+price+" ,失败原因 : "+lossType);
        // The DM ad is told its own bid price, not the winning price passed in. Every loss is
        // reported with BUY_THROUGH_OTHER_CHANNEL, whether the loss type is 1, 2 or anything else.
        if (templateAd!=null){
            long bidPrice = templateAd.getBidPrice();
            if (isWin) {
                templateAd.biddingSuccess(bidPrice);
            }else {
                templateAd.biddingFailed(bidPrice, DMAdBiddingCode.BUY_THROUGH_OTHER_CHANNEL);
            }
        }
    }

    //获取广告
    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        try {
            String serviceConfigStr = serviceConfig == null
                    ? "" : serviceConfig.toString();
            String slotStr = adSlot == null
                    ? "" : adSlot.toString();
            Logger.i("GroMore激励视频->发起bidding竞价请求,"
                    +"config ="+serviceConfigStr+" ,\nadSlot = "+slotStr);
            // A null config or an empty slot id fails the load with code -1 before any request or
            // field change.
            if (serviceConfig == null
                    || TextUtils.isEmpty(serviceConfig.getADNNetworkSlotId())){
                callLoadFail(-1,"广告位Id获取失败");
                return;
            }
            codeId = serviceConfig.getADNNetworkSlotId();
            // When the AdSlot is null, the request id, user id and extra data keep their current
            // values, which are empty strings on a fresh instance.
            if (adSlot!=null){
                requestId = adSlot.getMediaExtra();
                userId = adSlot.getUserID();
                extraData = adSlot.getExt();
            }
            Logger.i("GroMore激励视频->codeId: "+codeId+" , rewardTime: "+ rewardTime+" ,userId: "+ userId);
            DMAdConfig config = new DMAdConfig()
                    .setRequestId(requestId)
                    .setCodeId(codeId)
                    .setThirdUserId(userId)
                    .setExtraData(extraData)
                    .setRewardTime(rewardTime)
                ;
            DMAdSdk.getInstance().loadRewardVideoAdTemplate(
                    context,
                    config,
                    new DMRewardAdListener() {
                @Override
                public void onLoadSuccess(DMTemplateAd dmTemplateAd) {
                    // The ad is stored before success is reported, so isReadyCondition and showAd
                    // can already see it when the mediation reacts.
                    templateAd = dmTemplateAd;
                    if (isClientBidding()) {
                        callLoadSuccess(templateAd.getBidPrice());
                    }else {
                        callLoadSuccess();
                    }
                }

                @Override
                public void onLoadFail(int code, String msg) {
                    callLoadFail(code,msg);
                }

                @Override
                public void onRenderFail(int code, String msg) {
                    // Render failures go through the same load-failure callback as load errors,
                    // with the DM code and message unchanged.
                    callLoadFail(code,msg);
                }

                @Override
                public void onRenderSuccess(DMTemplateAd dmTemplateAd) {
                    // Render success is reported as the video being cached, separately from load
                    // success.
                    callAdVideoCache();
                }
            });
        } catch (Throwable throwable) {
            // Any exception thrown while the request is set up becomes load failure -2.
            Logger.e("GroMore激励视频->广告请求异常 : "+throwable);
            callLoadFail(-2,"广告请求异常");
        }
    }

    //展示广告
    @Override
    public void showAd(Activity activity) {
        // With no usable activity or no ready ad, showAd does nothing and logs nothing.
        if (OpenUtils.checkActivity(activity)
                && templateAd!=null
                && templateAd.isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is set on the UI thread right before showing, so each show
                    // binds its events to this adapter.
                    templateAd.setRewardAdListener(new DMTemplateAd.RewardAdListener() {
                        @Override
                        public void onAdClose() {
                            // Close, skip and complete clear templateAd before notifying, so
                            // isReadyCondition stops reporting ready and onDestroy later finds
                            // nothing to destroy.
                            templateAd = null;
                            callRewardVideoAdClosed();
                        }

                        @Override
                        public void onSkipVideo() {
                            templateAd = null;
                            callRewardVideoSkippedVideo();
                        }

                        @Override
                        public void onVideoComplete() {
                            templateAd = null;
                            callRewardVideoComplete();
                        }

                        @Override
                        public void onAdClick() {
                            callRewardVideoAdClick();
                        }

                        @Override
                        public void onAdShow() {
                            callRewardVideoAdShow();
                        }

                        @Override
                        public void onRewardArrived(boolean rewarded, Bundle bundle) {
                            // The reward item has no name and an amount of 0; only the verify flag
                            // and the custom data come from the DM ad.
                            callRewardVideoRewardVerify(new MediationRewardItem() {
                                @Override
                                public String getRewardName() {
                                    return null;
                                }

                                @Override
                                public float getAmount() {
                                    return 0;
                                }

                                @Override
                                public boolean rewardVerify() {
                                    return rewarded;
                                }

                                @Override
                                public Map<String, Object> getCustomData() {
                                    // Each call copies the bundle into a new map, so a bundle with
                                    // key k holding 5 gives {k=5}. A null bundle gives null, not
                                    // an empty map.
                                    Map<String, Object> rewardBundle = null;
                                    if (bundle != null) {
                                        rewardBundle = new HashMap<>();
                                        Iterator<String> iterator = bundle.keySet().iterator();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            rewardBundle.put(key, bundle.get(key));
                                        }
                                    }
                                    return rewardBundle;
                                }
                            });
                        }

                        @Override
                        public void onVideoError() {
                            callRewardVideoError();
                        }
                    });
                    templateAd.showRewardVideoAd(activity);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the ad only if it is still held, which is not the case after close, skip or
        // complete.
        if (templateAd!=null){
            templateAd.destroy();
            templateAd = null;
        }
    }

}
