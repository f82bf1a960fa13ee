package com.bririvan.sdk.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.network.HttpClient;
import com.bririvan.sdk.network.ResponseCallback;
import com.bririvan.sdk.prefs.AdReporter;
import com.bririvan.sdk.reporting.HeartbeatManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * SDK日志及设备标识工具类.
 */
public class Logger {

    public static final String TAG = "DMSdk";

    public static void debug(String msg) {
        if (SdkConfig.showLog) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (SdkConfig.showLog) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String msg) {
        if (SdkConfig.showLog) {
            Log.w(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(time));
    }

    /**
     * 本机的SDK唯一标识, 首次生成后保存.
     */
    public static String getBootUid(Context context) {
        String uid = (String) AdReporter.getString(context, "DM_SDK_COMMON_BOOT_UID", "");
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            AdReporter.putValue(context, "DM_SDK_COMMON_BOOT_UID", uid);
        }
        return uid;
    }

    /**
     * SDK配置缓存文件.
     */
    public static File getLogFile(Context context) {
        return new File(context.getFilesDir(), "dm_sdk_config");
    }

    public static String buildLogEntry(String tag, String msg) {
        return formatTime(System.currentTimeMillis()) + " [" + tag + "] " + msg;
    }

    /**
     * 错误日志随心跳上报.
     */
    public static void reportError(String logEntry, LogUploadCallback callback) {
        HeartbeatManager.sendHeartbeat(HeartbeatManager.InstanceHolder.INSTANCE, Collections.singletonList(logEntry), callback);
    }

    /**
     * 渠道Tracker批量上报.
     */
    public static void reportTrackers(Context context, int dspId, String url, String adPositionId,
                                      List<UnionTracker.UnionDspTracker> trackers, String tag) {
        UnionTracker.UnionTrackerRequest request = UnionTracker.UnionTrackerRequest.newBuilder()
                .setDspId(dspId)
                .setAdZoneId(adPositionId == null ? "" : adPositionId)
                .addAllUnionDspTracker(trackers)
                .build();
        debug(tag + "上报 : " + request);
        HttpClient.InstanceHolder.INSTANCE.sendRequest(url, request.toByteArray(), new ResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                debug(tag + "上报成功");
            }

            @Override
            public void onFailed(int code, String msg) {
                error(tag + "上报失败 : " + code + ", " + msg);
            }
        });
    }

    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getImei(Context context) {
        String imei = (String) AdReporter.getString(context, "DM_SDK_COMMON_IMEI", "");
        if (!TextUtils.isEmpty(imei) || !SdkConfig.canGetPhoneState || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }
        try {
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Throwable t) {
            error("获取IMEI异常 : " + t);
            return "";
        }
    }

    public static String getOaid(Context context) {
        if (!SdkConfig.canGetOaid) {
            return "";
        }
        return (String) AdReporter.getString(context, "DM_SDK_COMMON_OAID", "");
    }

    public static String getAndroidId(Context context) {
        String androidId = (String) AdReporter.getString(context, "DM_SDK_COMMON_ANDROID_ID", "");
        if (!TextUtils.isEmpty(androidId) || !SdkConfig.canGetAndroidId) {
            return androidId;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
