/*
 * Holds ad-serving configuration in static fields shared by every instance: per-media options, a
 * list of app package names, a dislike-reason map keyed by integer code, and newer targeting
 * options. The setters swap in the caller's collection by reference. The getters for the app list
 * and the dislike map fill the current collection with built-in defaults when it is empty, so
 * readers get values even before any server config is set.
 */
package com.bririvan.sdk.adconfig;

import com.bririvan.sdk.common.proto.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 广告配置（媒体配置、屏蔽应用列表、dislike列表）
 */
public class AdConfigHolder {
    /**
     * 媒体级配置
     */
    public static List<Config.MediaOption> mediaOptions = new ArrayList<>();

    /**
     * 屏蔽的App
     */
    public static List<String> appList = new ArrayList<>();

    /**
     * 关闭反馈Map
     */
    public static Map<Integer, String> dislikeMap = new HashMap<>();

    /**
     * 新的通用配置
     */
    public static List<Config.NewTargetOption> newTargetOptions = new ArrayList<>();

    public void setSdkMediaOptions(List<Config.MediaOption> mediaOptions) {
        AdConfigHolder.mediaOptions = mediaOptions;
    }

    public void setInstallApps(List<String> appList) {
        AdConfigHolder.appList = appList;
    }

    public void setDislikeMap(Map<Integer, String> dislikeMap) {
        AdConfigHolder.dislikeMap = dislikeMap;
    }

    public void setNewTargetOptions(List<Config.NewTargetOption> newTargetOptions) {
        AdConfigHolder.newTargetOptions = newTargetOptions;
    }

    public List<String> getAppList() {
        // The defaults are written into the shared list itself, so the first call on an empty list
        // fills it for every later reader; an empty list passed to setInstallApps is filled the
        // same way.
        if (appList.isEmpty()) {
            appList.add("com.taobao.taobao");
            appList.add("com.jingdong.app.mall");
            appList.add("com.sankuai.meituan");
            appList.add("com.sankuai.meituan.takeoutnew");
            appList.add("com.sdu.didi.psnger");
            appList.add("com.smile.gifmaker");
            appList.add("com.kuaishou.nebula");
            appList.add("com.baidu.searchbox");
            appList.add("com.eg.android.AlipayGphone");
            appList.add("com.taobao.litetao");
            appList.add("com.taobao.live");
        }
        return appList;
    }

    public Map<Integer, String> getDislikeMap() {
        // This uses the same lazy default as getAppList: codes 101 to 104 map to four built-in
        // feedback reasons, added only while the map is empty.
        if (dislikeMap.isEmpty()) {
            dislikeMap.put(101, "不感兴趣");
            dislikeMap.put(102, "已经看过了");
            dislikeMap.put(103, "广告质量差");
            dislikeMap.put(104, "屏蔽此类广告");
        }
        return dislikeMap;
    }

    @Override
    public String toString() {
        return "AdConfig{" +
                "广告位配置= " + mediaOptions +
                ", appList= " + appList +
                ", dislikeMap= " + dislikeMap +
                ", 新通用配置= " + newTargetOptions +

                '}';
    }
}
