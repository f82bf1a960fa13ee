/*
 * Holds the settings for one ad request and exposes them through getters and chainable setters
 * that return the same instance. The string setters store an empty string in place of null or
 * empty input. The reward-time setter replaces a non-positive value with the 15-second default,
 * and several setters log the raw value before storing it. Every field is public, so assigning a
 * field directly skips that normalisation.
 */
package com.bririvan.sdk.common.config;

import android.text.TextUtils;

import com.bririvan.sdk.helper.Logger;

public class DMAdConfig {
    public final int AD_COUNT = 3;

    /**
     * These four strings start as empty, and their setters keep them non-null, so readers can call
     * string methods on them without a null check.
     */
    public String codeId = "";
    public String extra = "";
    public String requestId = "";
    public String userId = "";

    /**
     * The count defaults to one and is read back through getCount.
     */
    public int count = 1;
    /**
     * The reward time is in seconds. Its setter never lets it go to zero or below.
     */
    public int rewardTime = 15;
    /**
     * A template size of 0f stays in place until setTemplateViewSize supplies both dimensions
     * together.
     */
    public float viewHeight = 0f;
    public float viewWidth = 0f;

    public boolean closeDislikeDialog = false;
    public boolean interactionAdClickCloseDialog = false;
    public boolean viewRemoveNotDestroy = false;
    public boolean closeNativeViewClick = false;
    public boolean useNewExposure = false;// 是否启用新的曝光回调

    public String getCodeId() {
        return codeId;
    }

    public int getCount() {
        return count;
    }

    public boolean isCloseDislikeDialog() {
        return closeDislikeDialog;
    }

    public boolean isInteractionAdClickCloseDialog() {
        return interactionAdClickCloseDialog;
    }

    /**
     * This getter pairs with setOnViewRemoveNotDestroy, not with a method named after the field.
     */
    public boolean getOnViewRemoveNotDestroy() {
        return viewRemoveNotDestroy;
    }

    public String getUserId() {
        return userId;
    }

    public int getRewardTime() {
        return rewardTime;
    }

    public String getExtra() {
        return extra;
    }

    public String getRequestId() {
        return requestId;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public boolean isCloseNativeViewClick() {
        return closeNativeViewClick;
    }

    public boolean getUseNewExposure() {
        return useNewExposure;
    }

    /**
     * 配置是否关闭反馈弹窗
     *
     * @param closeDislikeDialog 默认 false
     */
    public DMAdConfig setCloseDislikeDialog(boolean closeDislikeDialog) {
        this.closeDislikeDialog = closeDislikeDialog;
        return this;
    }

    /**
     * 配置插屏广告点击后关闭弹窗
     *
     * @param closeDialog 默认不关闭，配置TRUE 则关闭
     */
    public DMAdConfig setInteractionAdClickCloseDialog(boolean closeDialog) {
        this.interactionAdClickCloseDialog = closeDialog;
        return this;
    }

    /**
     * View 移除后不销毁
     *
     * @param notDestroy 默认 false，配置TRUE 则不销毁
     */
    public DMAdConfig setOnViewRemoveNotDestroy(boolean notDestroy) {
        this.viewRemoveNotDestroy = notDestroy;
        return this;
    }

    /**
     * 额外参数
     */
    public DMAdConfig setExtraData(String extra) {
        // The log line runs before normalisation, so a null argument is logged as "null" but
        // stored as "".
        Logger.i("设置的拓展参数 = " + extra);
        // TextUtils.isEmpty is true for both null and "", and both are stored as "".
        this.extra = TextUtils.isEmpty(extra) ? "" : extra;
        return this;
    }

    /**
     * 设置媒体广告请求ID
     */
    public DMAdConfig setRequestId(String Id) {
        Logger.i("设置的媒体原始请求Id = " + Id);
        this.requestId = TextUtils.isEmpty(Id) ? "" : Id;
        return this;
    }

    /**
     * 设置用户唯一Id
     *
     * @param userId 三方用户唯一ID
     */
    public DMAdConfig setThirdUserId(String userId) {
        Logger.i("设置的三方用户唯一ID = " + userId);
        this.userId = TextUtils.isEmpty(userId) ? "" : userId;
        return this;
    }

    /**
     * 设置组件ID
     *
     * @param codeId 组件ID
     */
    public DMAdConfig setCodeId(String codeId) {
        this.codeId = TextUtils.isEmpty(codeId) ? "" : codeId;
        return this;
    }

    /**
     * 设置奖励视频广告奖励时长，取值范围大于0，默认15秒。
     *
     * @param rewardTime 默认15，单位秒
     */
    public DMAdConfig setRewardTime(int rewardTime) {
        Logger.i("设置的奖励发放时长 = " + rewardTime + "秒");
        // Zero or negative input falls back to 15: setRewardTime(0) and setRewardTime(-5) both
        // store 15, while setRewardTime(30) stores 30.
        this.rewardTime = rewardTime <= 0 ? 15 : rewardTime;
        return this;
    }

    /**
     * 设置模板宽高
     *
     * @param width  宽
     * @param height 高
     */
    public DMAdConfig setTemplateViewSize(float width, float height) {
        Logger.i("设置模板尺寸,viewWidth = " + width + " , viewHeight = " + height);
        // Width and height are stored as given, with no range check, so negative or zero sizes
        // pass through unchanged.
        this.viewWidth = width;
        this.viewHeight = height;
        return this;
    }

    /**
     * 关闭自渲染View点击事件 默认 false 即可以响应点击事件
     *
     * @param closeNativeViewClick true 禁用点击 false 启用点击
     */
    public DMAdConfig setCloseNativeViewClick(boolean closeNativeViewClick) {
        this.closeNativeViewClick = closeNativeViewClick;
        return this;
    }

    /**
     * 设置是否启用新的曝光回调机制
     *
     * @param use true 启用 false 默认使用原曝光机制
     */
    public DMAdConfig setUseNewExposure(boolean use) {
        this.useNewExposure = use;
        return this;
    }

}
