/*
 * Collects ad metrics and sends periodic heartbeats. reportAdStats turns persisted request,
 * success, show, click and delay counters into per-10,000 rates, stores them in eventStats and
 * resets the counters. sendHeartbeat attaches those pending stats, any adapter ids and optional
 * log entries to a protobuf request, and HeartbeatCallback clears eventStats once the server
 * answers OK. startScheduledHeartbeat repeats sendHeartbeat at a fixed rate set by
 * TimeConstants.FIVE_MINUTES_MILLIS while the foreground flag is set.
 */
package com.bririvan.sdk.reporting;

import android.content.Context;

import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.common.proto.Heartbeat;
import com.bririvan.sdk.common.proto.Stats;
import com.bririvan.sdk.common.utils.DeviceUtils;
import com.bririvan.sdk.device.TimeConstants;
import com.bririvan.sdk.prefs.AdReporter;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.HttpClient;
import com.bririvan.sdk.network.RequestCallback;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * SDK状态心跳管理类.
 */
public class HeartbeatManager {

    /**
     * Pending stats for the next heartbeat; non-null means a batch was built but not yet
     * acknowledged, and that also stops reportAdStats from building another.
     */
    public Stats.EventStats eventStats = null;

    /**
     * Adapter ids to report once; sendHeartbeat empties the list right after adding it to a
     * request, whatever the server later answers.
     */
    public List<Integer> adapterIds = null;

    /**
     * 心跳请求.
     *
     * @param manager 心跳管理实例.
     * @param logInfoList 随心跳上报的日志信息,可为空.
     * @param listener 客户端回调,可为空.
     */
    public static void sendHeartbeat(final HeartbeatManager manager, List logInfoList,
                              RequestCallback listener) {
        // Uses this class's own static appContext, filled lazily from SdkConfig; if it is still
        // null, nothing is sent.
        if (appContext == null) {
            SdkConfig sdkConfig = SdkConfig.getInstance();
            appContext = sdkConfig.getAppContext();
            Logger.error("发送心跳失败,Context为空: " + (appContext == null));
        }
        if (appContext == null) {
            Logger.error("发送心跳失败,Context为空");
            return;
        }
        try {
            Long startTime;
            String requestTime;
            Heartbeat.HeartbeatRequest.Builder builder;
            startTime = System.currentTimeMillis();
            requestTime = Logger.formatTime(startTime);
            String requestId = UUID.randomUUID().toString();
            builder = Heartbeat.HeartbeatRequest.newBuilder();
            builder.setSdkVersion(SdkConfig.getInstance().getSdkVersion());
            builder.setIsDebug(SdkConfig.getInstance().isTestEnv());
            builder.setBootUid(Logger.getBootUid(appContext));
            builder.setRequestId(requestId);
            builder.setDevice(DeviceUtils.getInstance().getDeviceInfo());
            builder.setApp(ExecutorHolder.getAppInfo(appContext));
            builder.setConfigEffectiveInfo(ExecutorHolder.getConfigEffectiveInfo(appContext));
            if (logInfoList != null) {
                builder.addAllLogInfo(logInfoList);
            }
            // eventStats is sent but not cleared here; only HeartbeatCallback clears it on an OK
            // reply, so the same stats repeat in every heartbeat until then.
            if (manager.eventStats != null) {
                builder.setEventStats(manager.eventStats);
            }
            builder.setRequestTime(requestTime);
            builder.setRequestTimeTs(startTime);
            if (manager.adapterIds != null && !manager.adapterIds.isEmpty()) {
                builder.addAllAdapters(manager.adapterIds);
                manager.adapterIds.clear();
            }
            Logger.debug("心跳请求数据 : " + builder);
            // A new HeartbeatCallback per request carries the manager and the listener through to
            // the reply.
            HttpClient.InstanceHolder.INSTANCE.sendRequest("https://sdk-api.example/heartbeat", builder.build().toByteArray(), new HeartbeatCallback(manager,listener));

        } catch (Throwable e) {
            Logger.error("心跳上报异常 : " + e);
        }
    }

    /**
     * 广告指标统计.
     *
     * @param context 上下文对象.
     */
    public final void reportAdStats(Context context) {
        // 上周期数据未发送成功时不再统计, 计数继续累加到下次
        if (this.eventStats != null) {
            return;
        }
        // Counters are stored as int (the delay as long) and widened to double so the rate
        // divisions below keep their fractions until the final truncation.
        double reqCount = (int) AdReporter.getValue(context, "DM_SDK_ADS_REQUEST_AD_COUNT",0);
        // With zero requests nothing is built or reset, so any show, click or delay values keep
        // accumulating into the next period.
        if (reqCount <= 0) {
            Logger.error("广告请求总数为0,不进行数据统计");
            return;
        }
        double success = (int) AdReporter.getValue(context, "DM_SDK_ADS_REQUEST_AD_SUCCESS_COUNT",0);
        double clickNum = (int) AdReporter.getValue(context, "DM_SDK_ADS_AD_CLICK_COUNT",0);
        double showNum = (int) AdReporter.getValue(context, "DM_SDK_ADS_AD_SHOW_COUNT",0);
        long showDelay = (long) AdReporter.getValue(context, "DM_SDK_ADS_FILL_DELAY_TIME",0L);
        int bidingRate = (int) (success / reqCount * 10000);
        int imprate = 0;
        int clickRate = 0;
        int imprateDelay = 0;
        // All rates are per 10,000; all but the bidding rate stay 0 unless at least one show
        // occurred. For example, 200 requests, 50 successes, 40 shows and 4 clicks give bidding
        // 2500, imp 8000 and click 1000.
        if (showNum > 0){
            if (success > 0) {
                imprate = (int) (showNum / success * 10000);
            }
            if (clickNum > 0) {
                clickRate = (int) (clickNum / showNum * 10000);
            }
            if (showDelay > 0) {
                // showDelay is total milliseconds; dividing by shows and then by 1000 gives the
                // average in whole seconds, e.g. 120,000 ms over 40 shows is 3000 ms, reported as
                // 3.
                imprateDelay = (int) (showDelay / showNum / 1000);
            }
        }
        Stats.EventStats.Builder eventBuilder = Stats.EventStats.newBuilder();
        eventBuilder.setRequestTimes((int) reqCount);
        eventBuilder.setBiddingRate(bidingRate);
        eventBuilder.setImpRate(imprate);
        eventBuilder.setClickRate(clickRate);
        eventBuilder.setImpLagAvg(imprateDelay); //单位 s

        //广告统计数据保存
        this.eventStats = eventBuilder.build();

        //日志输出
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n广告请求总次数: " + reqCount);
        buffer.append("\n请求成功次数: " + success);
        buffer.append("\n点击次数: " + clickNum);
        buffer.append("\n曝光次数: " + showNum);
        buffer.append("\n曝光总延迟时间: " + showDelay+" ms");

        buffer.append("\n\n万次请求成功率: " + bidingRate);
        buffer.append("\n万次曝光率: " + imprate);
        buffer.append("\n万次点击率: " + clickRate);
        buffer.append("\n曝光平均延迟时间: " + imprateDelay+" s");
        Logger.info("上周期广告指标情况: " + buffer);
        Logger.error("开始重置统计数据");
        // Counters are reset right after the snapshot, so every count recorded from now on belongs
        // to the next period.
        AdReporter.resetValue(context, "DM_SDK_ADS_FILL_DELAY_TIME", 0L);
        AdReporter.resetValue(context,"DM_SDK_ADS_AD_SHOW_COUNT",0);
        AdReporter.resetValue(context,"DM_SDK_ADS_AD_CLICK_COUNT",0);
        AdReporter.resetValue(context,"DM_SDK_ADS_REQUEST_AD_SUCCESS_COUNT",0);
        AdReporter.resetValue(context,"DM_SDK_ADS_REQUEST_AD_COUNT",0);
    }

    /**
     * In this class only startScheduledHeartbeat reads this flag; setForeground stores the value
     * and returns it.
     */
    public static boolean  isForeground = false; //是否前台

    public static boolean setForeground(boolean foreground) {
        isForeground = foreground;
        return isForeground;
    }

    /**
     * Separate from ConfigManager.appContext; sendHeartbeat fills it from SdkConfig when it is
     * null.
     */
    public static Context appContext;

    /**
     * 启动心跳定时器.
     */
    public void startScheduledHeartbeat() {
        try {
            // When the flag is false the call does nothing, so any timer already running stays in
            // place.
            if (isForeground) {

                // 取消已有的心跳定时任务
                ExecutorHolder.cancelScheduled();

                // 重新启动心跳请求定时器
                Logger.info("===应用切到前台,重启示例心跳定时任务===");
                // The first heartbeat fires after one full period rather than immediately, and
                // each run passes no log entries and no listener.
                ExecutorHolder.getScheduledExecutor().scheduleAtFixedRate(new Runnable() {

                    @Override
                    public void run() {
                        sendHeartbeat(HeartbeatManager.this,null, null);
                    }
                }, TimeConstants.FIVE_MINUTES_MILLIS,
                        TimeConstants.FIVE_MINUTES_MILLIS,
                        TimeUnit.MILLISECONDS);

            }
        } catch (Throwable e) {
            Logger.error("心跳定时任务重启异常 : " + e);
        }
    }

    public static class InstanceHolder {
        public static final HeartbeatManager INSTANCE = new HeartbeatManager();
    }

}
