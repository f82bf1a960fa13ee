/*
 * Gathers device identifiers, hardware, screen, network, carrier, location and installed-app data
 * into static fields and assembles them into a DMDevice.Device message. initialize must run first
 * with a Context: it stores that context statically, submits an IpFetchTask and fills the cached
 * fields that getDeviceInfo later copies. If the context is still null, getDeviceInfo runs
 * initialize itself. Network type is read fresh on every getDeviceInfo call, while the
 * installed-app list is filled by a task on ExecutorHolder's executor, so a message built soon
 * after initialize may still carry an empty list. Most methods catch Throwable and log it,
 * returning defaults instead of failing.
 */
package com.bririvan.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.system.Os;
import android.system.StructStat;
import android.system.StructTimespec;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.bririvan.sdk.adconfig.AdConfigHolder;
import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.common.proto.DMDevice;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.reporting.ConfigManager;
import com.bririvan.sdk.reporting.ExecutorHolder;
import com.bririvan.sdk.tools.IpFetchTask;
import com.bririvan.sdk.helper.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceUtils {

    public String primaryMarketPackage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "com.heytap.market" : "com.oppo.market";

    public String vivoAppStorePackage = "com.bbk.appstore";

    public String huaweiMarketPackage = "com.huawei.appmarket";

    public String xiaomiMarketPackage = "com.xiaomi.market";

    /**
     * Public IP taken from the first line read by fetchPublicIp; it stays "" until that succeeds,
     * which is the condition refreshIpInfo checks.
     */
    public static String ip = "";
    public static String ipv6 = "";

    /**
     * Built once by refreshIpInfo and null until then; getDeviceInfo leaves the geo field unset
     * while it is null.
     */
    public static DMDevice.Device.Geo geo;

    public static int operator = 0;

    /**
     * Cached coordinate; zero or negative values are treated as absent by buildGeo, which then
     * tries SdkConfig.location.
     */
    public static double longitude;

    public static double latitude;

    /**
     * Replaced as a whole by the background task in loadInstalledApps and never mutated in place.
     * It holds the subset of the configured app list that has a resolvable launch activity.
     */
    public static List<String> installedApps = new ArrayList<>();

    public static String bootMark = ""; // 系统启动标识

    public static String updateMark = ""; // 系统启动更新标识

    public static String imei = "";

    /**
     * Each Md5 field holds Logger.md5 of its raw value and stays "" when the raw value is empty.
     */
    public static String imeiMd5 = "";

    public static String oaid = "";

    public static String oaidMd5 = "";

    public static String androidId = "";

    public static String androidIdMd5 = "";

    public static String brand = "";

    public static String model = "";

    public static String manufacturer = "";

    public static int deviceType;

    public static String osVersion = "";

    public static int width;

    public static int height;

    /**
     * Context stored by initialize; every system-service lookup here uses it, and getDeviceInfo
     * treats null as a sign that initialization has not happened.
     */
    public static Context context;

    /**
     * 当无法首次获取时,默认返回未知
     */
    public int fallbackNetworkType = 0;

    /**
     * Holder idiom: the single instance is created on first access to InstanceHolder, and class
     * initialization guarantees this happens once.
     */
    public static class InstanceHolder {
        public static final DeviceUtils instance = new DeviceUtils();
    }

    public static DeviceUtils getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Fills only what is still missing: geo while it is null and the IP while it is empty, so
     * repeated calls do no work once both are set. A failure is logged and leaves the fields for a
     * later call.
     */
    public static void refreshIpInfo(DeviceUtils utils) {
        try {
            if (geo == null) {
                geo = utils.buildGeo();
            }
            if (TextUtils.isEmpty(ip)) {
                utils.fetchPublicIp();
            }
        } catch (Throwable t) {
            Logger.error("DeviceUtils 旧版本获取ip信息异常: " + t);
        }
    }

    public void initialize(Context context) {
        try {
            // Must be stored before the helpers below, which read the static context rather than
            // this parameter.
            DeviceUtils.context = context;
            // Runs asynchronously; the identifier reads below do not wait for it.
            ExecutorHolder.getExecutor().submit(new IpFetchTask(this));
            imei = Logger.getImei(context);
            if (!TextUtils.isEmpty(imei)) {
                imeiMd5 = Logger.md5(imei);
            }
            oaid = Logger.getOaid(context);
            if (!TextUtils.isEmpty(oaid)) {
                oaidMd5 = Logger.md5(oaid);
            }
            androidId = Logger.getAndroidId(context);
            if (!TextUtils.isEmpty(androidId)) {
                androidIdMd5 = Logger.md5(androidId);
            }

            // Brand, model and manufacturer are normalized to "" when empty, with brand also
            // lower-cased. They must be set before getDeviceType, which compares manufacturer and
            // model.
            String brand = Build.BRAND;
            DeviceUtils.brand = TextUtils.isEmpty(brand) ? "" : brand.toLowerCase();
            String model = Build.MODEL;
            DeviceUtils.model = TextUtils.isEmpty(model) ? "" : model;
            String manufacturer = Build.MANUFACTURER;
            DeviceUtils.manufacturer = TextUtils.isEmpty(manufacturer) ? "" : manufacturer;

            // 获取设备类型
            deviceType = getDeviceType();
            osVersion = "Android " + Build.VERSION.RELEASE;

            // 获取屏幕宽高
            width = OpenUtils.getScreenWidth(DeviceUtils.context);
            height = OpenUtils.getScreenHeight(DeviceUtils.context);

            bootMark = getBootId();
            updateMark = getDataDirTimestamp();
            // 加载已安装应用
            loadInstalledApps("设备信息初始化");
            // 获取运营商信息
            operator = getOperatorType();
            // 获取 ipv6
            ipv6 = getIpv6Address();
        } catch (Throwable t) {
            // An exception stops the remaining steps, so fields after the failing one keep their
            // previous or default values.
            Logger.error("DeviceUtils 初始化异常 : " + t);
        }
    }

    public DMDevice.Device getDeviceInfo() {
        DMDevice.Device.Builder builder = DMDevice.Device.newBuilder();
        try {
            // A null context means initialize has not run with one. The SDK's stored application
            // context is used to run it now; if that is also null, the builder is still filled
            // from the empty defaults.
            if (context == null) {
                SdkConfig.getInstance();
                Context context = SdkConfig.appContext;
                Logger.error("getDeviceInfo()->Context为空,已重新获取: " + (context == null));
                if (context != null) {
                    Logger.error("getDeviceInfo()->Context重新获取后不为空,开始重新初始化");
                    initialize(context);
                }
            }
            builder.setIp(ip);
            builder.setImei(imei);
            builder.setImeiMd5(imeiMd5);
            builder.setOaid(oaid);
            builder.setOaidMd5(oaidMd5);
            builder.setAndroidId(androidId);
            builder.setAndroidIdMd5(androidIdMd5);
            builder.setDeviceType(deviceType);
            builder.setBrand(brand);
            builder.setModel(model);
            builder.setOs(1);
            builder.setOsv(osVersion);
            // Unlike the other fields, network type is queried live on each call rather than
            // cached.
            builder.setNetwork(getNetworkType());
            builder.setOperator(operator);
            builder.setWidth(width);
            builder.setHeight(height);
            if (null != geo) {
                builder.setGeo(geo);
            }
            builder.addAllInstalledApp(installedApps);
            builder.setBootMark(bootMark);
            builder.setUpdateMark(updateMark);
            builder.setIpv6(ipv6);
            builder.setUserAgent(WebSettings.getDefaultUserAgent(DeviceUtils.context));
            // Orientation is 1 when OpenUtils reports vertical and 2 otherwise.
            builder.setOrientation(!OpenUtils.isVertical(DeviceUtils.context) ? 2 : 1);
        } catch (Throwable t) {
            // A failure part way leaves the fields already set in the builder, so a partial
            // message is still returned rather than null.
            Logger.error("获取的设备信息异常 : " + t);
        }
        return builder.build();
    }

    public final DMDevice.Device.Geo buildGeo() {
        DMDevice.Device.Geo.Builder geoBuilder = DMDevice.Device.Geo.newBuilder();
        try {
            // Falls back to SdkConfig.location only when a cached coordinate is not positive; once
            // read, the values are cached statically for later calls.
            if (longitude <= 0 || latitude <= 0) {
                SdkConfig.getInstance();
                Location location = SdkConfig.location;
                if (location != null) {
                    Logger.error("根据用户手动传入的定位信息来获取经纬度");
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    Logger.error("用户传入的定位信息为空,无法获取经纬度");
                }
            }
            // Both coordinates must be positive to be set, so a point with a negative longitude or
            // latitude yields an empty Geo. For example, lon 120.0 with lat 30.0 is set, while lon
            // -70.0 with lat 30.0 is not.
            if (longitude > 0 && latitude > 0) {
                geoBuilder.setLon(longitude);
                geoBuilder.setLat(latitude);
            }
        } catch (Throwable t) {
            Logger.error("获取定位异常 :" + t);
        }
        return geoBuilder.build();
    }

    public final int getNetworkType() {
        // Result codes are 0 for unknown or unavailable, 1 for WiFi, and 2 to 5 for 2G through 5G
        // mobile subtypes. For example, an LTE subtype gives 4, and an unlisted subtype falls back
        // to fallbackNetworkType.
        int networkType = fallbackNetworkType;
        try {
            if (null != context) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null != connectivityManager) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // No active network, or one that is unavailable, keeps the fallback; other
                    // connection types also keep it because no branch matches them.
                    if (networkInfo == null || !networkInfo.isAvailable()) {
                        networkType = fallbackNetworkType;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkType = 1;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        switch (networkInfo.getSubtype()) {
                            // 2G 网络
                            case TelephonyManager.NETWORK_TYPE_GPRS:    // GPRS 网络
                            case TelephonyManager.NETWORK_TYPE_EDGE:    // EDGE 网络
                            case TelephonyManager.NETWORK_TYPE_CDMA:    // CDMA 网络
                            case TelephonyManager.NETWORK_TYPE_1xRTT:   // 1xRTT CDMA 网络
                            case TelephonyManager.NETWORK_TYPE_IDEN:    // IDEN 网络
                            case TelephonyManager.NETWORK_TYPE_GSM:     // GSM 网络
                                networkType = 2;
                                break;
                            // 3G 网络
                            case TelephonyManager.NETWORK_TYPE_UMTS:    // UMTS 网络
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:  // EVDO_0 CDMA 网络
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:  // EVDO_A CDMA 网络
                            case TelephonyManager.NETWORK_TYPE_HSDPA:   // HSDPA 网络
                            case TelephonyManager.NETWORK_TYPE_HSUPA:   // HSUPA 网络
                            case TelephonyManager.NETWORK_TYPE_HSPA:    // HSPA 网络
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:  // EVDO_B 网络
                            case TelephonyManager.NETWORK_TYPE_EHRPD:   // EHRPD 网络
                            case TelephonyManager.NETWORK_TYPE_HSPAP:   // HSPA+ 网络
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: // TD-SCDMA 网络
                                networkType = 3;
                                break;
                            // 4G 网络
                            case TelephonyManager.NETWORK_TYPE_LTE:     // LTE 网络
                            case TelephonyManager.NETWORK_TYPE_IWLAN:   // IWLAN 网络
                            case 19:                                    // LTE_CA 网络
                                networkType = 4;
                                break;
                            // 5G 网络
                            case TelephonyManager.NETWORK_TYPE_NR:
                                networkType = 5;
                                break;
                            default:
                                networkType = fallbackNetworkType;
                                break;
                        }
                    }
                }
            } else {
                Logger.error("mContext对象为空,无法获取设备所处的网络环境");
            }
        } catch (Throwable throwable) {
            Logger.error("获取设备所处的网络环境异常 : " + throwable);
        }
        return networkType;
    }

    public final int getDeviceType() {
        // Screen size classes below LARGE count as phones. For example, a NORMAL layout leaves
        // isPhone true, and the method returns 0 after the device-name line.
        boolean isPhone = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (!isPhone) {
            // A large screen reported with an unknown or generic manufacturer is still classed as
            // phone (0).
            if (DeviceUtils.manufacturer.equalsIgnoreCase("unknown") || DeviceUtils.manufacturer.equalsIgnoreCase("generic")) {
                return 0;
            }
        }

        String deviceName = Build.DEVICE;
        // A Build.DEVICE containing phone, Phablet or TabletPC also forces 0; the match is
        // case-sensitive.
        isPhone = isPhone || deviceName.contains("phone") || deviceName.contains("Phablet") || deviceName.contains("TabletPC");
        if (isPhone) {
            return 0;
        }

        try {
            // Tablet (1) when the size class is LARGE or above, or when density is at least 2 and
            // both dimensions reach 600dp. For example, 1600x1200 px at density 2 is 800x600 dp.
            boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            boolean isTabletMetric = ((metrics.density >= 2) && (widthDp >= 600) && (heightDp >= 600));
            isTablet = isTablet || isTabletMetric;

            if (isTablet) {
                return 1;
            }
            // Manufacturer unknown combined with model and product both equal to sdk, ignoring
            // case, also yields 1.
            isTablet = (DeviceUtils.manufacturer.equalsIgnoreCase("unknown") && DeviceUtils.model.equalsIgnoreCase("sdk"))
                    && Build.PRODUCT.equalsIgnoreCase("sdk");
            if (isTablet) {
                return 1;
            }
        } catch (Throwable t) {
        }

        try {
            boolean isConnectedTV = false;
            // Above API 23 the television system feature decides. On older releases, an unknown
            // manufacturer with a model starting with AFT counts as TV. TV returns 3, and anything
            // not matched returns 2.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                PackageManager pm = context.getPackageManager();
                isConnectedTV = pm.hasSystemFeature("android.hardware.type.television");
            } else {
                isConnectedTV = (DeviceUtils.manufacturer.equalsIgnoreCase("unknown") && DeviceUtils.model.startsWith("AFT"));
            }
            if (isConnectedTV) {
                return 3;
            }
        } catch (Throwable t) {
        }
        return 2;
    }

    public void loadInstalledApps(String from) {
        try {
            AdConfigHolder adConfig = ConfigManager.configStore;
            Context context = DeviceUtils.context;
            // Needs both the static context and a loaded config; without them the call only logs
            // and returns, and installedApps keeps its previous value.
            if (null == context || null == adConfig) {
                Logger.error(from + "->Context为null或配置信息为空,暂不获取安装列表 : " + (null == context));
                return;
            }
            List<String> appList = adConfig.getAppList();
            PackageManager packageManager = context.getPackageManager();
            if (null == packageManager || null == appList || appList.isEmpty()) {
                Logger.debug(from + "->安装列表白名单为空或PackageManager对象为空 : " + (null == packageManager));
                return;
            }
            // Runs on the shared executor so the per-package lookups do not block the caller. A
            // package counts as installed only if it has a launch intent that resolves to an
            // activity.
            ExecutorHolder.getExecutor().submit(() -> {
                List<String> installedApps = new ArrayList<>();
                for (int i = 0; i < appList.size(); i++) {
                    String packageName = appList.get(i);
                    try {
                        if (!TextUtils.isEmpty(packageName)) {
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                            if (launchIntent != null && launchIntent.resolveActivity(packageManager) != null) {
                                installedApps.add(packageName);
                            }
                        }
                    } catch (Throwable t) {
                        Logger.error(from + "->查询 " + packageName + " 是否安装时,存在异常 :" + t);
                    }
                }
                // The list is collected locally first and swapped in at the end, so a failure on
                // one package skips only that entry and readers never see a half-filled list.
                DeviceUtils.installedApps = installedApps;
                Logger.debug(from + "->安装列表获取成功 : " + DeviceUtils.installedApps);
            });
        } catch (Throwable t) {
            Logger.error(from + "->获取安装列表异常 : " + t);
        }
    }

    public final String getBootId() {
        String id = "";
        try {
            File procFile = new File("/proc/sys/kernel/random/boot_id");
            if (procFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(procFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    // The first line is trimmed and cut to 36 characters. If it is shorter,
                    // substring throws, the inner catch swallows it, and id keeps the whole
                    // trimmed line. A missing file returns "".
                    id = reader.readLine().trim();
                    id = id.substring(0, 36);
                } catch (Throwable t) {
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error("获取系统启动标识异常 : " + t);
        }
        return id;
    }

    public final void fetchPublicIp() {
        BufferedReader bufferedReader = null;
        try {
            URL url = new URL("https://checkip.amazonaws.com");
            bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
            // Only the first response line is kept. On any failure ip keeps its previous value,
            // and the finally block still logs it.
            ip = bufferedReader.readLine();
        } catch (Throwable t) {
        } finally {
            Logger.debug("请求到的ip地址: " + ip);
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException t) {
                }
            }
        }
    }

    /**
     * 获取IPv6地址
     */
    public final String getIpv6Address() {
        // Returns the first non-loopback address whose text contains a colon and does not start
        // with fe80:, scanning interfaces in enumeration order. With no match, or on an exception,
        // the result is "".
        String address = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String addr = inetAddress.getHostAddress();
                        // Splitting on colon gives more than one part for IPv6 text, while a
                        // dotted IPv4 address gives one.
                        boolean isIPv6 = addr.split(":").length > 1;
                        if (isIPv6 && !addr.startsWith("fe80:")) {
                            Logger.debug("获取到的ipv6地址: " + addr);
                            // The text ::1 ends the scan and returns "" instead of being used as
                            // the address.
                            if ("::1".equals(addr)) {
                                return address;
                            }
                            address = addr;
                            return address;
                        }
                    }
                }
            }
        } catch (Exception t) {
        }
        return address;
    }

    /**
     * 获取运营商类型
     */
    public final int getOperatorType() {
        // Maps the SIM operator code prefix to 1, 2 or 3. The 46015 prefix only changes the logged
        // name and leaves type 0, as do empty or unmatched codes and a missing TelephonyManager.
        int type = 0;
        String operatorName = "";
        if (null == context) {
            Logger.error("mContext对象为空,无法获取设备运营商");
            return type;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            String operator = tm.getSimOperator();
            operatorName = operator;
            if (!TextUtils.isEmpty(operator)) {
                if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46004") || operator.startsWith("46007")) {
                    //中国移动
                    type = 1;
                    operatorName = "中国移动";
                }
                if (operator.startsWith("46001") || operator.startsWith("46006") || operator.startsWith("46009")) {
                    //中国联通
                    type = 2;
                    operatorName = "中国联通";
                }
                if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
                    //中国电信
                    type = 3;
                    operatorName = "中国电信";
                }
                if (operator.startsWith("46015")) {
                    //中国广电
                    operatorName = "中国广电";
                }
            }

        }
        Logger.debug("获取的运营商: " + operatorName + " ,operator = " + type);
        return type;
    }

    public final String getDataDirTimestamp() {
        try {
            // Encodes the access time of /data/data as seconds.nanoseconds. On API 27 and newer
            // the nanoseconds come from st_atim without zero padding, so tv_sec 12 and tv_nsec 5
            // give "12.5". Older releases append ".0" to whole seconds, and a failure returns "".
            StructStat stat = Os.stat("/data/data");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                StructTimespec timespec = stat.st_atim;
                return timespec.tv_sec + "." + timespec.tv_nsec;
            } else {
                return stat.st_atime + ".0";
            }
        } catch (Throwable t) {
            Logger.error("获取系统启动更新标识异常 : " + t);
        }
        return "";
    }
}
