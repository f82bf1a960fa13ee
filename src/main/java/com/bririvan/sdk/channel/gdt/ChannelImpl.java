/*
 * Connects the GDT ad SDK as one ad channel. initChannelSdk loads the platform ad config, then
 * initializes the SDK with appId; on success it sets the static channelInited flag and registers
 * the channel's DSP id with the heartbeat manager. Each ad loader builds a ChannelAdTracker
 * through prepare. prepare cancels the request through the caller's listener when appId, zone
 * options, initialization or the channel code id is missing. Only when prepare returns a tracker
 * is the matching GDT ad class created and loaded, and any thrown error is also turned into a
 * cancel callback.
 */
package com.bririvan.sdk.channel.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.gdt.GdtInterstitialAd;
import com.bririvan.sdk.gdt.GdtNativeExpressAd;
import com.bririvan.sdk.gdt.RewardVideoAd;
import com.bririvan.sdk.gdt.SplashAd;
import com.bririvan.sdk.platform.base.AbstractChannel;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.reporting.HeartbeatManager;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * 广点通广告渠道接入
 */
public class ChannelImpl extends AbstractChannel {

    /**渠道是否初始化成功*/
    public static boolean channelInited;

    /**是否初始化成功*/
    @Override
    public boolean checkInit() {
        // The flag is static, so every instance shares it, and it is set only after GDTAdSdk.init
        // returns without throwing.
        return channelInited;
    }

    /**获取渠道id*/
    @Override
    public int getDspId() {
        return UnionConfig.UnionDspId.UNION_GDT.getNumber();
    }

    /**渠道初始化*/
    @Override
    public void initChannel(Context context) {
        try {
            // With no appId the SDK is not initialized and channelInited stays false, so later
            // requests are cancelled in prepare.
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            GDTAdSdk.init(context, appId);
            // This is set after init, so an exception from GDTAdSdk.init leaves the flag false and
            // is caught below.
            channelInited = true;
            AdReporter.info("广点通初始化成功");
            // 记录已启动的渠道id
            HeartbeatManager manager = HeartbeatManager.InstanceHolder.INSTANCE;
            // Locks the shared manager while the list is created lazily and the id is added; the
            // id is added on every successful call.
            synchronized (manager) {
                if (manager.adapterIds == null) {
                    manager.adapterIds = new ArrayList<>();
                }
                manager.adapterIds.add(getDspId());
            }
        } catch (Throwable e) {
            AdReporter.error("初始化异常 : " + e);
        }
    }

    /**
     *  渠道SDK初始化
     */
    @Override
    public void initChannelSdk(Context context, DMConfig dmConfig) {
        //请求并解析广告位参数配置准备初始化
        initPlatformAdConfig();
        //初始化渠道
        initChannel(context);
    }

    /**信息流广告*/
    @Override
    public void loadChannelFeedAd(Context context, DMAdConfig dmAdConfig, ChannelAdRequestListener channelAdRequestListener) {
        try {
            // Feed requests use template id 20005 and load against the application context.
            ChannelAdTracker channelAdTracker = prepare(context, dmAdConfig, 20005, "请求信息流广告->", channelAdRequestListener::onCancel);
            if (channelAdTracker != null) {
                new GdtNativeExpressAd().loadAd(context.getApplicationContext(), channelAdTracker, channelAdRequestListener);
            }
        } catch (Throwable e) {
            channelAdRequestListener.onCancel("请求信息流广告出现异常 :" + e);
        }
    }

    /**插屏广告, 广点通插屏需要调用方的Activity*/
    @Override
    public void loadChannelInteractionAd(Context context, DMAdConfig dmAdConfig, ChannelAdRequestListener channelAdRequestListener) {
        try {
            ChannelAdTracker channelAdTracker = prepare(context, dmAdConfig, 50001, "请求插屏广告->", channelAdRequestListener::onCancel);
            if (channelAdTracker != null) {
                // The caller's context is passed unchanged here, whereas the feed and reward paths
                // switch to the application context.
                new GdtInterstitialAd().loadAd(context, channelAdTracker, channelAdRequestListener);
            }
        } catch (Throwable e) {
            channelAdRequestListener.onCancel("请求插屏广告出现异常 :" + e);
        }
    }

    /**加载激励视频广告*/
    @Override
    public void loadChannelRewardVideoAd(Context context, DMAdConfig dmAdConfig, ChannelAdLoadListener adLoadListener) {
        try {
            // Screen orientation picks the template: a vertical screen gives 10002, otherwise
            // 70001.
            int templateId = OpenUtils.isVertical(context) ? 10002 : 70001;
            ChannelAdTracker channelAdTracker = prepare(context, dmAdConfig, templateId, "请求激励视频广告->", adLoadListener::onLoadCancel);
            if (channelAdTracker != null) {
                // The reward loader is the only one that also receives dmAdConfig.
                new RewardVideoAd().load(context.getApplicationContext(), channelAdTracker, dmAdConfig, adLoadListener);
            }
        } catch (Throwable e) {
            adLoadListener.onLoadCancel("请求激励视频广告出现异常 :" + e);
        }
    }

    /**加载开屏广告*/
    @Override
    public void requestSplash(Context context, DMAdConfig dmAdConfig, ChannelAdLoadListener adLoadListener) {
        try {
            ChannelAdTracker channelAdTracker = prepare(context, dmAdConfig, 60002, "请求开屏广告()->", adLoadListener::onLoadCancel);
            if (channelAdTracker != null) {
                new SplashAd().load(context, channelAdTracker, adLoadListener);
            }
        } catch (Throwable e) {
            adLoadListener.onLoadCancel("请求开屏广告出现异常 :" + e);
        }
    }

    /**
     * 按顺序检查渠道参数配置、初始化状态及广告位, 任一不满足时取消本次请求.
     *
     * @return 解析好的渠道广告参数, 取消时为null
     */
    private ChannelAdTracker prepare(Context context, DMAdConfig dmAdConfig, int templateId, String tag, Consumer<String> cancel) {
        // Runs before the checks below, which read appId and zoneOptions.
        initPlatformAdConfig();
        // A null zone list or an empty one is treated the same as a missing appId.
        if (TextUtils.isEmpty(appId) || zoneOptions == null || zoneOptions.isEmpty()) {
            cancel.accept("渠道参数配置获取为空");
            return null;
        }
        //渠道未初化
        if (!channelInited) {
            // Cancels this request and retries initialization for a later one; the current request
            // is not resumed even if init then succeeds.
            cancel.accept("渠道未初始化成功");
            initChannel(context.getApplicationContext());
            return null;
        }
        ChannelAdTracker channelAdTracker = new ChannelAdTracker();
        channelAdTracker.setTemplateId(templateId);
        // After addConfig, an empty channel code id cancels the request, so a tracker is returned
        // only when it holds one.
        addConfig(channelAdTracker, dmAdConfig.getCodeId(), tag);
        if (TextUtils.isEmpty(channelAdTracker.getChannelCodeId())) {
            cancel.accept("广告位错误或获取失败,无法请求广告");
            return null;
        }
        return channelAdTracker;
    }

    /**
     * 检测SDK是否集成
     */
    @Override
    public boolean sdkExists() {
        try {
            // Looks the SDK class up by name, so the check never calls into the SDK; any
            // Throwable, such as ClassNotFoundException or a linkage error, yields false.
            Class.forName("com.qq.e.comm.managers.GDTAdSdk");
            return true;
        } catch (Throwable e) {
        }
        return false;
    }
}
