/*
 * Keeps the SDK's ad configuration in shared static state and fills it from two sources. init
 * synchronously parses a protobuf file saved earlier. requestConfig posts a protobuf request and,
 * on an OK response, saves version metadata, applies the configuration and writes the raw response
 * bytes back to that same file on a background executor. Both paths go through applyConfiguration,
 * which copies the non-empty sections into configStore and DspConfigStore. init must run first,
 * since applyConfiguration does nothing while configStore is null; requestConfig calls init itself
 * when appContext is missing.
 */
package com.bririvan.sdk.reporting;

import android.content.Context;
import android.text.TextUtils;

import com.bririvan.sdk.adconfig.AdConfigHolder;
import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.common.proto.Config;
import com.bririvan.sdk.common.proto.Configuration;
import com.bririvan.sdk.common.proto.Status;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.common.utils.DeviceUtils;
import com.bririvan.sdk.dsp.DspConfigStore;
import com.bririvan.sdk.prefs.AdReporter;
import com.bririvan.sdk.helper.FileWriteTask;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.HttpClient;
import com.bririvan.sdk.network.ResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * SDK广告配置管理类.
 */
public class ConfigManager {

    /**
     * Context.
     */
    public static Context appContext;

    /**
     * SDK配置解析保存实体类.
     */
    public static AdConfigHolder configStore;

    // 服务器返回的配置版本号
    public static String configVersion;

    /**
     * Holder idiom: the JVM creates INSTANCE only when InstanceHolder is first accessed, and class
     * initialization guarantees that creation happens once.
     */
    public static class InstanceHolder {
        public static final ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * Each call replaces configStore with a fresh holder before reading the file, so values from
     * an earlier load are dropped unless the file supplies them again; a missing or unreadable
     * file leaves the new holder empty.
     */
    public void init(Context context) {
        appContext = context;
        configStore = new AdConfigHolder();
        // 同步尝试读取本地配置文件数据
        try {
            File file = Logger.getConfigFile(appContext);
            if (!file.exists()) {
                Logger.error("示例SDK本地配置文件不存在");
                return;
            }

            // 读取本地配置文件流
            // The parse reads the whole stream, which is then closed. A parse failure lands in the
            // catch, so init leaves configStore empty but non-null.
            Configuration.ConfigurationResponse response;
            try (FileInputStream fis = new FileInputStream(file)) {
                response = Configuration.ConfigurationResponse.parseFrom(fis);
            }
            if (response == null) {
                return;
            }
            Config.Configuration configuration = response.getConfiguration();
            if (configuration == null) {
                return;
            }
            Logger.info("示例SDK本地配置文件内容 : " + configuration);
            applyConfiguration(configuration);

        } catch (Throwable e) {
            Logger.error("读取示例SDK本地配置异常 : " + e);
        }
    }

    /**
     * 请求服务端获取SDK配置.
     */
    public void requestConfig() {
        try {
            String requestTime;
            final Long startTime;
            Configuration.ConfigurationRequest.Builder builder;
            // appContext is null only when init never ran; the context is then taken from
            // SdkConfig and init reloads the local file before the request is built, because the
            // builder calls below need appContext.
            if (appContext == null) {
                SdkConfig sdkConfig = SdkConfig.getInstance();
                Context context = sdkConfig.getAppContext();
                Logger.error("示例SDK发送配置请求,Context为空: " + (context == null));
                if (context == null) {
                    return;
                }
                Logger.error("示例SDK发送配置请求,Context重新获取,开始重新初始化");
                init(context);
            }
            // The same millisecond value feeds both the formatted requestTime and requestTimeTs,
            // so the two fields describe one instant.
            startTime = System.currentTimeMillis();
            requestTime = Logger.formatTime(startTime);
            builder = Configuration.ConfigurationRequest.newBuilder();
            builder.setSdkVersion(SdkConfig.getInstance().getSdkVersion());
            builder.setIsDebug(SdkConfig.getInstance().isTestEnv());
            builder.setBootUid(Logger.getBootUid(appContext));
            // A new random UUID on every call gives each config request its own id.
            builder.setRequestId(UUID.randomUUID().toString());
            builder.setDevice(DeviceUtils.getInstance().getDeviceInfo());
            builder.setApp(ExecutorHolder.getAppInfo(appContext));
            builder.setConfigEffectiveInfo(ExecutorHolder.getConfigEffectiveInfo(appContext));
            builder.setRequestTime(requestTime);
            builder.setRequestTimeTs(startTime);
            Logger.debug("示例SDK配置请求参数 : " + builder);

            // The reply is handled by the anonymous callback below; any exception thrown while
            // building or sending the request is logged by the outer catch instead.
            HttpClient.InstanceHolder.INSTANCE.sendRequest("https://sdk-api.example/sdkconfig", builder.build().toByteArray(), new ResponseCallback() {
                @Override
                public void onSuccess(byte[] data) {
                    try {
                        Configuration.ConfigurationResponse response;
                        Status.StatusCode code;
                        Config.Configuration configuration;
                        response = Configuration.ConfigurationResponse.parseFrom(data);
                        code = response.getCode();
                        Logger.info("示例SDK配置请求完成 : " + response.toString());
                        // A non-OK status leaves the current configuration, the saved version and
                        // the local file untouched.
                        if (code != Status.StatusCode.OK) {
                            Logger.error("示例SDK配置请求失败,StatusCode = " + code);
                            return;
                        }
                        configuration = response.getConfiguration();
                        if (configuration == null) {
                            Logger.error("示例SDK请求到的配置(Configuration)为空");
                            return;
                        }

                        // configVersion is static, so it holds the latest server value even when
                        // that value is empty.
                        configVersion = configuration.getVersion();
                        if (TextUtils.isEmpty(configVersion)) {
                            Logger.error("=======示例SDK请求到的服务器配置版本号为空======");

                            // With no server version and no version saved earlier, the saved
                            // config time is reset to 0; if an older version is saved, its time is
                            // kept as it is.
                            String localConfigVersion = (String) AdReporter.getString(appContext,"DM_SDK_COMMON_CONFIG_VERSION","");
                            if (TextUtils.isEmpty(localConfigVersion)){
                                AdReporter.putValue(appContext,"DM_SDK_COMMON_CONFIG_TIME",0L);
                            }

                            Logger.reportError(Logger.buildLogEntry("AndroidInfo", "服务器返回的配置版本号为空"), null);

                        } else {
                            AdReporter.putValue(appContext,"DM_SDK_COMMON_CONFIG_VERSION",configVersion); //保存请求到的服务器配置version
                            AdReporter.putValue(appContext,"DM_SDK_COMMON_CONFIG_TIME",System.currentTimeMillis()); //保存配置版本的获取时间 UTC毫秒
                        }
                        // 保存第三方微信appId
                        AdReporter.putValue(appContext,"DM_SDK_COMMON_THIRD_WX_APP_ID",configuration.getWxAppid());

                        //刷新定义本地配置
                        applyConfiguration(configuration);
                        // 保存配置文件到本地
                        File file = Logger.getConfigFile(appContext);
                        // The raw response bytes are written, not the parsed object, so init can
                        // later read the file with the same ConfigurationResponse parser;
                        // submitting to the executor keeps the disk write out of this callback.
                        ExecutorHolder.getExecutor().submit(new FileWriteTask(file, data, "示例SDK"));
                    } catch (Throwable e) {
                        // A failure at any step above skips every step after it, including the
                        // file write, so a bad response never replaces the saved file.
                        Logger.error("示例SDK配置请求成功,数据解析异常");
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    Logger.error("示例SDK配置请求失败 : " + errorMsg);
                }
            });
        } catch (Throwable e) {
            Logger.error("示例SDK配置请求异常 : " + e);
        }
    }

    /**
     * 保存配置到本地配置实体.
     *
     * @param configuration SDK配置.
     */
    public void applyConfiguration(Config.Configuration configuration) {

        // configStore is null until init runs, so a call made before init applies nothing.
        if (configStore == null) {
            return;
        }

        // Each section replaces its stored value only when it is non-empty, so an empty list or
        // map in a response keeps the previous value instead of clearing it.
        List<Config.MediaOption> mediaOptions = configuration.getMediaOptionList();
        if (mediaOptions.size() > 0) {
            configStore.setSdkMediaOptions(mediaOptions);
        }

        List appList = configuration.getInstallAppsList();
        if (appList.size() > 0) {
            configStore.setInstallApps(appList);
        }

        Map<Integer, String> dislikeMap = configuration.getCloseButtonsMap();
        if (dislikeMap.size() > 0) {
            configStore.setDislikeMap(dislikeMap);
        }

        List<Config.NewTargetOption> newTargetOptions = configuration.getAdConfigOptionList();
        if (newTargetOptions.size() > 0) {
            configStore.setNewTargetOptions(newTargetOptions);
        }

        List<UnionConfig.UnionDspOption> dspOptions = configuration.getUnionDspOptionList();
        if (dspOptions.size() > 0) {
            // Union DSP options go to a static field of DspConfigStore rather than into
            // configStore.
            DspConfigStore.dspOptions = dspOptions;
        }
    }
}
