/*
 * Holds the state and views of one interstitial ad and decides when its show and click events are
 * reported. After a bid response sets adData and responseId, initViews inflates the layout and
 * bindListeners wires shake, tap and close handling onto those views, so initViews must run first.
 * Exposure is counted when rootView attaches to a window. Taps and shakes pass the same guard: the
 * static showMarks and clickMarks maps hold a false entry per responseId, and the first show or
 * click flips it to true, so later events on that response skip the listener callback and the
 * report. closeAd notifies the listener, dismisses the dialog and stops the shake sensor.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.dialog.InteractionDialog;
import com.bririvan.sdk.model.AdRenderInfo;
import com.bririvan.sdk.model.AdReportInfo;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.shake.ShakeController;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.ui.OnSafeClickListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as a plain state holder that the request code fills in and reads directly, which is why
 * most fields are public.
 */
public class InteractionAd extends AdTracker {
    /**
     * Set from onBidResponse and passed to getReportInfo and isClickCallbackEnabled to select this
     * slot's settings.
     */
    public int sourceType = 0;
    public String codeId = "";
    /**
     * Only the first ad of the bid response, or null before a response and after destroy; render,
     * click and landing code all read it.
     */
    public DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData;
    /**
     * Key into showMarks and clickMarks. A fresh UUID is set per bid response and destroy resets
     * it to empty. With no matching map entry, no show or click is ever reported.
     */
    public String responseId = "";
    /**
     * Passed to reportShow on first exposure and reset to 0 by destroy.
     */
    public long bidTime = 0;//广告请求成功的时间
    public Context context;
    public DMAdConfig config;
    public DMTemplateAd.AdInteractionListener adListener;
    public TemplateAd templateAd;
    public ChannelAdTracker tracker;
    public ShakeController shakeDetector;
    public InteractionDialog dialog;
    public View rootView;
    public FrameLayout containerLayout;
    public ImageView imageView, closeButton, shakeImage;
    public LinearLayout shakeParent;
    public TextView shakeText;
    /**
     * Static and shared by every instance, so entries are keyed by responseId. False means not yet
     * reported and true means already reported. Destroy removes the key.
     */
    public static Map<String, Boolean> showMarks = new ConcurrentHashMap<>();// 记录页面是否已经曝光
    public static Map<String, Boolean> clickMarks = new ConcurrentHashMap<>();//记录点击事件是否已经回调
    /**
     * Created in bindListeners, filled by the touch tracker, touch-down recording and shake
     * handling, then passed to every click report.
     */
    public AdRenderInfo clickRecord;// 点击记录器

    @Override
    public String getAdTag() {
        return "多盟->插屏->";
    }

    /**
     * Presets the tracker with the channel id, code id and template id 50001, the same template id
     * later given to getReportInfo and isClickCallbackEnabled.
     */
    public InteractionAd(Context context, DMAdConfig config) {
        super(context);
        this.context = context;
        this.config = config;
        this.codeId = config.getCodeId();
        this.tracker = new ChannelAdTracker();
        this.tracker.setDspId(UnionConfig.UnionDspId.UNION_DOMOB.getNumber());
        this.tracker.setDmCodeId(config.getCodeId());
        this.tracker.setTemplateId(50001);
    }

    /**
     * Static entry point so the request code can raise a render failure on a given ad.
     */
    public static void reportRenderFail(InteractionAd interactionAd, String msg) {
        interactionAd.handleRenderFail(msg);
    }

    /**
     * 渲染错误处理
     */
    public final void handleRenderFail(String msg) {
        // Always logs the error. The listener hears about it only if one was set through
        // setTemplateAdListener.
        AdReporter.error(getAdTag() + msg);
        if (null != this.adListener) {
            this.adListener.onRenderFail(ErrorResult.failed(), msg);
        }
    }

    /**
     * 初始化布局
     */
    public final void initViews() {
        // Inflated with no parent so the view can later be handed to the dialog as its content.
        // Layout and view ids are resolved by name at run time through Logger.
        this.rootView = LayoutInflater.from(context).inflate(Logger.getLayoutId(context, "dm_ads_interaction"), null);
        this.containerLayout = rootView.findViewById(Logger.getViewId("dm_ads_interaction_layout"));
        this.imageView = rootView.findViewById(Logger.getViewId("dm_ads_interaction_img"));
        this.closeButton = rootView.findViewById(Logger.getViewId("dm_ads_interaction_close"));
        this.shakeParent = rootView.findViewById(Logger.getViewId("dm_ads_interaction_shake_parent"));
        this.shakeImage = rootView.findViewById(Logger.getViewId("dm_ads_interaction_shake_image"));
        this.shakeText = rootView.findViewById(Logger.getViewId("dm_ads_interaction_shake_text"));
    }

    /**
     * Needs initViews to have run, because it uses rootView, closeButton, containerLayout and the
     * shake views. Any exception is only logged, so handlers after the failing step stay unbound.
     */
    public final void bindListeners() {
        try {
            //初始化点击事件点击数据记录器
            clickRecord = new AdRenderInfo();
            //获取接口配置信息
            AdReportInfo reportInfo = AdReporter.getReportInfo(50001, sourceType, codeId, getAdTag());
            // A value of 0 or less turns shake detection off and hides the shake row. A positive
            // value is the shake sensitivity.
            int shakeLevel = reportInfo.shakeLevel;
            if (shakeLevel > 0) {
                // The detector is only built here. It starts listening in attachListener on the
                // first exposure and is stopped in closeAd or destroy.
                shakeDetector = new ShakeController(context, shakeLevel, getAdTag(), new ShakeController.ShakeListener() {
                    @Override
                    public void onShake() {//检测到摇一摇事件
                        // Runs before the guard, so every shake overwrites clickRecord even after
                        // the click has already been reported.
                        clickRecord.recordClick();//记录点击坐标
                        clickRecord.clickType = 2;//标记摇一摇点击

                        Logger.warn(getAdTag() + "触发摇一摇,判断是否需要回调,responseId = " + responseId + " -> " + ((null != clickMarks) ? clickMarks.toString() : "集合为空"));
                        //判断点击事件回调标记,避免重复回调
                        if (null != clickMarks && clickMarks.containsKey(responseId) && !clickMarks.get(responseId)) {
                            //标记该次展示的点击事件已经回调
                            clickMarks.put(responseId, true);
                            // When click callbacks are disabled for this slot, the listener is not
                            // told, but the click is still reported with 0 instead of 1 as the
                            // last argument.
                            if (AdReporter.isClickCallbackEnabled(codeId, sourceType, 50001, getAdTag())) {
                                if (null != adListener) {
                                    adListener.onAdClick();
                                }
                                //点击事件上报
                                AdReporter.reportClick(context, adData, clickRecord, getAdTag(), 1);
                            } else {
                                AdReporter.reportClick(context, adData, clickRecord, getAdTag(), 0);
                            }
                            // Reached only on the first click of this response, so channel click
                            // tracking happens once.
                            trackClick(context, tracker, "插屏->");
                        }

                        //点击关闭页面
                        if (null != config && config.isInteractionAdClickCloseDialog()) {
                            // Closing and the landing jump sit outside the once-per-response
                            // guard, so every shake triggers them.
                            closeAd(InteractionAd.this);
                        }

                        AdReporter.jumpToLanding(context, adData, reportInfo.filterClick);//跳转

                    }
                });

                // Shake sensitivity example: a shakeLevel of 3 builds the detector and loads the
                // animated icon. A shakeLevel of 0 takes the else branch and hides the whole shake
                // row.
                Logger.loadShakeIcon(context, shakeImage);//加载gif摇动动画
            } else {
                Logger.warn(getAdTag() + "关闭陀螺仪功能");
                Logger.hide(shakeParent);
            }

            // Ties exposure reporting to the moment rootView enters a window, which happens when
            // the dialog shows it.
            rootView.addOnAttachStateChangeListener(attachListener);
            AdReporter.bindTouchTracker(context, rootView, clickRecord);//添加点击事件监听

            // The close button only closes. It never counts as a click or opens the landing page.
            closeButton.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    closeAd(InteractionAd.this);
                }
            });

            containerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Returning true on ACTION_DOWN is what makes the view receive the
                        // matching ACTION_UP. Start coordinates are recorded only while the click
                        // is still unreported.
                        case MotionEvent.ACTION_DOWN:
                            if (null != clickMarks && clickMarks.containsKey(responseId) && !clickMarks.get(responseId)) {
                                //记录点击起始坐标
                                AdReporter.recordTouchDown(context, clickRecord, event);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            // A tap counts on release. The first release reports the click, calls
                            // onAdClick and tracks it. Every release, first or not, may close the
                            // ad and opens the landing page.
                            Logger.warn(getAdTag() + "触发点击事件,判断是否需要回调,responseId = " + responseId + " -> " + ((null != clickMarks) ? clickMarks.toString() : "集合为空"));
                            //判断点击事件回调标记,避免重复回调
                            if (null != clickMarks && clickMarks.containsKey(responseId) && !clickMarks.get(responseId)) {
                                //标记该次展示的点击事件已经回调
                                clickMarks.put(responseId, true);

                                //上报点击事件
                                AdReporter.reportTouchClick(context, clickRecord, event, adData, true, getAdTag());

                                //回调点击结果
                                if (null != adListener) {
                                    adListener.onAdClick();
                                }

                                // Click tracking happens once per response, like the callback
                                // above it.
                                trackClick(context, tracker, "插屏->");
                            }

                            //点击关闭页面
                            if (null != config && config.isInteractionAdClickCloseDialog()) {
                                // Runs on every release, outside the once-only guard.
                                closeAd(InteractionAd.this);
                            }

                            // Uses the filterClick setting read in bindListeners.
                            AdReporter.jumpToLanding(context, adData, reportInfo.filterClick);//跳转

                            return true;
                    }
                    // Every other action, such as move or cancel, is left unconsumed.
                    return false;
                }
            });
        } catch (Throwable throwable) {
            // Failures here are swallowed, so a partly bound ad can still be shown.
            Logger.warn(getAdTag() + "点击事件出现异常 : " + throwable);
        }
    }

    /**
     * onAdClose fires on every call, even when the dialog is already gone. Nulling the dialog
     * makes the next showInteractionAd build a new one.
     */
    public static void closeAd(final InteractionAd interactionAd) {
        if (null != interactionAd.adListener) {
            interactionAd.adListener.onAdClose();
        }
        if (null != interactionAd.dialog) {
            if (interactionAd.dialog.isShowing()) {
                interactionAd.dialog.dismiss();
            }
            interactionAd.dialog = null;
        }
        if (null != interactionAd.shakeDetector) {
            interactionAd.shakeDetector.stop();//页面销毁,关闭传感器监听
            // Cleared so destroy does not stop the sensor a second time.
            interactionAd.shakeDetector = null;
        }
    }

    /**
     * Each attach checks showMarks. Only the first attach for a responseId reports exposure and
     * starts the shake sensor, so reopening the dialog does not count again.
     */
    public View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View view) {
            //页面展示上报曝光
            try {
                if (null != showMarks && showMarks.containsKey(responseId) && !showMarks.get(responseId)) {
                    //标记该次展示的曝光事件已经回调
                    showMarks.put(responseId, true);
                    //启动陀螺仪
                    if (null != shakeDetector) {
                        shakeDetector.start();
                    }
                    if (null != adListener) {
                        adListener.onAdShow();
                    }
                    //记录曝光信息
                    AdReporter.reportShow(context, bidTime, adData, getAdTag());
                    trackShow(context, tracker, "插屏->");
                }
            } catch (Throwable throwable) {
                Logger.warn(getAdTag() + "页面曝光出现异常 : " + throwable);
            }

        }

        // Detaching does nothing, so the sensor keeps running until closeAd or destroy stops it.
        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

}
