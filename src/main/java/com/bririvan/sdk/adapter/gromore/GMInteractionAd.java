/*
 * Loads and shows a DM interstitial for the mediation. load checks the slot id, reads the request
 * id and the close-dialog flag from the AdSlot, and asks DMAdSdk for a template ad. On success the
 * ad is stored in templateAd and rendered. Load success is reported only after rendering succeeds,
 * and it carries the ad's bid price when the bidding type is 1. isReadyCondition,
 * receiveBidResult, showAd and onDestroy all share templateAd, so they act only between a
 * successful load and destroy.
 */
package com.bririvan.sdk.adapter.gromore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.helper.Logger;

import java.util.Map;

//插屏
public class GMInteractionAd extends MediationCustomInterstitialLoader {

    /**
     * Slot id from the service config, set on each load that passes the slot-id check.
     */
    public String codeId;
    public String requestId = "";
    /**
     * Overwritten only when the AdSlot ext is "true" or "false" in any letter case, so a value
     * from an earlier load on this instance carries over.
     */
    public boolean clickCloseDialog = false;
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
        // Loss types 1 and 2 get readable text for the log; any other value is logged as its
        // number.
        if (lossNotifyType == 1){
            lossType = "价格较低";
        }else if (lossNotifyType == 2){
            lossType = "广告返回超时";
        }else {
            lossType = lossNotifyType+"";
        }
        Logger.i("GroMore插屏->竞价是否成功 : "+isWin+
                " ,获胜价格 : "+price+" ,失败原因 : "+lossType);
        // The DM ad is told its own bid price, not the price passed in. Every loss is reported
        // with BUY_THROUGH_OTHER_CHANNEL, whatever the loss type.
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
            Logger.i("GroMore插屏->发起bidding竞价请求,"
                    +"config ="+serviceConfigStr+" ,\nadSlot = "+slotStr);
            // Without a slot id the load fails at once with code -1, and no request is made.
            if (serviceConfig == null
                    || TextUtils.isEmpty(serviceConfig.getADNNetworkSlotId())){
                callLoadFail(-1,"广告位Id获取失败");
                return;
            }
            codeId = serviceConfig.getADNNetworkSlotId();
            if (adSlot!=null){
                requestId = adSlot.getMediaExtra();
                String ext = adSlot.getExt();
                // For example, ext "TRUE" sets the flag to true, while "1" or an empty ext leaves
                // it unchanged.
                if (!TextUtils.isEmpty(ext)
                        && (ext.equalsIgnoreCase("true")
                        || ext.equalsIgnoreCase("false"))){
                    clickCloseDialog = Boolean.valueOf(ext);
                }
            }
            Logger.i("GroMore插屏->codeId = "+codeId);
            DMAdConfig config = new DMAdConfig()
                    .setRequestId(requestId)
                    .setCodeId(codeId)
                    .setInteractionAdClickCloseDialog(clickCloseDialog)

                ;
            DMAdSdk.getInstance().loadInteractionAdTemplate(context, config, new DMLoadTemplateAdListener() {
                @Override
                public void onSuccess(DMTemplateAd dmTemplateAd) {
                    templateAd = dmTemplateAd;
                    // The listener is set before startRender, so the render result below reaches
                    // the mediation.
                    dmTemplateAd.setTemplateAdListener(new DMTemplateAd.AdInteractionListener() {
                        @Override
                        public void onRenderSuccess() {
                            // Load success waits for rendering, so the mediation sees only a
                            // rendered ad as loaded.
                            if (isClientBidding()) {
                                callLoadSuccess(templateAd.getBidPrice());
                            }else {
                                callLoadSuccess();
                            }
                        }

                        @Override
                        public void onAdClick() {
                            callInterstitialAdClick();
                        }

                        @Override
                        public void onAdClose() {
                            callInterstitialClosed();
                        }

                        @Override
                        public void onAdShow() {
                            callInterstitialShow();
                        }

                        @Override
                        public void onRenderFail(int code, String msg) {
                            // A render failure is reported as a load failure, because load success
                            // has not been sent yet at this point.
                            callLoadFail(code,msg);
                        }
                    });
                    dmTemplateAd.startRender();
                }

                @Override
                public void onFailed(int code, String msg) {
                    callLoadFail(code,msg);
                }
            });
        } catch (Throwable throwable) {
            // Any exception thrown while the request is set up becomes load failure -2.
            Logger.e("GroMore插屏->广告请求异常 : "+throwable);
            callLoadFail(-2,"广告请求异常");
        }
    }

    //展示
    @Override
    public void showAd(Activity activity) {
        // Shows only with a usable activity and a ready ad, and the show call is posted to the
        // activity's UI thread; otherwise only an error is logged.
        if (OpenUtils.checkActivity(activity)
                && templateAd!=null
                && templateAd.isReady()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    templateAd.showInteractionAd(activity);
                }
            });
        }else {
            Logger.e("GroMore插屏->广告渲染成功,但是未准备好,展示失败 "+(templateAd != null));
        }
    }

    //销毁
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field makes later isReadyCondition, showAd and receiveBidResult calls treat
        // the ad as gone.
        if (templateAd!=null){
            templateAd.destroy();
            templateAd = null;
        }
    }

}
