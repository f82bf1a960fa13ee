// Stand-in for the GroMore mediation SDK's custom feed ad (not served by a registry): what the adapter
// sets is kept in public fields, its call* reports are recorded in calls (render failure in
// failCode/failMsg). The host calls render, getExpressView, hasDislike, isReadyCondition, onDestroy, and
// registerView with the views the app laid out for a self-rendered ad.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediationCustomNativeAd {
    public final List<String> calls = new ArrayList<>();
    public int failCode;
    public String failMsg;
    public boolean expressAd;
    public double biddingPrice;
    public String title;
    public String description;
    public String actionText;
    public int adImageMode;
    public List<String> imageList;
    public Map<String, Object> mediaExtraInfo;
    public String source;
    public int interactionType;
    public MediationNativeAdAppInfo nativeAdAppInfo;

    public void render() {
    }

    public View getExpressView() {
        return null;
    }

    public boolean hasDislike() {
        return false;
    }

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    public void onDestroy() {
    }

    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, List<View> directDownloadViews) {
    }

    public void setExpressAd(boolean expressAd) {
        this.expressAd = expressAd;
    }

    public void setBiddingPrice(double biddingPrice) {
        this.biddingPrice = biddingPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setAdImageMode(int adImageMode) {
        this.adImageMode = adImageMode;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public void setMediaExtraInfo(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setNativeAdAppInfo(MediationNativeAdAppInfo nativeAdAppInfo) {
        this.nativeAdAppInfo = nativeAdAppInfo;
    }

    /**
     * Width and height are dropped and only the name is recorded, while the SDK hands the rendered
     * size on to the host.
     */
    public void callRenderSuccess(float width, float height) {
        calls.add("callRenderSuccess");
    }

    public void callRenderFail(View view, int code, String msg) {
        failCode = code;
        failMsg = msg;
        calls.add("callRenderFail");
    }

    public void callAdShow() {
        calls.add("callAdShow");
    }

    public void callAdClick() {
        calls.add("callAdClick");
    }

    public void callDislikeShow() {
        calls.add("callDislikeShow");
    }

    /**
     * Reason and msg are not kept here, unlike callRenderFail's code and message, while the SDK
     * passes them on to the host.
     */
    public void callDislikeSelected(int reason, String msg) {
        calls.add("callDislikeSelected");
    }

    public void callDislikeCancel() {
        calls.add("callDislikeCancel");
    }
}
