/*
 * Base class for ad channel implementations. Subclasses supply getDspId and may override
 * initChannel, checkInit and requestSplash. A splash load first copies this channel's app id and
 * zone list from the shared DspConfigStore.dspOptions into the appId and zoneOptions fields, and
 * cancels if either is missing. It then polls checkInit on a dedicated HandlerThread before
 * handing off to requestSplash. addConfig reads the same two fields, so it reflects whatever the
 * last initPlatformAdConfig call stored, and banner loads are cancelled unless a subclass
 * overrides them.
 */
package com.bririvan.sdk.platform.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.dsp.DspConfigStore;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdInterface;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;

import java.util.List;

/**
 * 功   能：所有渠道实现类继承的抽象类
 */
public abstract class AbstractChannel implements ChannelAdInterface {
    /**
     * Empty until initPlatformAdConfig finds a matching DSP entry; loadChannelSplashAd treats an
     * empty value as missing configuration.
     */
    public String appId = "";
    /**
     * Zone mappings for this channel, null until configured; addConfig searches them by the
     * platform code id.
     */
    public List<UnionConfig.UnionZoneOption> zoneOptions;

    /**
     * 获取配置信息
     */
    public void initPlatformAdConfig() {
        try {
            List<UnionConfig.UnionDspOption> adPlatformConfigs = DspConfigStore.dspOptions;
            // With no options the fields keep their previous values, which are empty or null on a
            // fresh instance.
            if (adPlatformConfigs == null || adPlatformConfigs.isEmpty()) {//集合为空或无数据，将不执行广告请求动作
                return;
            }
            for (int i = 0; i < adPlatformConfigs.size(); i++) {
                UnionConfig.UnionDspOption dspOption = adPlatformConfigs.get(i);
                // The first entry whose DSP id equals getDspId wins; if none matches, appId and
                // zoneOptions stay unchanged.
                if (dspOption != null && dspOption.getUnionDspId() == getDspId()) {
                    this.appId = dspOption.getUnionAppid();//获取渠道广告的配置信息
                    dspOption.getExpandChannelId();
                    this.zoneOptions = dspOption.getUnionZoneOptionList();
                    break;
                }
            }
        } catch (Throwable e) {
            Logger.error(name() + "initPlatformAdConfig()异常 : " + e);
        }
    }

    /**
     * Numeric DSP id that is matched against the config entries and copied into every tracker by
     * addConfig.
     */
    public abstract int getDspId();

    public void initChannel(Context context) {

    }

    @Override
    public void requestPermissions(Activity activity) {

    }

    /**
     * Because the default is false, the splash poll below never succeeds and always times out
     * unless a subclass overrides this.
     */
    public boolean checkInit() {
        return false;
    }

    @Override
    public void loadChannelSplashAd(Context context, DMAdConfig config, ChannelAdLoadListener listener) {
        try {
            Logger.info("触发开屏请求的渠道 : " + name());
            initPlatformAdConfig();//获取该渠道的appid和广告位配置
            // Cancels before any thread is created when the config gave no app id or no zones.
            if (TextUtils.isEmpty(appId) || zoneOptions == null || zoneOptions.isEmpty()) {
                if (listener != null) {
                    listener.onLoadCancel("渠道参数配置获取为空");
                }
                return;
            }

            final long startTime = System.currentTimeMillis();
            // Each splash request starts its own thread, which is stopped by quitSafely on success
            // or timeout; the polling Runnable and requestSplash run on it.
            final HandlerThread thread = new HandlerThread("HandlerThread" + name());//加载请求的子线程，匹配该渠道
            thread.start();
            final Handler handler = new Handler(thread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The deadline is measured from when the request was made, so at 50 ms per
                    // retry checkInit gets roughly 40 attempts (2000 / 50) before cancellation.
                    if (System.currentTimeMillis() - startTime > 2000) {//超过2秒钟,退出
                        thread.quitSafely();//关闭该子线程
                        if (listener != null) {
                            listener.onLoadCancel("渠道未初始化成功");
                        }
                        //初始化渠道
                        initChannel(context);
                        return;
                    }
                    if (checkInit()) {//对应的渠道初始化成功
                        thread.quitSafely();
                        // requestSplash runs on the worker thread; quitSafely lets this message
                        // finish before the looper stops.
                        requestSplash(context, config, listener);
                    } else {
                        // Re-posting the same Runnable turns it into a polling loop.
                        handler.postDelayed(this, 50);
                    }
                }
            });
        } catch (Throwable t) {
            // Only failures during setup on the caller's thread reach this handler; the posted
            // Runnable runs later on the worker thread.
            if (listener != null) {
                listener.onLoadCancel("处理开屏请求异常 :" + t);
            }
        }
    }

    /**
     * The default does nothing, so the listener receives no callback unless a subclass implements
     * the request.
     */
    public void requestSplash(Context context, DMAdConfig config, ChannelAdLoadListener listener) {

    }

    @Override
    public void loadChannelBannerAd(Context context, DMAdConfig config, ChannelAdRequestListener listener) {
        if (listener != null) {
            // The default rejects banner loads immediately with a cancel.
            listener.onCancel("该渠道未接入banner广告");
        }
    }

    /**
     * 获取渠道名称
     *
     * @return 渠道名称
     */
    public String name() {
        // Strips the package prefix and implementation suffix, so a class
        // com.bririvan.sdk.channel.x.ChannelImpl logs as "x".
        return this.getClass().getName().replace("com.bririvan.sdk.channel.", "").replace(".ChannelImpl","");
    }


    /**
     * 配置渠道的具体广告信息
     *
     * @param channelAdTracker 渠道广告具体信息
     * @param codeId           优先级的广告位id
     * @param logTag           日志中输出的信息
     */
    public void addConfig(ChannelAdTracker channelAdTracker, String codeId, String logTag) {
        // A null tracker is ignored without logging.
        if (channelAdTracker != null) {
            try {
                channelAdTracker.setDspId(getDspId());//渠道标识对应的ID
                channelAdTracker.setAppId(appId);
                channelAdTracker.setDmCodeId(codeId);//优先级的codeid
                // Only the first zone whose platform zone id equals codeId is applied; with no
                // match, the channel code id and profit margin are left unset.
                if (zoneOptions != null && !zoneOptions.isEmpty()) {
                    for (int i = 0; i < zoneOptions.size(); i++) {
                        UnionConfig.UnionZoneOption zoneOption = zoneOptions.get(i);
                        if (zoneOption != null && zoneOption.getAdZoneId().equals(codeId)) {//匹配到当前的优先级的codeid
                            channelAdTracker.setChannelCodeId(zoneOption.getUnionAdZoneId());//渠道的广告位Id
                            channelAdTracker.setProfitMargin(zoneOption.getProfitMargin());//分成的比例
                            break;
                        }
                    }
                }
                Logger.debug(name() + logTag + channelAdTracker);
            } catch (Throwable t) {
                // Any failure is logged, and the tracker keeps whatever fields were set before it.
                Logger.error(name() + "addConfig()发生异常 : " + t);
            }
        }
    }
}
