/*
 * A plain mutable holder behind DMFeedMaterial. Each getter returns its public field with no check
 * or copy, so a null stays null and the same image list object is handed out. Several getters map
 * to fields with other names: getMaterialType to creativeType, getAdActionType to interactionType,
 * getAdLogoUrl to iconUrl, and getDesc to description. width, height and videoDuration have no
 * getter here and appear only in toString.
 */
package com.bririvan.sdk.channel;

import com.bririvan.sdk.platform.interfaces.nativead.DMFeedMaterial;

import java.util.List;

/**
 * @description: 自渲染信息流的素材数据, 字段由广告数据逐项填充
 */
public class NativeMaterialData implements DMFeedMaterial {
    public int creativeType;//创意类型 2 图片, 4 视频
    public String adSource;
    public String appName;
    public String packageName;
    public String appVersion;
    public String developer;
    public long appSize;
    public String appPrivacy;//隐私协议地址
    public String appPermission;//权限说明地址
    public String introduction;//应用介绍地址
    public String title;
    public String description;
    public String adWords;
    /**
     * Returned as-is by getImgUrlList, so edits by a caller change this object.
     */
    public List<String> imageUrls;
    public String iconUrl;
    public int width;
    public int height;
    public int videoDuration;
    public int interactionType;//交互类型 1 落地页, 2 下载, 3 深度链接, 4 小程序

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return description;
    }

    @Override
    public String getAdWords() {
        return adWords;
    }

    @Override
    public int getMaterialType() {
        // Uses the creativeType codes, for example 4 for a video creative.
        return creativeType;
    }

    @Override
    public List<String> getImgUrlList() {
        return imageUrls;
    }

    @Override
    public String getAdLogoUrl() {
        // The logo URL is whatever iconUrl holds.
        return iconUrl;
    }

    @Override
    public String getAdSource() {
        return adSource;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public int getAdActionType() {
        // Uses the interactionType codes, for example 2 for a download ad.
        return interactionType;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getAppDeveloper() {
        return developer;
    }

    @Override
    public long getAppSize() {
        return appSize;
    }

    @Override
    public String getAppPrivacyUrl() {
        return appPrivacy;
    }

    @Override
    public String getAppPermissionUrl() {
        return appPermission;
    }

    @Override
    public String getAppIntroductionUrl() {
        return introduction;
    }

    @Override
    public String getAppPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        // adSource, appVersion, developer, appSize and the three info URLs are left out of this
        // text.
        return "NativeMaterialData{creativeType=" + creativeType + ", title='" + title + "', description='" + description
                + "', adWords='" + adWords + "', imageUrls=" + imageUrls + ", iconUrl='" + iconUrl + "', width=" + width
                + ", height=" + height + ", videoDuration=" + videoDuration + ", interactionType=" + interactionType
                + ", appName='" + appName + "', packageName='" + packageName + "'}";
    }
}
