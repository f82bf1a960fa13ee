/*
 * Base for own-source ad controllers. Subclasses supply a log tag, and the static helpers forward
 * show, click and bid results to ChannelBaseAd with "多盟->" prepended to the given tag.
 */
package com.bririvan.sdk.banner;

import android.content.Context;

import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;

/**
 * 自有广告的基类: 曝光、点击及竞价结果上报到聚合平台.
 */
public abstract class AdTracker {

    /**
     * The context is not kept here; each subclass stores its own.
     */
    public AdTracker(Context context) {
    }

    /**
     * 日志标签.
     */
    public abstract String getAdTag();

    /**
     * For example, the tag "Banner->" is reported as "多盟->Banner->".
     */
    public static void trackShow(Context context, ChannelAdTracker tracker, String tag) {
        ChannelBaseAd.platformAdShowReport(context, tracker, "多盟->" + tag);
    }

    public static void trackClick(Context context, ChannelAdTracker tracker, String tag) {
        ChannelBaseAd.platformAdClickReport(context, tracker, "多盟->" + tag);
    }

    public static void reportBidSuccess(Context context, ChannelAdTracker tracker, String tag) {
        ChannelBaseAd.platformAdBiddingSuccessReport(context, tracker, "多盟->" + tag);
    }

    public static void reportBidFailed(Context context, ChannelAdTracker tracker, String tag) {
        ChannelBaseAd.platformAdBiddingFailedReport(context, tracker, "多盟->" + tag);
    }
}
