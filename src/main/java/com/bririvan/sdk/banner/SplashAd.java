/*
 * Holds the state of one splash ad and the static steps that build, size, wire and tear down its
 * view. A bid response fills in responseId and sourceType, and startRender then moves rendering
 * onto the main handler by posting a SplashRenderTask. initViews inflates the layout and prepares
 * the skip countdown, loadImage sizes the image and click area and decides from server config
 * whether shake stays on, and bindClickListeners hooks up the attach, skip and touch listeners.
 * Taps and shakes meet in handleTouchResult, which uses the static clickStatus map keyed by
 * responseId so onAdClick fires at most once per response.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.model.AdRenderInfo;
import com.bririvan.sdk.model.AdReportInfo;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.shake.ShakeController;
import com.bririvan.sdk.reporting.ExecutorHolder;
import com.bririvan.sdk.util.CountdownHandler;
import com.bririvan.sdk.helper.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Splash-ad state holder. Views, timers and the shake controller are created in stages by
 * initViews, loadImage and bindClickListeners; the views and the shake controller are released
 * through the TemplateAd's destroy.
 */
public class SplashAd extends AdTracker {

    public Context context;
    public DMAdConfig adConfig;
    public ChannelAdLoadListener loadListener;
    public DMTemplateAd.SplashAdListener splashListener;
    public AdRenderInfo touchInfo;
    public ChannelAdTracker tracker;

    public ImageView splashImage;
    public TextView skipView, clickText, shakeText;
    public LinearLayout shakeParent, clickParent;
    public ImageView shakeImage;

    public ShakeController shakeController;
    public AdReportInfo shakeConfig;
    public boolean shakeDisabled = false;
    public View.OnAttachStateChangeListener attachListener;

    /**
     * Set from the bid response and passed to getShakeConfig and isClickCallbackEnabled, so both
     * lookups use the source that delivered the ad.
     */
    public int sourceType = 0;
    public String codeId = "";
    /**
     * Key into the static showStatus and clickStatus maps; empty until a bid response arrives and
     * reset to empty by the TemplateAd's destroy.
     */
    public String responseId = "";
    public long bidTimestamp = 0;

    /**
     * Static, so shared by every SplashAd in the process; an entry is put as false per response
     * and removed on destroy.
     */
    public static Map<String, Boolean> showStatus = new ConcurrentHashMap<>();
    /**
     * Maps responseId to whether the first tap or shake has been handled; a missing key makes
     * handleTouchResult skip the click callbacks.
     */
    public static Map<String, Boolean> clickStatus = new ConcurrentHashMap<>();

    /**
     * At most one of countdownHandler and fallbackTimer is created by initViews; fallbackTimer is
     * only built when constructing the handler throws.
     */
    public CountdownHandler countdownHandler;
    public CountDownTimer fallbackTimer;
    public View splashView;

    /**
     * adConfig must be non-null because getCodeId is called on it right away; the tracker is
     * prefilled with the DSP id, code id and template 60002, the same template id later passed to
     * the shake and click-callback lookups.
     */
    public SplashAd(Context context, DMAdConfig adConfig) {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
        this.codeId = adConfig.getCodeId();
        tracker = new ChannelAdTracker();
        tracker.setDspId(UnionConfig.UnionDspId.UNION_DOMOB.getNumber());
        tracker.setDmCodeId(adConfig.getCodeId());
        tracker.setTemplateId(60002);
    }

    /**
     * 释放陀螺仪控制器
     */
    public final void releaseShakeController() {
        // Nulling the field after stop makes repeat calls, such as from onFinish and destroy, do
        // nothing.
        if (shakeController != null) {
            shakeController.stop();
            shakeController = null;
        }
    }

    /**
     * 停止所有计时器
     */
    public final void stopTimers() {
        // 停止主计时器
        if (countdownHandler != null) {
            // Pending callbacks are only cleared while the handler is running; passing null
            // removes every queued message on that handler, not just countdown ticks.
            if (countdownHandler.running) {
                countdownHandler.removeCallbacksAndMessages(null);
                countdownHandler.running = false;
                Logger.info("定时器已停止");
            }
            // Dropped whether or not it was running, so a later stopTimers call skips this block.
            countdownHandler = null;
        }
        // 停止备用计时器
        if (fallbackTimer != null) {
            fallbackTimer.cancel();
            fallbackTimer = null;
        }
    }

    /**
     * 创建备用计时器
     */
    public final void createFallbackTimer() {
        try {
            Logger.warn("多盟->开屏->使用备用线路启动倒计时");
            // Runs 5000 ms with a tick every 1000 ms; this method only builds the timer.
            fallbackTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long l) {
                    // The label update is posted to the main handler; with no handler the tick is
                    // only logged and the label keeps its old text.
                    Handler handler = ExecutorHolder.MainHandlerHolder.handler;
                    if (handler != null) {
                        // Rounds the remaining time up to whole seconds: l = 4998 gives 4 + 1 = 5,
                        // l = 999 gives 0 + 1 = 1, so the label counts 5 down to 1 rather than
                        // reaching 0.
                        final long seconds = (l / 1000) + 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (skipView != null) {
                                    skipView.setText("跳过 " + seconds);
                                }
                            }
                        });
                    } else {
                        Logger.warn("Handler为空,备用定时器无法刷新UI");
                    }
                }

                @Override
                public void onFinish() {
                    // Closes with reason 2, unlike the 1 that showSplashAd passes on display
                    // failures, then releases the shake controller; stopTimers cancels and nulls
                    // this same timer.
                    if (splashListener != null) {
                        splashListener.onAdClose(2);
                    }
                    releaseShakeController();
                    stopTimers();
                }
            };
        } catch (Throwable t) {
            // A failure here is only logged and leaves fallbackTimer null, so no countdown exists.
            Logger.warn("多盟->开屏->备用计时器创建异常 :" + t);
        }
    }

    /**
     * 初始化视图组件
     */
    public static void initViews(SplashAd splashAd) {
        try {
            // Inflated without a parent; the view is attached to the host container later by
            // showSplashAd. Any exception in this method, including a missing view id, is reported
            // through notifyRenderFail.
            splashAd.splashView = LayoutInflater.from(splashAd.context).inflate(Logger.getLayoutId(splashAd.context, "dm_ads_splash"), null);
            // 初始化核心视图
            splashAd.splashImage = splashAd.splashView.findViewById(Logger.getViewId("dm_ads_splash_image"));
            splashAd.skipView = splashAd.splashView.findViewById(Logger.getViewId("dm_ads_splash_skip"));
            splashAd.shakeParent = splashAd.splashView.findViewById(Logger.getViewId("dm_ads_splash_shake_parent"));
            splashAd.shakeImage = splashAd.splashView.findViewById(Logger.getViewId("dm_ads_splash_shake_image"));
            splashAd.shakeText = splashAd.splashView.findViewById(Logger.getViewId("dm_ads_splash_shake_text"));
            splashAd.clickParent = splashAd.splashView.findViewById(Logger.getViewId("dm_ads_splash_click_parent"));
            splashAd.clickText = splashAd.splashView.findViewById(Logger.getViewId("dm_ads_splash_click"));
            // 初始化跳过按钮位置
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) splashAd.skipView.getLayoutParams();
            int statusBarHeight = Logger.getStatusBarHeight(splashAd.context);
            int dp15 = OpenUtils.dp2px(splashAd.context, 15);
            // 根据屏幕方向设置边距
            if (OpenUtils.isVertical(splashAd.context)) {
                params.topMargin = statusBarHeight / 2;
                params.rightMargin = dp15;
            } else {
                params.topMargin = dp15;
                params.rightMargin = statusBarHeight / 2;
            }
            splashAd.skipView.setLayoutParams(params);
            // 计时器初始化
            try {
                // A 5000 ms countdown; if construction throws, the inner catch falls back to
                // createFallbackTimer instead of failing the render.
                splashAd.countdownHandler = new SkipCountdownTimer(splashAd, 5000);
            } catch (Throwable t) {
                // 使用备用计时器
                splashAd.createFallbackTimer();
            }
        } catch (Throwable t) {
            splashAd.notifyRenderFail("页面实例化异常: " + t);
        }
    }

    /**
     * 设置图片布局并应用摇一摇配置
     */
    public static void loadImage(final SplashAd splashAd, final DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad) {
        try {
            // 初始化陀螺仪控制器
            splashAd.shakeController = new ShakeController(splashAd.context, 80, "多盟->开屏->", new SplashActionCallback(splashAd, ad));
            Logger.loadShakeIcon(splashAd.context, splashAd.shakeImage);
            // 获取布局参数
            ViewGroup.LayoutParams params = splashAd.splashImage.getLayoutParams();
            FrameLayout.LayoutParams clickParams = (FrameLayout.LayoutParams) splashAd.clickParent.getLayoutParams();
            int viewHeightPx = OpenUtils.dp2px(splashAd.context, splashAd.adConfig.getViewHeight());
            int screenWidth = OpenUtils.getScreenWidth(splashAd.context);
            int screenHeight = OpenUtils.getScreenHeight(splashAd.context);
            // The threshold is three quarters of the screen height minus 10 px. With screenHeight
            // 2000 it is 1490: a 600 dp view at density 2 (1200 px) is below it, so the image
            // fills the full screen height, while 800 dp (1600 px) keeps 1600 px and lifts the
            // click area by a 30 dp bottom margin.
            if (viewHeightPx < (int) (((float) screenHeight / 4) * 3) - 10) {
                params.height = screenHeight;
            } else {
                params.height = viewHeightPx;
                clickParams.bottomMargin = OpenUtils.dp2px(splashAd.context, 30);
            }
            params.width = screenWidth;
            // The click area spans the screen width minus 110 dp.
            clickParams.width = screenWidth - OpenUtils.dp2px(splashAd.context, 110);
            splashAd.clickParent.setLayoutParams(clickParams);
            splashAd.splashImage.setLayoutParams(params);
            // 获取摇摇配置信息
            splashAd.shakeConfig = AdReporter.getShakeConfig(splashAd.context, splashAd.clickParent, 60002, splashAd.sourceType, splashAd.codeId, "多盟->开屏->");
            // A level of zero or less turns shake off: the controller is released, the shake area
            // is hidden and the plain click area is shown instead.
            if (splashAd.shakeConfig.shakeLevel > 0) {
                if (splashAd.shakeConfig.shakeLevel != 80) {
                    splashAd.shakeController.setShakeLevel(splashAd.shakeConfig.shakeLevel, "多盟->开屏->服务器配置");
                }
            } else {
                Logger.warn("多盟->开屏->关闭陀螺仪功能");
                splashAd.shakeDisabled = true;
                splashAd.releaseShakeController();
                Logger.hide(splashAd.shakeParent);
                Logger.show(splashAd.clickParent);
            }
        } catch (Throwable t) {
            splashAd.notifyRenderFail("图片加载异常: " + t);
        }
    }

    /**
     * 处理触摸事件
     */
    public static void handleTouchResult(SplashAd splashAd, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, boolean isShake) {
        try {
            Logger.warn("多盟->开屏->" + "触发摇一摇或点击,判断是否需要回调,responseId = " + splashAd.responseId + " -> " +
                    (clickStatus != null ? clickStatus.toString() : "集合为空"));
            // Only responseIds put by onBidResponse and not yet removed by destroy are handled, so
            // touches before a response or after destroy skip the callbacks but still reach
            // reportAdEvent below.
            if (clickStatus != null && clickStatus.containsKey(splashAd.responseId)) {
                // The first touch flips the entry to true, so later taps or shakes on the same
                // response fire neither onAdClick nor trackClick again.
                boolean clicked = clickStatus.get(splashAd.responseId);
                if (!clicked) {
                    // 标记为已点击
                    clickStatus.put(splashAd.responseId, true);
                    if (isShake) {
                        // For shakes, the server switch decides whether the app gets onAdClick.
                        // reportClick runs either way, with flag 1 or 0. Taps always notify the
                        // listener.
                        if (AdReporter.isClickCallbackEnabled(splashAd.codeId, splashAd.sourceType, 60002, "多盟->开屏->")) {
                            if (splashAd.splashListener != null) {
                                splashAd.splashListener.onAdClick();
                            }
                            AdReporter.reportClick(splashAd.context, ad, splashAd.touchInfo, "多盟->开屏->", 1);
                        } else {
                            AdReporter.reportClick(splashAd.context, ad, splashAd.touchInfo, "多盟->开屏->", 0);
                        }
                    } else {
                        // Taps notify the listener without consulting the server switch.
                        if (splashAd.splashListener != null) {
                            splashAd.splashListener.onAdClick();
                        }
                    }
                    // 上报点击事件
                    trackClick(splashAd.context, splashAd.tracker, "开屏->");
                }
            }
            // 获取减少比例事件开关
            boolean reduceRatioEnabled = splashAd.shakeConfig != null && splashAd.shakeConfig.filterClick;
            // 处理减少比例点击事件
            AdReporter.reportAdEvent(splashAd.context, ad, reduceRatioEnabled, new SplashFocusListener(splashAd), null);
        } catch (Throwable t) {
            // Any exception in this handler, including one thrown by a listener callback, is only
            // logged.
            Logger.warn("多盟->开屏->点击减少比例事件处理异常 : " + t);
        }
    }

    /**
     * Rendering touches views, so it runs on the main handler; without a handler, the failure is
     * reported straight away instead.
     */
    public static void startRender(final SplashAd splashAd, final TemplateAd templateAd, final DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad) {
        // 通过handler切换到主线程执行
        Handler handler = ExecutorHolder.MainHandlerHolder.handler;
        if (handler != null) {
            handler.post(new SplashRenderTask(splashAd, ad, templateAd));
        } else {
            splashAd.notifyRenderFail("Handler获取失败,无法渲染广告");
        }
    }

    public static void failRender(SplashAd splashAd, String errorMsg) {
        splashAd.notifyRenderFail(errorMsg);
    }

    /**
     * Prefixes the splash tag to the message; with no load listener the failure is dropped.
     */
    public static void failLoad(SplashAd splashAd, String errorMsg) {
        if (splashAd.loadListener != null) {
            splashAd.loadListener.onLoadFail(splashAd.tracker, "多盟->开屏->" + errorMsg);
        }
    }

    /**
     * 获取统一日志标签
     */
    @Override
    public String getAdTag() {
        return "多盟->开屏->";
    }

    /**
     * Needs initViews to have set splashView, skipView and both touch areas; otherwise the
     * NullPointerException is only logged and is not reported as a render failure. The attach
     * listener is kept in a field so destroy can remove it, and each touch area gets its own
     * SplashTouchListener over the same ad.
     */
    public static void bindClickListeners(SplashAd adInstance, final DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad) {
        try {
            adInstance.attachListener = new SplashAttachListener(adInstance, ad);
            adInstance.splashView.addOnAttachStateChangeListener(adInstance.attachListener);
            // 绑定通用触摸事件
            AdReporter.bindTouchTracker(adInstance.context, adInstance.splashView, adInstance.touchInfo);
            // 跳过按钮事件
            adInstance.skipView.setOnClickListener(new SplashCloseListener(adInstance));
            // 摇一摇区域点击事件
            adInstance.shakeParent.setOnTouchListener(new SplashTouchListener(adInstance, ad));
            // 点击区域触摸事件
            adInstance.clickParent.setOnTouchListener(new SplashTouchListener(adInstance, ad));
        } catch (Throwable t) {
            Logger.warn("多盟->开屏->点击事件出现异常 : " + t);
        }
    }

    /**
     * 通知渲染失败（主线程回调）
     */
    public final void notifyRenderFail(final String errorMsg) {
        // The error is recorded on the calling thread first; the listener call is posted to the
        // main handler, or made synchronously on the current thread when no handler exists.
        AdReporter.error("多盟->开屏->" + errorMsg);
        Handler handler = ExecutorHolder.MainHandlerHolder.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onRenderFail(ErrorResult.failed(), errorMsg);
                    } else {
                        AdReporter.error("多盟->开屏->事件监听回调为空,无法通知渲染失败");
                    }
                }
            });
        } else {
            Logger.warn("Handler为空,渲染失败回调无法切换主线程");
            if (loadListener != null) {
                loadListener.onRenderFail(ErrorResult.failed(), errorMsg);
            } else {
                AdReporter.error("多盟->开屏->事件监听回调为空,无法通知渲染失败");
            }
        }
    }
}
