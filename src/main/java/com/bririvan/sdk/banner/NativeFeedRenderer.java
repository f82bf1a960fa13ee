/*
 * Holds the state of a self-rendered native feed ad and wires it to the host's view. bindViews
 * must run after feedView is set. It builds the report info, adds a shake icon and a
 * ShakeController when the shake level is positive, picks one of two exposure detectors, and
 * installs touch listeners. handleExposure marks the response as exposed in a static map shared by
 * all instances, starts the shake, notifies the listener and reports the show. After a click,
 * clickCallback pauses the shake until the window regains focus.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bririvan.sdk.callback.ExposureWatcher;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.model.AdRenderInfo;
import com.bririvan.sdk.model.AdReportInfo;
import com.bririvan.sdk.platform.interfaces.nativead.DMNativeAd;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.shake.ShakeController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 信息流 自渲染 点击事件
 */
public class NativeFeedRenderer extends AdTracker {
    // 保存信息流自渲染view
    public View feedView;
    // 广告监听对象
    public DMNativeAd.NativeAdListener adListener;
    // 广告数据
    public DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData;
    // 记录广告是否发生曝光
    public static Map<String, Boolean> exposedMap = new ConcurrentHashMap<>();
    /**
     * Static like exposedMap, so every renderer shares it and tells ads apart only by responseId.
     */
    public static Map<String, Boolean> clickedMap = new ConcurrentHashMap<>();
    // 上下文对象
    public Context context;
    // 摇一摇图标view
    public View shakeView;
    // 摇一摇图标Image
    public ImageView shakeImage;
    /**
     * Replaced with a new instance on each bindViews call, even when binding then stops early.
     */
    public AdRenderInfo renderInfo;
    // 摇一摇控制类
    public ShakeController shakeController;
    // 广告上报信息
    public AdReportInfo reportInfo;
    // 关闭摇一摇
    public boolean shakeDisabled = false;
    // 新的view可见检测
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    // DMConfig
    public DMAdConfig config;
    // 广告上报信息
    public String codeId = "";
    /**
     * Passed into the report info as the ad source type.
     */
    public int sourceType = 0;

    /**
     * Key for this renderer's entries in the static exposure and click maps.
     */
    public String responseId = "";
    /**
     * Passed to the show report when exposure is recorded.
     */
    public long bidTimestamp = 0L;

    // 广告点击后监听页面焦点,回到页面时恢复摇一摇
    public ExposureWatcher clickCallback = new ExposureWatcher() {
        // When the clicked ad opens another screen the window loses focus; the shake is paused now
        // and, once focus returns, the one-shot listener removes itself and resumes the shake.
        @Override
        public void startFocusMonitor() {
            try {
                // With no feed view, no focus listener is added and the shake is not paused.
                if (feedView != null) {
                    feedView.getViewTreeObserver()
                            .addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                        @Override
                        public void onWindowFocusChanged(boolean hasFocus) {
                            Logger.info("多盟->自渲染信息流->======页面焦点发生变化====== " + hasFocus);
                            if (hasFocus) {
                                View view = feedView;
                                if (view != null) {
                                    // Removing the listener on the first regained focus keeps
                                    // later focus changes from starting the shake again.
                                    view.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                                }
                                // The shake resumes only if it was not turned off when the views
                                // were bound.
                                if (!shakeDisabled) {
                                    ShakeController controller = shakeController;
                                    if (controller != null) {
                                        controller.start();
                                    }
                                }
                            }
                        }
                    });
                    // The pause follows the listener registration, so the shake stays stopped
                    // until focus comes back.
                    ShakeController controller = shakeController;
                    if (controller != null) {
                        controller.pause();
                    }
                }
            } catch (Throwable e) {
                Logger.error("多盟->自渲染信息流->广告点击后,监测焦点出现异常 : " + e);
            }
        }
    };

    /**
     * config must not be null, since its code id is read here and stored in codeId.
     */
    public NativeFeedRenderer(Context context, DMAdConfig config) {
        super(context);
        this.context = context;
        this.config = config;
        this.codeId = config.getCodeId();
    }

    @Override
    public String getAdTag() {
        return "多盟->自渲染信息流->";
    }

    /**
     * 记录广告发生了曝光
     * @param renderer 自渲染信息流对象
     * @param context 上下文对象
     */
    public static void handleExposure(NativeFeedRenderer renderer, Context context) {
        // Marks this response as exposed, then starts shaking, so a shake while it is shown
        // triggers the click.
        Map<String, Boolean> exposed = exposedMap;
        if (exposed != null) {
            // renderer must not be null, because its response id is read without a check.
            exposed.put(renderer.responseId, true);
        }
        if (!renderer.shakeDisabled && renderer.shakeController != null) {
            renderer.shakeController.start();
        }
        DMNativeAd.NativeAdListener adListener = renderer.adListener;
        if (adListener != null) {
            adListener.onAdShow();
        }
        // The show report carries the bid time and ad data recorded when the bid response arrived.
        AdReporter.reportShow(context, renderer.bidTimestamp, renderer.adData, "多盟->自渲染信息流->");
    }


    /**
     * 点击事件相关的view获取
     * @param renderer 自渲染信息流对象
     * @param context 上下文对象
     * @param adViews 需要设置点击事件的view列表
     */
    public static void bindViews(NativeFeedRenderer renderer, Context context, List adViews) {
        try {
            renderer.renderInfo = new AdRenderInfo();
            // Without a feed view or context, binding stops here: no shake, exposure detector or
            // touch listeners are installed.
            if (renderer.feedView == null || context == null) {
                Logger.error("多盟->自渲染信息流->信息流自渲染View获取为空");
                return;
            }
            // 初始化广告上报信息
            renderer.reportInfo = AdReporter.getReportInfo(20005, renderer.sourceType, renderer.codeId, "多盟->自渲染信息流->");
            // 初始化摇一摇控件
            int sensibility = renderer.reportInfo.shakeLevel;
            // A sensitivity of zero or less turns the shake feature off entirely; shakeDisabled
            // then makes every later start call skip.
            if (sensibility > 0) {
                // The icon can only be added to a ViewGroup; for a plain View only an error is
                // logged, and the ShakeController is still created below.
                if (renderer.feedView instanceof ViewGroup) {
                    ViewGroup rootGroup = (ViewGroup) renderer.feedView;
                    if (rootGroup != null) {
                        renderer.shakeView = LayoutInflater.from(context).inflate(Logger.getLayoutId(context, "dm_ads_native_feed_shake"), null);
                        if (renderer.shakeView != null) {
                            renderer.shakeImage = renderer.shakeView.findViewById(Logger.getViewId("dm_ads_native_feed_shake_image"));
                            rootGroup.addView(renderer.shakeView);
                            Logger.loadShakeIcon(context, renderer.shakeImage);
                        } else {
                            Logger.error("多盟->自渲染信息流->摇一摇图片父布局View为空,无法添加摇一摇图标");
                        }
                    }
                } else {
                    Logger.error("多盟->自渲染信息流->用户传入的view不是ViewGroup,无法添加摇一摇图标");
                }
                // The controller is created even when the icon could not be added, so shaking can
                // still trigger the click through NativeShakeListener.
                renderer.shakeController = new ShakeController(context, sensibility, "多盟->自渲染信息流->", new NativeShakeListener(renderer, context));
            } else {
                Logger.error("多盟->自渲染信息流->关闭陀螺仪功能");
                renderer.shakeDisabled = true;
            }
            // The attach-state detector is used only when a config exists and turns new exposure
            // off; a null config falls through to the global layout detector.
            if (renderer.config != null && !renderer.config.getUseNewExposure()) {
                renderer.feedView.addOnAttachStateChangeListener(new AttachStateListener(renderer, context));
            } else {
                // The layout listener is kept in a field as well as registered on the view tree.
                renderer.layoutListener = new GlobalLayoutListener(renderer, context);
                renderer.feedView.getViewTreeObserver().addOnGlobalLayoutListener(renderer.layoutListener);
            }
            // Only when the config closes whole-view clicks and a non-empty list is given do the
            // listed views get touch listeners; otherwise the whole feed view does.
            if (renderer.config != null && renderer.config.isCloseNativeViewClick() && adViews != null && !adViews.isEmpty()) {
                Logger.info("多盟->自渲染信息流->开始给指定view设置点击事件,不再设置整个信息流View点击");
                for (int i = 0; i < adViews.size(); i++) {
                    // The raw list is cast element by element; a non-View element throws, and the
                    // catch below logs it after earlier views were already bound.
                    View adView = (View) adViews.get(i);
                    if (adView != null) {
                        // Each view gets its own TouchListener, and null entries are skipped.
                        adView.setOnTouchListener(new TouchListener(renderer, context));
                    }
                }
            } else {
                View feedView = renderer.feedView;
                if (feedView != null) {
                    feedView.setOnTouchListener(new TouchListener(renderer, context));
                }
            }
        } catch (Throwable e) {
            // Any failure is only logged, and whatever was installed before it stays in place.
            Logger.error("多盟->自渲染信息流->点击事件出现异常 : " + e);
        }
    }
}
