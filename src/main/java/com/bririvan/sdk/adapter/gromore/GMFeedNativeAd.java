/*
 * Adapts a DMNativeAd to the mediation's self-rendered feed ad. The constructor reads the ad's bid
 * price and its DMFeedMaterial once, and copies the title, text, images, source and app-download
 * details into the mediation's fields. Later, registerView hands the mediation's container and
 * click views to the DM ad and relays its show and click events back through callAdShow and
 * callAdClick. onDestroy releases the DM ad and clears the field, after which registerView does
 * nothing.
 */
package com.bririvan.sdk.adapter.gromore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bririvan.sdk.platform.interfaces.nativead.DMFeedMaterial;
import com.bririvan.sdk.platform.interfaces.nativead.DMNativeAd;
import com.bririvan.sdk.helper.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a DMNativeAd as a self-rendered (non-express) feed ad for the GroMore mediation layer,
 * copying its material into the mediation fields once at construction, and passes the shows and
 * clicks of the views the mediation registers back to it.
 */
public class GMFeedNativeAd extends MediationCustomNativeAd {

    /**
     * Owned by this wrapper and null after onDestroy; the null checks in registerView and
     * onDestroy rely on that.
     */
    public DMNativeAd nativeAd;

    public GMFeedNativeAd(DMNativeAd ad,boolean clientBidding){
        this.nativeAd = ad;
        setExpressAd(false);
        // The bid price is handed over only when the caller says client bidding is in use;
        // otherwise no price is set here.
        if (clientBidding){
            long price = ad.getBidPrice();
            Logger.i("GroMore-信息流->自渲染客户端竞价 : "+price);
            setBiddingPrice(price);
        }else {
            Logger.e("GroMore-信息流->自渲染不是客户端竞价");
        }
        DMFeedMaterial feedMaterial = ad.getNativeResponse();
        // With no material, only the express flag and any bid price are set, and every field below
        // stays unset.
        if (feedMaterial!=null){
            //广告标题
            setTitle(feedMaterial.getTitle());
            //广告描述
            setDescription(feedMaterial.getDesc());
            //广告按钮文本
            setActionText(feedMaterial.getAdWords());
            //广告类型
            if (feedMaterial.getMaterialType() == 2){
                setAdImageMode(3);
                //图片url列表
                setImageList(feedMaterial.getImgUrlList());
            }else {
                setAdImageMode(-1);
            }
            //广告来源标识
            Map<String, Object> mediaExtra = new HashMap<>();
            mediaExtra.put("ad_logo_url",feedMaterial.getAdLogoUrl());
            setMediaExtraInfo(mediaExtra);
            //广告来源
            setSource(!TextUtils.isEmpty(feedMaterial.getAdSource())
                    ? feedMaterial.getAdSource() :feedMaterial.getAppName()
            );
            //广告交互类型:1为打开落地页；2为应用下载；
            int actionType = feedMaterial.getAdActionType();
            // Action type 1 maps to interaction type 3. Type 2 maps to 4 and also builds the app
            // info. Any other value gives -1 and no app info.
            if (actionType ==  1){
                setInteractionType(3);
            }else if (actionType ==  2){
                setInteractionType(4);
                MediationNativeAdAppInfo info = new MediationNativeAdAppInfo();
                //App的名称
                info.setAppName(feedMaterial.getAppName());
                //App的版本号
                info.setVersionName(feedMaterial.getAppVersion());
                //开发者的名称
                info.setAuthorName(feedMaterial.getAppDeveloper());
                //包大小（b）
                info.setPackageSizeBytes(feedMaterial.getAppSize());
                //隐私协议url
                info.setPrivacyAgreement(feedMaterial.getAppPrivacyUrl());
                //权限url
                info.setPermissionsUrl(feedMaterial.getAppPermissionUrl());
                //介绍url
                info.setFunctionDescUrl(feedMaterial.getAppIntroductionUrl());
                Map<String, Object> appInfoExtra = new HashMap<>();
                appInfoExtra.put("download_package_name",feedMaterial.getAppPackageName());
                info.setAppInfoExtra(appInfoExtra);
                setNativeAdAppInfo(info);
            }else {
                setInteractionType(-1);
            }
        }else {
            Logger.i("GroMore自渲染信息流返回的广告数据为空");
        }
    }

    //注册自渲染视图, 展示和点击回调给聚合
    @Override
    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, List<View> directDownloadViews) {
        if (nativeAd != null) {
            // Only the container and the click views are passed on, and the DM ad's own callbacks
            // decide when the mediation hears of a show or a click.
            nativeAd.registerNativeAdInteraction(activity, container, clickViews, new DMNativeAd.NativeAdListener() {
                @Override
                public void onAdShow() {
                    callAdShow();
                }

                @Override
                public void onAdClick() {
                    callAdClick();
                }
            });
        }
    }

    @Override
    public boolean hasDislike() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field means a second onDestroy or a later registerView does nothing.
        if (nativeAd!= null){
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
