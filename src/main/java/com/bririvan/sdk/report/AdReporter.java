/*
 * Sends ad tracking requests and opens ad links. Win, loss, show and click URLs get their macros
 * filled and are sent as fire-and-forget GETs through notice. Touch points are captured into an
 * AdRenderInfo for the click macros, and landing pages and deeplinks are opened with a VIEW
 * intent. Touch tracking must come first: bindTouchTracker records the down point and
 * reportTouchClick the up point before the click URLs are built.
 */
package com.bririvan.sdk.report;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.bririvan.sdk.callback.ExposureWatcher;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.model.AdRenderInfo;
import com.bririvan.sdk.model.AdReportInfo;
import com.bririvan.sdk.network.HttpClient;
import com.bririvan.sdk.network.ResponseCallback;
import com.bririvan.sdk.rewardvideo.ClickCallback;

import java.io.File;
import java.util.List;

/**
 * SDK上报及记录.
 */
public class AdReporter {

    /**
     * 保存开发者传入的设备信息.
     */
    public static void save(Context context, String key, String value) {
        // Stored as a string in prefs.AdReporter's preferences file.
        com.bririvan.sdk.prefs.AdReporter.putValue(context, key, value);
    }

    /**
     * 竞价通知地址中的价格宏, 替换为价格(分).
     */
    public static final String PRICE_MACRO = "__PRICE__";

    public static void info(String msg) {
        Logger.info(msg);
    }

    public static void error(String msg) {
        Logger.error(msg);
    }

    /**
     * 竞价成功通知.
     */
    public static void reportWinNotice(List<String> winNoticeUrls, long price, String tag) {
        // Every URL gets the same price; for example, with price 800 each __PRICE__ becomes 800.
        for (String url : winNoticeUrls) {
            notice(url.replace(PRICE_MACRO, String.valueOf(price)), tag + "竞价成功通知");
        }
    }

    /**
     * 竞价失败通知, flag 未使用.
     */
    public static void reportLossNotice(String lnurl, long price, boolean flag, DMAdBiddingCode code, String tag) {
        // Takes a single URL, unlike the win path; the code only goes into the log tag.
        notice(lnurl.replace(PRICE_MACRO, String.valueOf(price)), tag + "竞价失败通知(" + code + ")");
    }

    public static void reportShow(Context context, long bidTime, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, String tag) {
        // bidTime must be in epoch milliseconds to match the current time; the gap is only logged.
        info(tag + "曝光, 距竞价成功 " + (System.currentTimeMillis() - bidTime) + " ms");
        // Impression URLs are sent as they are, with no macros replaced.
        for (String url : ad.getImpUrlList()) {
            notice(url, tag + "曝光上报");
        }
    }

    /**
     * 点击上报, 地址中的宏替换为触点坐标、点击类型及是否回调了开发者(flag 1/0).
     */
    public static void reportClick(Context context, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, AdRenderInfo info, String tag, int flag) {
        for (String url : ad.getClickUrlList()) {
            // Coordinates come from the last recorded down and up points. clickType is 1 after
            // recordTouchUp, and __CALLBACK__ gets the flag.
            notice(url.replace("__DOWN_X__", String.valueOf(info.downX)).replace("__DOWN_Y__", String.valueOf(info.downY))
                    .replace("__UP_X__", String.valueOf(info.upX)).replace("__UP_Y__", String.valueOf(info.upY))
                    .replace("__CLICK_TYPE__", String.valueOf(info.clickType)).replace("__CALLBACK__", String.valueOf(flag)), tag + "点击上报");
        }
    }

    public static void recordTouchDown(Context context, AdRenderInfo info, MotionEvent event) {
        // MotionEvent coordinates are relative to the touched view and are truncated to int.
        info.downX = (int) event.getX();
        info.downY = (int) event.getY();
    }

    /**
     * 手指抬起: 记录触点并上报点击.
     */
    public static void reportTouchClick(Context context, AdRenderInfo info, MotionEvent event, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, boolean callback, String tag) {
        // The up point is recorded first so the click URLs carry it.
        recordTouchUp(info, event);
        reportClick(context, ad, info, tag, callback ? 1 : 0);
    }

    /**
     * 手指抬起: 记录触点, 点击类型为触摸.
     */
    public static void recordTouchUp(AdRenderInfo info, MotionEvent event) {
        info.upX = (int) event.getX();
        info.upY = (int) event.getY();
        // 1 is the value that goes into the __CLICK_TYPE__ macro for a touch.
        info.clickType = 1;
    }

    /**
     * 记录广告视图上任意位置按下的触点, 不消费事件.
     */
    public static void bindTouchTracker(final Context context, View view, final AdRenderInfo info) {
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordTouchDown(context, info, event);
                }
                // Returning false leaves the event to the view, so its own click handling still
                // runs.
                return false;
            }
        });
    }

    public static AdReportInfo getReportInfo(int templateId, int sourceType, String codeId, String tag) {
        // Returns a new AdReportInfo on each call without reading the arguments, so callers get
        // its default field values.
        return new AdReportInfo();
    }

    public static AdReportInfo getShakeConfig(Context context, View clickParent, int templateId, int sourceType, String codeId, String tag) {
        return getReportInfo(templateId, sourceType, codeId, tag);
    }

    public static boolean isClickCallbackEnabled(String codeId, int sourceType, int templateId, String tag) {
        return getReportInfo(templateId, sourceType, codeId, tag).clickCallback;
    }

    public static void jumpToLanding(Context context, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, boolean filterClick) {
        reportAdEvent(context, ad, filterClick, null, null);
    }

    /**
     * 点击后打开落地页(过滤点击时不打开), 打开后由 watcher 监测页面焦点.
     */
    public static void reportAdEvent(Context context, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, boolean filterClick, ExposureWatcher watcher, Object extra) {
        // A filtered click is logged and opens nothing.
        if (filterClick) {
            info("点击已过滤, 不打开落地页");
            return;
        }
        // The click-through URL is preferred; the landing URL is used only when it is null or
        // empty.
        String url = TextUtils.isEmpty(ad.getClickThroughUrl()) ? ad.getLandingUrl() : ad.getClickThroughUrl();
        if (!open(context, url, "落地页")) {
            return;
        }
        // Monitoring starts only after the page actually opened.
        if (watcher != null) {
            watcher.startFocusMonitor();
        }
    }

    private static void notice(final String url, final String tag) {
        // Null and empty URLs are both skipped, since TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Fire-and-forget: the response body is ignored and the outcome is only logged.
        HttpClient.InstanceHolder.INSTANCE.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                Logger.debug(tag + "成功");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                error(tag + "失败 : " + errorCode + ", " + errorMsg);
            }
        });
    }

    public static void debug(String msg) {
        Logger.debug(msg);
    }

    /**
     * 本地缓存视频的播放地址.
     */
    public static Uri getFileUri(Context context, File file) {
        // A file-scheme URI for the local file.
        return Uri.fromFile(file);
    }

    /**
     * 打开广告: 有 deeplink 时先尝试打开应用, 结果回调 openType(1 需打开落地页, 2 已通过deeplink打开应用).
     */
    public static void openAdWithCallback(Context context, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, boolean filterClick, ExposureWatcher watcher, ClickCallback callback) {
        // Stays 1 unless the deeplink opens, which needs an unfiltered click, a non-empty deeplink
        // and a startActivity that does not throw. For example, a filtered click with a deeplink
        // still yields 1. The callback runs once in every case.
        int openType = 1;
        if (!filterClick && !TextUtils.isEmpty(ad.getDeeplinkUrl()) && open(context, ad.getDeeplinkUrl(), "deeplink")) {
            openType = 2;
        }
        callback.onOpen(openType);
    }

    /**
     * 打开落地页.
     */
    public static void openAd(Context context, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, boolean filterClick, ExposureWatcher watcher) {
        reportAdEvent(context, ad, filterClick, watcher, null);
    }

    private static boolean open(Context context, String url, String what) {
        try {
            // NEW_TASK is needed because the context may not be an Activity. A missing handler
            // throws, which is caught below and returns false.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Throwable t) {
            error(what + "打开失败 : " + url + " , " + t);
            return false;
        }
    }
}
