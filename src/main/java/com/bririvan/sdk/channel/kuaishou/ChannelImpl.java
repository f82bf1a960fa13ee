/*
 * Connects the Kuaishou ad SDK to the platform's channel abstraction. initChannelSdk stores the
 * DMConfig in a static field, refreshes the platform ad configuration and calls initChannel.
 * initChannel builds an SdkConfig whose callbacks set the static channelInited flag and start the
 * SDK, and whose custom controller answers the SDK's privacy questions from the config's
 * PermissionConfig. The feed, interstitial and rewarded-video loaders share one gate: refresh the
 * config, check appId and zoneOptions, check channelInited, set a template id, resolve a channel
 * code id, then hand off to a per-format ad class. Errors are caught and turned into log lines or
 * listener cancellations.
 */
package com.bririvan.sdk.channel.kuaishou;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.common.config.PermissionConfig;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.kuaishou.FeedTemplateChannelAd;
import com.bririvan.sdk.kuaishou.KsInterstitialChannelAd;
import com.bririvan.sdk.kuaishou.KsRewardVideoChannelAd;
import com.bririvan.sdk.kuaishou.SplashAdChannel;
import com.bririvan.sdk.reporting.HeartbeatManager;
import com.bririvan.sdk.platform.base.AbstractChannel;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;

import java.util.ArrayList;

/**
 * 快手广告渠道接入
 */
public class ChannelImpl extends AbstractChannel {

    /**渠道是否初始化成功*/
    public static boolean channelInited;

    /**保存dmConfig信息供快手获取配置*/
    public static DMConfig dmConfig;

    /**
     * Stores the flag and returns the same value, so a caller can update and test it in one
     * expression; in this class only the init callbacks call it.
     */
    public static boolean setChannelInited(boolean inited) {
        channelInited = inited;
        return inited;
    }

    /**是否初始化成功*/
    @Override
    public boolean checkInit() {
        // Holds only the last result reported by the KsAdSDK init callback, and stays false until
        // onSuccess runs.
        return channelInited;
    }

    /**获取渠道id*/
    @Override
    public int getDspId() {
        // The Kuaishou dsp number from the proto enum; the start callback below records this same
        // value in the heartbeat manager.
        return UnionConfig.UnionDspId.UNION_KUAISHOU.getNumber();
    }

    /**渠道初始化*/
    @Override
    public void initChannel(Context context) {
        try {
            // Both values are required, because the permission config read next comes from
            // dmConfig; returning here leaves channelInited unchanged, so later load calls keep
            // cancelling and retrying.
            if (TextUtils.isEmpty(appId) || dmConfig == null) {
                return;
            }
            // Final so the anonymous controller below can capture it; every privacy answer given
            // to the SDK is read from this one instance.
            final PermissionConfig permissionConfig = dmConfig.getPermissionConfig();
            final SdkConfig sdkConfig = new SdkConfig.Builder()
                    .appId(appId)
                    .debug(false)
                    .setInitCallback(new KsInitCallback() {
                        // Failure resets the flag so that later load calls cancel and call
                        // initChannel again.
                        public void onFail(int code, String msg) {
                            AdReporter.error("初始化失败 : " + msg);
                            setChannelInited(false);
                        }

                        // The flag is set before start is called, so loads can pass the gate even
                        // if start later fails; the start outcome arrives at the start callback.
                        public void onSuccess() {
                            AdReporter.info("初始化成功,开始启动SDK");
                            setChannelInited(true);

                            // 启动快手SDK
                            KsAdSDK.start();
                        }
                    })
                    .setStartCallback(new KsInitCallback() {
                        // On start success the Kuaishou dsp id is appended to the shared heartbeat
                        // manager's adapterIds list, which is created here on first use.
                        public void onSuccess() {
                            AdReporter.info("SDK启动成功");
                            // 记录已启动的渠道id
                            HeartbeatManager manager = HeartbeatManager.InstanceHolder.INSTANCE;
                            int number = UnionConfig.UnionDspId.UNION_KUAISHOU.getNumber();
                            // Locking the singleton makes the null check, the creation and the add
                            // one step for threads doing the same; there is no duplicate check, so
                            // each successful start appends the id again.
                            synchronized (manager) {
                                if (manager.adapterIds == null) {
                                    manager.adapterIds = new ArrayList<>();
                                }
                                manager.adapterIds.add(Integer.valueOf(number));
                            }
                        }

                        // Start failure is only logged; channelInited keeps the true value set by
                        // the init success.
                        public void onFail(int code, String msg) {
                            AdReporter.error("SDK启动失败 : " + msg);
                        }
                    })
                    .customController( new KsCustomController() {

                        // Each controller method forwards one SDK query to PermissionConfig, so
                        // the host config decides whether phone state, location, installed apps,
                        // OAID and storage may be used and which identifiers the SDK receives.
                        @Override
                        public boolean canUsePhoneState() {
                            return permissionConfig.isCanGetPhoneState();
                        }

                        @Override
                        public String getAndroidId() {
                            return permissionConfig.getAndroidId();
                        }

                        @Override
                        public boolean canReadLocation() {
                            return permissionConfig.isCanGetLocation();
                        }

                        public Location getLocation() {
                            return permissionConfig.getLocation();
                        }

                        @Override
                        public boolean canReadInstalledPackages() {
                            return permissionConfig.isCanGetAppList();
                        }

                        @Override
                        public boolean canUseOaid() {
                            return permissionConfig.isCanGetOAID();
                        }

                        public String getOaid() {
                            return permissionConfig.getOAID();
                        }

                        public boolean canUseStoragePermission(){
                            return permissionConfig.isCanUseStorage();
                        }

                        public String getImei(){
                            return permissionConfig.getImei();
                        }
                    })
                    .build();
            // Results come back only through the callbacks above; anything thrown while building
            // or registering the config is caught below and logged, and the flag is not touched.
            KsAdSDK.init(context, sdkConfig);

        } catch (Throwable e) {
            AdReporter.error("初始化异常 : " + e);
        }
    }

    /**
     *  渠道SDK初始化
     */
    @Override
    public void initChannelSdk(Context context, DMConfig dmConfig) {
        try {
            // Must be set before initChannel, which returns early while dmConfig is null.
            ChannelImpl.dmConfig = dmConfig;

            //请求并解析广告位参数配置准备初始化
            initPlatformAdConfig();

            //初始化渠道
            initChannel(context);

            // A null dmConfig passes the steps above but throws here; the exception is caught and
            // logged, and the recommend settings are skipped.
            final PermissionConfig permissionConfig = dmConfig.getPermissionConfig();

            //个性化推荐设置
            KsAdSDK.setPersonalRecommend(permissionConfig.isUsePersonalRecommend());
            // Programmatic recommendation follows the same personal-recommend flag, so the two
            // settings always switch together.
            KsAdSDK.setProgrammaticRecommend(permissionConfig.isUsePersonalRecommend());

            AdReporter.debug("SDK版本号: " + KsAdSDK.getSDKVersion());
        } catch (Throwable e) {
            AdReporter.error("初始化异常 : " + e);
        }
    }

    /**信息流广告*/
    @Override
    public void loadChannelFeedAd(Context context, DMAdConfig dmAdConfig, ChannelAdRequestListener channelAdRequestListener) {
        try {
            //请求并解析广告位参数配置准备初始化
            initPlatformAdConfig();

            // Checked after initPlatformAdConfig has refreshed them; an empty appId or no zone
            // options cancels before any SDK call.
            if (TextUtils.isEmpty(appId) || zoneOptions == null || zoneOptions.isEmpty()) {
                if (channelAdRequestListener != null) {
                    channelAdRequestListener.onCancel("渠道参数配置获取为空");
                }
                return;
            }

            // Initialization and the ad loader both receive the application context, not the
            // caller's context.
            final Context appContext = context.getApplicationContext();

            //渠道未初化
            if (!channelInited) {
                // The current request is cancelled at once, and initChannel then runs, so a later
                // request can pass once the init callback sets the flag.
                if (channelAdRequestListener != null) {
                    channelAdRequestListener.onCancel("渠道未初始化成功");
                }

                //渠道初化
                initChannel(appContext);

                return;
            }

            //解析渠道广告参数

            final ChannelAdTracker channelAdTracker = new ChannelAdTracker();

            // Set before addConfig; the value is passed through the tracker unchanged.
            channelAdTracker.setTemplateId(20005);

            // The log prefix marks the ad format; what matters afterwards is whether the tracker
            // now holds a channel code id.
            addConfig(channelAdTracker, dmAdConfig.getCodeId(), "请求信息流广告->");

            // An empty code id means no usable slot was resolved for this code id, so the request
            // is cancelled instead of loading.
            if (TextUtils.isEmpty(channelAdTracker.getChannelCodeId())) {
                if (channelAdRequestListener != null) {
                    channelAdRequestListener.onCancel("广告位错误或获取失败,无法请求广告");
                }
                return;
            }

            //加载信息流广告
            final FeedTemplateChannelAd feedTemplateChannelAd = new FeedTemplateChannelAd();
            // The feed loader also receives dmAdConfig; the interstitial loader below does not.
            feedTemplateChannelAd.loadAd(appContext, channelAdTracker, dmAdConfig, channelAdRequestListener);

        } catch (Throwable e) {
            // Any throwable, including a NullPointerException from a null context or dmAdConfig,
            // becomes onCancel carrying the exception text.
            if (channelAdRequestListener != null) {
                channelAdRequestListener.onCancel("请求信息流广告出现异常 :" + e);
            }
        }
    }

    /**插屏广告*/
    @Override
    public void loadChannelInteractionAd(Context context, final DMAdConfig dmAdConfig, final ChannelAdRequestListener channelAdRequestListener) {
        // Same gate and order as the feed loader; only the template id, the log prefix and the
        // loader class differ.
        try {
            //请求并解析广告位参数配置准备初始化
            initPlatformAdConfig();

            if (TextUtils.isEmpty(appId) || zoneOptions == null || zoneOptions.isEmpty()) {
                if (channelAdRequestListener != null) {
                    channelAdRequestListener.onCancel("渠道参数配置获取为空");
                }
                return;
            }

            final Context appContext = context.getApplicationContext();

            //渠道未初化
            if (!channelInited) {
                if (channelAdRequestListener != null) {
                    channelAdRequestListener.onCancel("渠道未初始化成功");
                }

                //渠道初化
                initChannel(appContext);

                return;
            }

            //解析渠道广告参数

            final ChannelAdTracker channelAdTracker = new ChannelAdTracker();

            channelAdTracker.setTemplateId(50001);

            addConfig(channelAdTracker, dmAdConfig.getCodeId(), "请求插屏广告->");

            if (TextUtils.isEmpty(channelAdTracker.getChannelCodeId())) {
                if (channelAdRequestListener != null) {
                    channelAdRequestListener.onCancel("广告位错误或获取失败,无法请求广告");
                }
                return;
            }
            //加载插屏广告
            final KsInterstitialChannelAd ksInterstitialChannelAd = new KsInterstitialChannelAd();
            ksInterstitialChannelAd.loadAd(appContext, channelAdTracker, channelAdRequestListener);

        } catch (Throwable e) {
            if (channelAdRequestListener != null) {
                channelAdRequestListener.onCancel("请求插屏广告出现异常 :" + e);
            }
        }
    }

    /**加载激励视频广告*/
    @Override
    public void loadChannelRewardVideoAd(Context context, DMAdConfig dmAdConfig, ChannelAdLoadListener adLoadListener) {
        // Same gate as the feed loader, but every outcome goes to
        // ChannelAdLoadListener.onLoadCancel instead of ChannelAdRequestListener.onCancel.
        try {
            //请求并解析广告位参数配置准备初始化
            initPlatformAdConfig();

            if (TextUtils.isEmpty(appId) || zoneOptions == null || zoneOptions.isEmpty()) {
                if (adLoadListener != null) {
                    adLoadListener.onLoadCancel("渠道参数配置获取为空");
                }
                return;
            }

            final Context appContext = context.getApplicationContext();

            //渠道未初化
            if (!channelInited) {
                if (adLoadListener != null) {
                    adLoadListener.onLoadCancel("渠道未初始化成功");
                }

                //渠道初化
                initChannel(appContext);

                return;
            }

            //解析渠道广告参数

            final ChannelAdTracker channelAdTracker = new ChannelAdTracker();

            // The template id depends on orientation: a vertical screen gives 10002, anything else
            // gives 70001.
            if (OpenUtils.isVertical(appContext)) {
                channelAdTracker.setTemplateId(10002);
            } else {
                channelAdTracker.setTemplateId(70001);
            }

            addConfig(channelAdTracker, dmAdConfig.getCodeId(), "请求激励视频广告->");

            if (TextUtils.isEmpty(channelAdTracker.getChannelCodeId())) {
                if (adLoadListener != null) {
                    adLoadListener.onLoadCancel("广告位错误或获取失败,无法请求广告");
                }
                return;
            }

            //加载渠道激励视频

            final KsRewardVideoChannelAd ksRewardVideoChannelAd = new KsRewardVideoChannelAd();
            ksRewardVideoChannelAd.loadAd(appContext, channelAdTracker, dmAdConfig, adLoadListener);

        } catch (Throwable e) {
            if (adLoadListener != null) {
                adLoadListener.onLoadCancel("请求激励视频广告出现异常 :" + e);
            }
        }
    }

    /**加载开屏广告*/
    @Override
    public void requestSplash(Context context, DMAdConfig dmAdConfig, final ChannelAdLoadListener adLoadListener) {
        // Splash skips initPlatformAdConfig, the appId and zoneOptions check and the channelInited
        // check, and goes straight to resolving the code id.
        try{
            AdReporter.debug("开始处理开屏请求");
            final ChannelAdTracker channelAdTracker = new ChannelAdTracker();

            channelAdTracker.setTemplateId(60002);

            addConfig(channelAdTracker, dmAdConfig.getCodeId(), "请求开屏广告()->");

            if (TextUtils.isEmpty(channelAdTracker.getChannelCodeId())) {
                if (adLoadListener != null) {
                    adLoadListener.onLoadCancel("广告位错误或获取失败,无法请求广告");
                }
                return;
            }

            final SplashAdChannel splashAdChannel = new SplashAdChannel();
            // Unlike the other loaders, this one receives the caller's context as passed rather
            // than the application context.
            splashAdChannel.loadAd(context, channelAdTracker, dmAdConfig, adLoadListener);
        } catch (Throwable e) {
            if (adLoadListener != null) {
                adLoadListener.onLoadCancel("请求开屏广告出现异常 :" + e);
            }
        }
    }

    /**
     * 检测SDK是否集成
     */
    @Override
    public boolean sdkExists() {
        // Detects the Kuaishou SDK by loading its entry class by name; any throwable, such as
        // ClassNotFoundException or a linkage error, yields false.
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            return true;
        } catch (Throwable e) {
        }
        return false;
    }
}
