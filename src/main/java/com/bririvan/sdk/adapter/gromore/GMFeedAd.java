/*
 * Loads a feed ad from the DM SDK for the mediation layer, taking the template path or the
 * self-render path according to isExpressRender. load builds a DMAdConfig from the slot config and
 * AdSlot and keeps the returned ad in templateAd or nativeAd. It reports that ad as a one-element
 * list wrapped in GMFeedExpressAd or GMFeedNativeAd. receiveBidResult later repeats the
 * isExpressRender check to pick which stored ad receives the bid outcome.
 */
package com.bririvan.sdk.adapter.gromore;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.DMAdSdk;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.nativead.DMLoadNativeAdListener;
import com.bririvan.sdk.platform.interfaces.nativead.DMNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GMFeedAd extends MediationCustomNativeLoader {

    /**
     * Filled from the AdSlot media extra; stays empty without an AdSlot.
     */
    public String requestId = "";
    public String codeId;
    public DMTemplateAd templateAd;
    public DMNativeAd nativeAd;
    public boolean closeDislikeDialog = false;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig config) {
        try {
            Logger.i("GroMore-信息流->发起bidding竞价请求,config =" + (config == null ? "" : config.toString()) + " ,\nadSlot = " + (adSlot == null ? "" : adSlot.toString()));
            // A missing config or slot id fails the load with code -1 and sends no request.
            if (config == null || TextUtils.isEmpty(config.getADNNetworkSlotId())) {
                callLoadFail(-1, "广告位Id获取失败");
                return;
            }

            codeId = config.getADNNetworkSlotId();
            if (adSlot != null) {
                requestId = adSlot.getMediaExtra();
                // ext 为 true/false 时决定是否关闭 dislike 弹窗
                String ext = adSlot.getExt();
                if (!TextUtils.isEmpty(ext)) {
                    // Only "true" or "false", in any letter case, change the flag; any other ext
                    // value leaves it false.
                    if (ext.equalsIgnoreCase("true") || ext.equalsIgnoreCase("false")) {
                        closeDislikeDialog = Boolean.valueOf(ext);
                    }
                }
            }

            Logger.i("GroMore-信息流->codeId = " + codeId + " , 是否模版渲染 = " + isExpressRender());

            DMAdConfig adConfig = new DMAdConfig()
                    .setRequestId(requestId)
                    .setCodeId(codeId)
                    .setCloseDislikeDialog(closeDislikeDialog);

            // On the template path success is reported before rendering; rendering starts later,
            // when the mediation layer calls the wrapper's render.
            if (isExpressRender()) {
                DMAdSdk.getInstance().loadFeedAdTemplate(context, adConfig, new DMLoadTemplateAdListener() {
                    @Override
                    public void onFailed(int errCode, String message) {
                        callLoadFail(errCode, message);
                    }

                    @Override
                    public void onSuccess(DMTemplateAd dmTemplateAd) {
                        templateAd = dmTemplateAd;
                        List<MediationCustomNativeAd> list = new ArrayList<>();
                        // The wrapper is told whether the bidding type is 1 so that it can attach
                        // the template's bid price itself.
                        list.add(new GMFeedExpressAd(templateAd, isClientBidding()));
                        callLoadSuccess(list);
                    }
                });
            } else {

                DMAdSdk.getInstance().loadFeedNativeAd(context, adConfig, new DMLoadNativeAdListener() {
                    @Override
                    public void onSuccess(DMNativeAd dmNativeAd) {
                        if (dmNativeAd == null) {
                            // A success callback that carries no ad is turned into load failure
                            // -3.
                            callLoadFail(-3, "广告请求内容为空");
                            return;
                        }

                        nativeAd = dmNativeAd;
                        List<MediationCustomNativeAd> list = new ArrayList<>();
                        list.add(new GMFeedNativeAd(nativeAd, isClientBidding()));
                        callLoadSuccess(list);
                    }

                    @Override
                    public void onFailed(int errCode, String message) {
                        callLoadFail(errCode, message);
                    }
                });
            }
        } catch (Throwable throwable) {
            // Any throwable during setup fails the load with code -2.
            Logger.e("GroMore-信息流->广告请求异常 : " + throwable);
            callLoadFail(-2, "广告请求异常");
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, int lossReason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, winPrice, lossReason, extra);

        String tip = "GroMore-信息流->竞价是否成功 : " + isWin
                + " ,是否模版渲染 : " + isExpressRender()
                + " ,获胜价格 : " + winPrice
                + " ,失败原因 : " + (lossReason == 1 ? "价格较低" : (lossReason == 2 ? "广告返回超时" : lossReason));
        Logger.i(tip);

        // 模版渲染
        if (isExpressRender()) {
            if (templateAd != null) {
                // Both paths report the ad's own bid price, not winPrice, and every loss uses
                // BUY_THROUGH_OTHER_CHANNEL.
                long price = templateAd.getBidPrice();
                // 竞价成功
                if (isWin) {
                    templateAd.biddingSuccess(price);
                } else {
                    // 竞价失败
                    templateAd.biddingFailed(price, DMAdBiddingCode.BUY_THROUGH_OTHER_CHANNEL);
                }
            }
        } else {
            // 自渲染
            if (nativeAd != null) {
                long price = nativeAd.getBidPrice();
                // 竞价成功
                if (isWin) {
                    nativeAd.biddingSuccess(price);
                } else {
                    // 竞价失败
                    nativeAd.biddingFailed(price, DMAdBiddingCode.BUY_THROUGH_OTHER_CHANNEL);
                }
            }
        }

    }

    public boolean isClientBidding() {
        // Bidding type 1 counts as client bidding.
        return getBiddingType() == 1;
    }

}
