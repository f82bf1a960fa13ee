/*
 * Static helpers kept in one class. It covers leveled logging to Logcat under the DMSdk tag,
 * device identifiers cached in preferences, protobuf report uploads, resource lookups by name,
 * view and window tweaks, and image loading over HttpClient. Debug, info and warn depend on
 * SdkConfig.showLog, while error always logs. The name-based lookups share the static resources
 * and packageName fields, which only init sets. Image loading downloads and decodes on the network
 * thread, then posts to the main handler before touching the ImageView or the callback.
 */
package com.bririvan.sdk.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.ImageView;

import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.network.HttpClient;
import com.bririvan.sdk.network.ResponseCallback;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.prefs.AdReporter;
import com.bririvan.sdk.reporting.ExecutorHolder;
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
        // Debug, info and warn messages are dropped unless showLog is true.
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
        // Errors bypass the showLog switch.
        Log.e(TAG, msg);
    }

    /**
     * log, i and e are short aliases that forward to info and error, so they follow the same
     * showLog rule.
     */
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
        // A new SimpleDateFormat is built on each call because the formatter is not thread-safe;
        // output has millisecond precision and uses Locale.CHINA.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(time));
    }

    /**
     * 本机的SDK唯一标识, 首次生成后保存.
     */
    public static String getBootUid(Context context) {
        // An empty stored value triggers a random UUID, which is saved, so later calls return the
        // same id while the stored preference remains.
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
    public static File getConfigFile(Context context) {
        return new File(context.getFilesDir(), "dm_sdk_config");
    }

    public static String buildLogEntry(String tag, String msg) {
        // For example, tag "Init" and msg "ok" give "<formatted time> [Init] ok".
        return formatTime(System.currentTimeMillis()) + " [" + tag + "] " + msg;
    }

    /**
     * 错误日志随心跳上报.
     */
    public static void reportError(String logEntry, LogUploadCallback callback) {
        // Sends the single entry as a one-element list through the shared heartbeat manager.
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
        // The result is only logged; the caller gets no success or failure signal.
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
            // Signum 1 makes BigInteger treat the digest as positive, and %032x pads leading zeros
            // so the hex string is always 32 characters; any exception, including a null value,
            // returns an empty string.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getImei(Context context) {
        String imei = (String) AdReporter.getString(context, "DM_SDK_COMMON_IMEI", "");
        // Returns the stored value when it is present. Otherwise the stored empty value is
        // returned when phone-state access is switched off, on Android 10 or later, or without
        // READ_PHONE_STATE.
        if (!TextUtils.isEmpty(imei) || !SdkConfig.canGetPhoneState || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }
        try {
            // getDeviceId can return null, which becomes an empty string, and any exception also
            // yields an empty string.
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Throwable t) {
            error("获取IMEI异常 : " + t);
            return "";
        }
    }

    public static String getOaid(Context context) {
        // With OAID switched off, the stored value is ignored and an empty string is returned.
        if (!SdkConfig.canGetOaid) {
            return "";
        }
        return (String) AdReporter.getString(context, "DM_SDK_COMMON_OAID", "");
    }

    public static String getAndroidId(Context context) {
        String androidId = (String) AdReporter.getString(context, "DM_SDK_COMMON_ANDROID_ID", "");
        // A stored id wins; with the switch off, the stored and possibly empty value is returned
        // without reading Settings.
        if (!TextUtils.isEmpty(androidId) || !SdkConfig.canGetAndroidId) {
            return androidId;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes an empty string.
        return androidId == null ? "" : androidId;
    }

    /**
     * 按名称查找资源所用的资源表和包名.
     */
    public static Resources resources;
    public static String packageName;

    /**
     * Sets the shared fields used by every name-based lookup. getViewId, getDrawableId, getAnimId
     * and getStringId read these fields without calling init, so init, getLayoutId or getStyleId
     * must run first.
     */
    public static void init(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public static int getLayoutId(Context context, String name) {
        init(context);
        // getIdentifier returns 0 when the package has no resource with that name and type.
        return resources.getIdentifier(name, "layout", packageName);
    }

    public static int getStyleId(Context context, String name) {
        init(context);
        return resources.getIdentifier(name, "style", packageName);
    }

    public static int getViewId(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    public static int getDrawableId(String name) {
        return resources.getIdentifier(name, "drawable", packageName);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform dimension; when its identifier is missing (0), the height falls
        // back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 弹窗、页面窗口背景透明.
     */
    public static void setupWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void setupAttachedWindow(Window window) {
        // Stretches the window to fill its parent in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void removeFromParent(View view) {
        // Detaches the view only when its parent is a ViewGroup; a null view or one with no parent
        // is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 摇一摇图标.
     */
    public static void loadShakeIcon(Context context, ImageView imageView) {
        imageView.setImageResource(getDrawableId("dm_ads_shake"));
    }

    /**
     * 圆角图片, radius 单位dp.
     */
    public static void loadImage(final Context context, String url, ImageView imageView, final int radius, AdLoadCallback callback) {
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is converted from dp to pixels on every outline pass, using the
                // view's current size, so the corners follow later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), OpenUtils.dp2px(context, radius));
            }
        });
        // The outline rounds the image only when clipping is enabled.
        imageView.setClipToOutline(true);
        loadImage(context, url, imageView, callback);
    }

    /**
     * 在网络线程下载并解码图片, 在主线程显示并回调.
     */
    public static void loadImage(Context context, String url, final ImageView imageView, final AdLoadCallback callback) {
        final Handler handler = ExecutorHolder.MainHandlerHolder.handler;
        HttpClient.InstanceHolder.INSTANCE.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // Decoding runs on the network thread, and decodeByteArray returns null for data
                // that is not a valid image.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            callback.onFailure("图片解码失败");
                        } else if (!callback.onSuccess()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failures reach the callback on the main thread as "code : msg", for
                        // example "404 : Not Found", or -1 with the exception text when the call
                        // itself failed.
                        callback.onFailure(code + " : " + msg);
                    }
                });
            }
        });
    }

    /**
     * 广告销毁时调用; 图片不做缓存, 没有需要释放的资源.
     */
    public static void release(Context context) {
        debug("图片资源已释放");
    }

    public static int getAnimId(String name) {
        return resources.getIdentifier(name, "anim", packageName);
    }

    public static int getStringId(String name) {
        return resources.getIdentifier(name, "string", packageName);
    }

    /**
     * 加载中动画, 图片资源直接显示.
     */
    public static void loadGif(Context context, int drawableId, ImageView imageView) {
        // Sets the resource directly; no GIF decoding happens here.
        imageView.setImageResource(drawableId);
    }

    /**
     * 图片不做缓存, 无需预加载.
     */
    public static void preloadImage(Context context, String url) {
        debug("图片预加载 : " + url);
    }
}
