/*
 * Holds one own-source feed template ad: response data, inflated views, shake control and
 * listeners. The expected order is inflateView, assigning the view fields, setupViews, then
 * loadImages; render succeeds when the main image loads. Show is handled when rootView attaches,
 * and it starts the shake sensor. Taps on feedLayout and shakes both go through handleClick. Show
 * and click callbacks are gated by static maps keyed by responseId, firing only while the key maps
 * to false. release stops the sensor and drops this response's entries.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.helper.AdLoadCallback;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.model.AdRenderInfo;
import com.bririvan.sdk.model.AdReportInfo;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.shake.ShakeController;
import com.bririvan.sdk.ui.OnSafeClickListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自有广告源信息流模板广告: 保存广告数据及视图, 每个responseId只回调一次曝光(showMap)和点击(clickedMap).
 */
public class FeedAdController extends AdTracker {
    public Context context;
    /**
     * Used for the report-info and click-callback switch lookups.
     */
    public String codeId = "";
    public ChannelAdTracker tracker;
    public String responseId = "";
    public long bidTimestamp = 0;//广告请求成功的时间
    public DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData;
    /**
     * Passed with codeId and template id 20005 to every AdReporter lookup.
     */
    public int sourceType = 0;
    public String feedStyle = "dm_ads_feed";// 信息流样式(布局名)
    public TemplateAd templateAd;
    public DMTemplateAd.AdListener adListener;
    public DMTemplateAd.DislikeAdListener dislikeListener;
    public AdRenderInfo clickRecord;// 点击记录器
    /**
     * Set in setupViews; handleClick reads filterClick from it, so clicks before setup cannot run.
     */
    public AdReportInfo reportInfo;
    /**
     * Null when shake is disabled; otherwise started on first show and stopped in release.
     */
    public ShakeController shakeController;
    public View rootView;
    public LinearLayout feedLayout;
    public ImageView imageView, logoView, closeView, shakeImage;
    public TextView messageView, sourceView, detailsView;

    /**
     * Static and shared by every feed instance, keyed only by responseId.
     */
    public static Map<String, Boolean> showMap = new ConcurrentHashMap<>();// 记录页面是否已经曝光
    public static Map<String, Boolean> clickedMap = new ConcurrentHashMap<>();//记录点击事件是否已经回调

    /**
     * The tracker carries the Domob dsp id and the feed template id 20005, the id also used for the
     * report config.
     */
    public FeedAdController(Context context, DMAdConfig config) {
        super(context);
        this.context = context;
        this.codeId = config.getCodeId();
        this.tracker = new ChannelAdTracker();
        this.tracker.setDspId(UnionConfig.UnionDspId.UNION_DOMOB.getNumber());
        this.tracker.setDmCodeId(config.getCodeId());
        this.tracker.setTemplateId(20005);
    }

    @Override
    public String getAdTag() {
        return "多盟->信息流->";
    }

    public static void reportRenderFail(FeedAdController controller, String msg) {
        controller.handleRenderFail(msg);
    }

    /**
     * 渲染错误处理
     */
    public final void handleRenderFail(String msg) {
        AdReporter.error(getAdTag() + msg);
        if (null != adListener) {
            adListener.onRenderFail(ErrorResult.failed(), msg);
        }
    }

    public final View inflateView() {
        // The layout is chosen by the feedStyle name and inflated with no parent.
        return LayoutInflater.from(context).inflate(Logger.getLayoutId(context, feedStyle), null);
    }

    /**
     * 摇一摇、曝光、点击及关闭事件; 需在找到视图之后调用
     */
    public final void setupViews() {
        // A fresh recorder and fresh report info are created on each setup.
        clickRecord = new AdRenderInfo();
        reportInfo = AdReporter.getReportInfo(20005, sourceType, codeId, getAdTag());
        // A shake level of 0 or below hides the shake icon and creates no sensor controller.
        if (reportInfo.shakeLevel > 0) {
            shakeController = new ShakeController(context, reportInfo.shakeLevel, getAdTag(), new ShakeController.ShakeListener() {
                @Override
                public void onShake() {
                    // A shake has no touch point, so it records a click marked type 2 and passes
                    // null, which sends handleClick down the shake branch.
                    clickRecord.recordClick();
                    clickRecord.clickType = 2;//标记摇一摇点击
                    handleClick(null);
                }
            });
            Logger.loadShakeIcon(context, shakeImage);
        } else {
            Logger.warn(getAdTag() + "关闭陀螺仪功能");
            Logger.hide(shakeImage);
        }
        rootView.addOnAttachStateChangeListener(attachListener);
        feedLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touch-down data is recorded only while the click callback is pending;
                        // DOWN is still consumed so that UP arrives.
                        if (clickedMap.containsKey(responseId) && !clickedMap.get(responseId)) {
                            AdReporter.recordTouchDown(context, clickRecord, event);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Every release goes to handleClick; MOVE and CANCEL fall through and
                        // return false.
                        handleClick(event);
                        return true;
                }
                return false;
            }
        });
        closeView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Closing is reported only as dislike item 0.
                if (null != dislikeListener) {
                    dislikeListener.onItemClick(0, "关闭");
                }
            }
        });
    }

    /**
     * A tap (the UP event) always calls onAdClick on the first click; a shake (null event) does so
     * only when the server switch allows, and reports with flag 1 or 0. Every click then opens the
     * landing page.
     */
    public final void handleClick(MotionEvent event) {
        // Example: the first tap flips "r1" to true and reports. A second tap skips every report
        // but still opens the landing page.
        if (clickedMap.containsKey(responseId) && !clickedMap.get(responseId)) {
            clickedMap.put(responseId, true);
            if (null != event) {
                // In the tap branch the report runs before onAdClick; in the shake branch
                // onAdClick comes first.
                AdReporter.reportTouchClick(context, clickRecord, event, adData, true, getAdTag());
                if (null != adListener) {
                    adListener.onAdClick();
                }
            } else if (AdReporter.isClickCallbackEnabled(codeId, sourceType, 20005, getAdTag())) {
                if (null != adListener) {
                    adListener.onAdClick();
                }
                AdReporter.reportClick(context, adData, clickRecord, getAdTag(), 1);
            } else {
                AdReporter.reportClick(context, adData, clickRecord, getAdTag(), 0);
            }
            // The tracker click is sent for taps and shakes alike, whatever the server switch
            // says.
            trackClick(context, tracker, "信息流->");
        }
        // Unlike the banner, which always passes false, this filter flag comes from the server
        // report info.
        AdReporter.jumpToLanding(context, adData, reportInfo.filterClick);
    }

    /**
     * 加载广告图片和logo; 广告图片加载成功后模板视图可展示
     */
    public final void loadImages(String imgUrl, String iconUrl) {
        // The logo is optional: an empty URL or a failed load just hides it and does not affect
        // the render.
        if (!TextUtils.isEmpty(iconUrl)) {
            Logger.loadImage(context, iconUrl, logoView, new AdLoadCallback() {
                @Override
                public boolean onSuccess() {
                    return false;
                }

                @Override
                public boolean onFailure(String msg) {
                    Logger.hide(logoView);
                    return true;
                }
            });
        } else {
            Logger.hide(logoView);
        }
        // Only the main image decides render success or failure.
        Logger.loadImage(context, imgUrl, imageView, new AdLoadCallback() {
            @Override
            public boolean onSuccess() {
                // The view and the ready flag are set before onRenderSuccess, so the listener can
                // show the view.
                templateAd.setView(rootView);
                templateAd.setReady(true);
                if (null != adListener) {
                    adListener.onRenderSuccess();
                }
                return false;
            }

            @Override
            public boolean onFailure(String msg) {
                handleRenderFail("图片加载失败 : " + msg);
                return true;
            }
        });
    }

    public final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            // Runs only on the first attach per response, so the shake sensor is started once,
            // when the ad first appears on screen.
            if (showMap.containsKey(responseId) && !showMap.get(responseId)) {
                showMap.put(responseId, true);
                if (null != shakeController) {
                    shakeController.start();//启动陀螺仪
                }
                if (null != adListener) {
                    adListener.onAdShow();
                }
                AdReporter.reportShow(context, bidTimestamp, adData, getAdTag());
                trackShow(context, tracker, "信息流->");
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

    /**
     * Stops the sensor first, then removes the map keys, so later attach or click events fire no
     * callbacks. It also detaches the show listener. templateAd, reportInfo and the child views
     * stay set.
     */
    public final void release() {
        if (null != shakeController) {
            shakeController.stop();//页面销毁,关闭传感器监听
            shakeController = null;
        }
        if (!TextUtils.isEmpty(responseId)) {
            showMap.remove(responseId);
            clickedMap.remove(responseId);
            responseId = "";
        }
        if (null != rootView) {
            rootView.removeOnAttachStateChangeListener(attachListener);
            rootView = null;
        }
        adData = null;
        clickRecord = null;
        adListener = null;
        dislikeListener = null;
        bidTimestamp = 0;
    }
}
