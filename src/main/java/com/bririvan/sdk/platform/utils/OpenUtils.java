/*
 * Stateless static helpers for channel code: an Activity liveness check, device identifiers
 * forwarded to Logger, and conversion of a ChannelAdTracker into the UnionDspTracker message
 * reported for a winning bid. They also provide screen size lookup and dp/px conversion. The
 * screen size methods try the most accurate API available for the running SDK level, and fall back
 * to fixed defaults of 1280 high and 720 wide when anything fails. createChannelTracker likewise
 * never throws; it logs the error and returns whatever the builder holds.
 */
package com.bririvan.sdk.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;

/**
 * 功   能：工具类
 */
public class OpenUtils {


    /**
     * 验证Activity状态
     *
     * @param activity activity
     * @return true：正常；false：异常
     */
    public static boolean checkActivity(Activity activity) {
        if (activity != null) {
            // A destroyed or finishing Activity is reported the same way as a null one.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取IMEI
     *
     * @param context 上下文
     * @return IMEI
     */
    public static String getIMEI(Context context) {
        // Identifier lookups are delegated entirely to Logger; these wrappers add no caching or
        // checks.
        return Logger.getImei(context);
    }

    /**
     * 获取android id
     *
     * @param context 上下文
     * @return android id
     */
    public static String getAndroidId(Context context) {
        return Logger.getAndroidId(context);
    }

    /**
     * 获取OAID
     *
     * @param context 上下文
     * @return OAID
     */
    public static String getOAID(Context context) {
        return Logger.getOaid(context);
    }


    /**
     * 计运区上传的竞胜信息
     *
     * @param channelAdTracker 竞胜的渠道佣金分成数据
     * @param debug            调试信息
     * @return UnionDspTracker
     */
    public static UnionTracker.UnionDspTracker createChannelTracker(ChannelAdTracker channelAdTracker, String debug) {
        // The builder is created outside the try, so a message is always returned; for example, a
        // null tracker throws at the first setter and yields an empty UnionDspTracker.
        UnionTracker.UnionDspTracker.Builder builder = UnionTracker.UnionDspTracker.newBuilder();
        try {
            builder.setUnionDspId(channelAdTracker.dspId);//渠道Id
            builder.setUnionAppid(channelAdTracker.appId);//各渠道的appId
            builder.setUnionAdZoneId(channelAdTracker.getChannelCodeId());//各渠道自己的adzoneId
            // Bid and cost mode are both fixed to CPM regardless of the tracker's contents.
            builder.setBidMode(UnionTracker.CostMode.CPM).setCostMode(UnionTracker.CostMode.CPM);//默认是CPM
            builder.setBid(channelAdTracker.bid);//当前渠道竞胜的价格
            builder.setBidTs(channelAdTracker.bidTs);//竞价时间戳
            // The aggregation platform's own DSP id gets zero profit; every other channel reports
            // the tracker's profitRate.
            if (channelAdTracker.dspId == UnionConfig.UnionDspId.UNION_DOMOB.getNumber()) {
                builder.setProfit(0);//聚合平台自有广告不分成
            } else {
                builder.setProfit(channelAdTracker.profitRate);//竞胜后分成
            }
            // Protobuf builder setters reject null, so a missing material is simply omitted.
            if (channelAdTracker.material != null) {
                builder.setMaterial(channelAdTracker.material);//当前竞胜的物料信息
            }
        } catch (Throwable e) {
            // Nested so that a failure while logging cannot escape and prevent the build below.
            try {
                Logger.error(debug + "渠道信息组装异常 : " + e.toString());
            } catch (Throwable t) {
            }
        }
        return builder.build();
    }

    /**
     * 获取当前屏幕的分辨率高度
     *
     * @param context Context
     * @return int
     */
    public static int getScreenHeight(Context context) {
        try {
            // Any exception in this outer block, including one from a null context, falls through
            // to the default height below.
            Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics metrics = new DisplayMetrics();
                // From API 17, the real metrics give the full display height, including the areas
                // used by system bars.
                display.getRealMetrics(metrics);
                return metrics.heightPixels;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Devices below API 14 get the fixed default without querying the display.
                return 1280;
            }
            try {
                // On API 14 to 16 the hidden getRawHeight is called reflectively; if that fails,
                // getMetrics supplies a height that can exclude system decoration.
                return (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Throwable e) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                return metrics.heightPixels;
            }
        } catch (Throwable th) {
        }
        // Reached only after an exception in the block above.
        Logger.error("获取屏幕分辨率高度出现异常,使用默认分辨率.");
        return 1280;
    }

    /**
     * 获取当前屏幕的分辨率宽度
     *
     * @param context Context
     * @return int
     */
    public static int getScreenWidth(Context context) {
        try {
            Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Mirrors getScreenHeight step for step, with 720 as the default width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                return metrics.widthPixels;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return 720;
            }
            try {
                return (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            } catch (Throwable e) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                return metrics.widthPixels;
            }
        } catch (Throwable t) {
        }
        Logger.error("获取屏幕分辨率宽度出现异常,使用默认分辨率.");
        return 720;
    }


    /**
     * 是否竖屏
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isVertical(Context context) {
        // Only portrait returns true; landscape and undefined orientation both return false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * dp转换px
     *
     * @param context  Context
     * @param dipValue dp
     * @return px
     */
    public static int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest integer: 10.5dp at
        // density 1.5 is 15.75 + 0.5 = 16.25, giving 16.
        return (int) (dipValue * scale + 0.5F);
    }

    /**
     * px转换dp
     *
     * @param context Context
     * @param pxValue px
     * @return dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // A non-positive density is replaced by 1, so the division stays finite and px maps to dp
        // one to one.
        if (scale <= 0.0f) {
            scale = 1.0f;
        }
        // Example: 45px at density 2.0 is 22.5 + 0.5 = 23.0, giving 23dp.
        return (int) ((pxValue / scale) + 0.5f);
    }

}
