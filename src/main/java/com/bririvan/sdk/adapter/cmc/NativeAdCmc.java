/*
 * Wraps one DM SDK ad as a CustomNativeAd so the host SDK can show it: either a template ad that
 * renders its own view, or a self-rendered native ad with feed material. The native constructor
 * copies image URLs and a source type into the superclass up front. The overridden getters read
 * the other fields from the feed material when called, falling back to the superclass when there
 * is none. prepare registers the caller's view for impressions and clicks, which come back as
 * notify calls, and destroy releases whichever wrapped ad is held.
 */
package com.bririvan.sdk.adapter.cmc;

import android.view.View;

import com.chrematistes.crestgain.core.api.CMCAdAppInfo;
import com.chrematistes.crestgain.nativead.api.CMCNativePrepareInfo;
import com.chrematistes.crestgain.nativead.unitgroup.api.CustomNativeAd;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.nativead.DMFeedMaterial;
import com.bririvan.sdk.platform.interfaces.nativead.DMNativeAd;

import java.util.List;

public class NativeAdCmc extends CustomNativeAd implements NativeAdCmcListener {

    /**
     * Set only by the native constructor; prepare and destroy act on it only when it is non-null.
     */
    public DMNativeAd nativeAd;

    /**
     * Set only by the template constructor; when non-null, getAdMediaView returns its rendered
     * view.
     */
    public DMTemplateAd templateAd;

    /**
     * Taken from nativeAd in the native constructor and left null for template ads, so for a
     * template ad every material getter below returns the superclass value.
     */
    public DMFeedMaterial feedMaterial;

    /**
     * Reported unchanged by isNativeExpress; it is taken from the constructor argument, not from
     * which constructor was used.
     */
    public boolean isTemplateAd = true;

    public NativeAdCmc(DMTemplateAd templateAd, boolean isTemplateAd) {
        this.templateAd = templateAd;
        this.isTemplateAd = isTemplateAd;
    }

    public NativeAdCmc(DMNativeAd nativeAd, boolean isTemplateAd) {
        this.nativeAd = nativeAd;
        this.isTemplateAd = isTemplateAd;
        this.feedMaterial = nativeAd.getNativeResponse();
        // A null material leaves the image list and source type at their superclass values, and
        // the getters then fall back as well.
        if (feedMaterial != null) {
            // 广告图片路径
            super.setImageUrlList(feedMaterial.getImgUrlList());
            // 素材类型
            int materialType = feedMaterial.getMaterialType();
            // 其他素材类型不设置广告来源类型
            String adSourceType;
            // Material type 2 maps to source type "2" and type 4 maps to "1"; for any other type
            // the return skips the assignment, so mAdSourceType keeps the superclass value.
            if (materialType == 2) {
                adSourceType = "2";
            } else if (materialType == 4) {
                adSourceType = "1";
            } else {
                return;
            }
            super.mAdSourceType = adSourceType;
        }
    }

    @Override
    public String getMainImageUrl() {
        if (feedMaterial != null) {
            // 图片列表，取第一张
            List<String> imgUrlList = feedMaterial.getImgUrlList();
            // A null or empty image list falls through to the superclass value instead of failing
            // on get(0).
            if (imgUrlList != null && !imgUrlList.isEmpty()) {
                return imgUrlList.get(0);
            }
        }
        return super.getMainImageUrl();
    }

    @Override
    public String getIconImageUrl() {
        // Here and in the text getters below, a material value is returned as given even when it
        // is null; the superclass value is used only when there is no material at all.
        if (feedMaterial != null) {
            // 广告Logo
            return feedMaterial.getAdLogoUrl();
        }
        return super.getIconImageUrl();
    }

    @Override
    public String getTitle() {
        if (feedMaterial != null) {
            // 广告标题
            return feedMaterial.getTitle();
        }
        return super.getTitle();
    }

    @Override
    public String getDescriptionText() {
        if (feedMaterial != null) {
            // 广告描述
            return feedMaterial.getDesc();
        }
        return super.getDescriptionText();
    }

    @Override
    public View getAdMediaView(Object... object) {
        // Only template ads supply a view here; a native ad gets the superclass media view, so the
        // host does its own layout.
        if (templateAd != null) {
            // 模版渲染，获取渲染完成的视图
            return templateAd.getTemplateView();
        }
        return super.getAdMediaView(object);
    }

    @Override
    public int getNativeAdInteractionType() {
        if (feedMaterial != null) {// 广告交互类型
            int adActionType = feedMaterial.getAdActionType();
            // Action type 1 maps to 2, 2 maps to 1, and 3 or 4 both map to 3; any other value, or
            // no material, uses the superclass value.
            if (adActionType == 1) {
                return 2;
            } else if (adActionType == 2) {
                return 1;
            } else if (adActionType == 3 || adActionType == 4) {
                return 3;
            }
        }
        return super.getNativeAdInteractionType();
    }

    @Override
    public String getCallToActionText() {
        if (feedMaterial != null) {
            // 激励文案
            return feedMaterial.getAdWords();
        }
        return super.getCallToActionText();
    }

    @Override
    public String getAdFrom() {
        if (feedMaterial != null) {
            // 广告来源
            return feedMaterial.getAdSource();
        }
        return super.getAdFrom();
    }

    @Override
    public CMCAdAppInfo getAdAppInfo() {
        if (feedMaterial != null) {
            // Each getter reads feedMaterial when it is called, not when this object is built; the
            // download count is always null.
            return new CMCAdAppInfo() {
                @Override
                public long getAppSize() {
                    return feedMaterial.getAppSize();
                }

                @Override
                public String getDownloadCount() {
                    return null;
                }

                @Override
                public String getPublisher() {
                    // 开发者信息
                    return feedMaterial.getAppDeveloper();
                }

                @Override
                public String getAppVersion() {
                    // 版本信息
                    return feedMaterial.getAppVersion();
                }

                @Override
                public String getAppPackageName() {
                    // 包名
                    return feedMaterial.getAppPackageName();
                }

                @Override
                public String getAppPrivacyUrl() {
                    // 隐私协议页
                    return feedMaterial.getAppPrivacyUrl();
                }

                @Override
                public String getAppPermissonUrl() {
                    // 权限信息页地址
                    return feedMaterial.getAppPermissionUrl();
                }

                @Override
                public String getAppName() {
                    //app应用名称
                    return feedMaterial.getAppName();
                }

            };
        }
        return super.getAdAppInfo();
    }

    @Override
    public void prepare(View view, CMCNativePrepareInfo nativePrepareInfo) {
        // The superclass prepare runs first; registration is skipped for template ads and for a
        // null view.
        super.prepare(view, nativePrepareInfo);
        // 广告容器渲染时注册广告交互
        if (nativeAd != null && view != null) {
            // A null prepare info passes a null click-view list; the listener turns the native
            // ad's show and click events into impression and click notifications.
            nativeAd.registerNativeAdInteraction(view.getContext(), view, nativePrepareInfo == null ? null : nativePrepareInfo.getClickViewList(), new DMNativeAd.NativeAdListener() {
                @Override
                public void onAdShow() {
                    Logger.i("CMC自渲染信息流曝光");
                    notifyAdImpression();
                }

                @Override
                public void onAdClick() {
                    Logger.i("CMC自渲染信息被点击");
                    notifyAdClicked();
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Each ad is nulled after it is destroyed, so a second destroy call does not destroy it
        // again.
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public boolean isNativeExpress() {
        Logger.i("CMC信息流广告是否模版渲染,isTemplateAd = " + isTemplateAd);
        return isTemplateAd;
    }

    /**
     * The NativeAdCmcListener callbacks are forwarded as the matching impression, click and
     * dislike notifications.
     */
    @Override
    public void onAdShow() {
        notifyAdImpression();
    }

    @Override
    public void onAdClick() {
        notifyAdClicked();
    }

    @Override
    public void onAdDislikeClick() {
        notifyAdDislikeClick();
    }

}
