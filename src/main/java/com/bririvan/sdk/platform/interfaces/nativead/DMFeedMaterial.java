/*
 * Read-only view of a self-rendered feed ad's text, images and app details, from which the
 * developer builds their own layout.
 */
package com.bririvan.sdk.platform.interfaces.nativead;

import java.util.List;

/**
 * 自渲染信息流广告素材.
 */
public interface DMFeedMaterial {

    String getTitle();

    String getDesc();

    String getAdWords();

    /**
     * 2 图片, 4 视频.
     */
    int getMaterialType();

    /**
     * Image URLs; getMaterialType tells whether the ad is image or video.
     */
    List<String> getImgUrlList();

    String getAdLogoUrl();

    String getAdSource();

    String getAppName();

    /**
     * 1 落地页, 2 下载, 3 deeplink, 4 小程序.
     */
    int getAdActionType();

    String getAppVersion();

    String getAppDeveloper();

    long getAppSize();

    String getAppPrivacyUrl();

    String getAppPermissionUrl();

    String getAppIntroductionUrl();

    String getAppPackageName();
}
