/*
 * Static helpers for channel ad loaders: a price cut by profit rate, plus win, loss, click and
 * show reports. Each report goes through Logger.reportTrackers with the tracker's dspId and
 * dmCodeId, and click and show also bump local counters in prefs.AdReporter.
 */
package com.bririvan.sdk.platform.base;

import android.content.Context;

import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.prefs.AdReporter;

import java.util.Collections;

/**
 * 渠道各广告形式加载类的基类: 价格计算及平台事件上报.
 */
public class ChannelBaseAd {

    /**
     * @param price 渠道原价(分)
     * @param rate  利润率(百分比), 0 不扣除
     * @return 扣掉利润率之后的价格
     */
    public static long getPrice(long price, int rate) {
        // Integer math truncates: price 999 at rate 15 gives 999*85/100 = 849, and rate 0 leaves
        // 1000 at 1000.
        return price * (100 - rate) / 100;
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static void platformAdBiddingSuccessReport(Context context, ChannelAdTracker tracker, String tag) {
        report(context, tracker, "https://u-sdk-track.example/union/win", tag + "->竞价成功");
    }

    public static void platformAdBiddingFailedReport(Context context, ChannelAdTracker tracker, String tag) {
        report(context, tracker, "https://u-sdk-track.example/union/loss", tag + "->竞价失败");
    }

    public static void platformAdClickReport(Context context, ChannelAdTracker tracker, String tag) {
        AdReporter.addValue(context, "DM_SDK_ADS_AD_CLICK_COUNT", 1);
        report(context, tracker, "https://u-sdk-track.example/union/click", tag + "->点击");
    }

    public static void platformAdShowReport(Context context, ChannelAdTracker tracker, String tag) {
        if (tracker != null) {
            // 曝光次数, 及从广告返回(竞价时间)到曝光的延迟
            AdReporter.addValue(context, "DM_SDK_ADS_AD_SHOW_COUNT", 1);
            // The delay is a long, so addValue takes its Long path; the count of 1 above is an
            // Integer and takes the int path.
            AdReporter.addValue(context, "DM_SDK_ADS_FILL_DELAY_TIME", getTime() - tracker.bidTs);
        }
        report(context, tracker, "https://u-sdk-track.example/union/imp", tag + "->曝光");
    }

    private static void report(Context context, ChannelAdTracker tracker, String url, String tag) {
        // Without a tracker only an error is logged; for clicks, the counter has already been
        // bumped before this point.
        if (tracker == null) {
            Logger.error(tag + "上报的Tracker为空");
            return;
        }
        Logger.reportTrackers(context, tracker.dspId, url, tracker.dmCodeId,
                Collections.singletonList(OpenUtils.createChannelTracker(tracker, tag)), tag);
    }
}
