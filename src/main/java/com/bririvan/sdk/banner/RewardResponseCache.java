/*
 * Holds one rewarded-video request. requestAd sends the config with a RewardAdLoadCallback holding
 * this object. prepareRewardAd then downloads the video into the app cache directory. Only after
 * the file is fully written is templateAd marked ready and onRenderSuccess called. Each failure,
 * whether an empty URL, a failed download or a failed write, goes through renderFail, which logs
 * it and calls onRenderFail.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.text.TextUtils;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.AdRequester;
import com.bririvan.sdk.network.HttpClient;
import com.bririvan.sdk.network.ResponseCallback;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.utils.OpenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自有广告源激励视频: 保存请求、视频(地址及本地缓存文件)和回调, 每个responseId只回调一次曝光(showMap)和点击(clickMap).
 */
public class RewardResponseCache extends AdTracker {
    public Context appContext;
    public DMAdConfig config;
    public ChannelAdTracker tracker;
    public ChannelAdLoadListener loadListener;
    public DMTemplateAd.RewardAdListener rewardListener;
    public long bidTime = 0;//广告请求成功的时间
    public String responseId = "";
    public String videoUrl;
    public File localVideoFile;// 缓存到本地的视频
    public static Map<String, Boolean> showMap = new ConcurrentHashMap<>();// 记录页面是否已经曝光
    public static Map<String, Boolean> clickMap = new ConcurrentHashMap<>();//记录点击事件是否已经回调

    /**
     * 模板id: 竖屏 10002, 横屏 70001, 与播放页面一致.
     */
    public RewardResponseCache(Context context, DMAdConfig config, ChannelAdLoadListener listener) {
        super(context);
        // The application context is kept, so this object does not hold an Activity, and the cache
        // dir is looked up from it.
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.loadListener = listener;
        this.tracker = new ChannelAdTracker();
        this.tracker.setDspId(UnionConfig.UnionDspId.UNION_DOMOB.getNumber());
        this.tracker.setDmCodeId(config.getCodeId());
        // Orientation is read once here; rotating afterwards does not change the template id.
        this.tracker.setTemplateId(OpenUtils.isVertical(context) ? 10002 : 70001);
    }

    @Override
    public String getAdTag() {
        return "多盟->激励视频->";
    }

    /**
     * 请求广告, 结果由 RewardAdLoadCallback 处理.
     */
    public void requestAd() {
        // Each call creates a new callback and a new request for the same config.
        AdRequester.requestAds(config, new RewardAdLoadCallback(this));
    }

    /**
     * 下载视频到缓存目录, 缓存完成后广告可展示(onRenderSuccess), 失败回调 onRenderFail.
     */
    static void prepareRewardAd(final RewardResponseCache owner, DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad, final TemplateAd templateAd) {
        owner.videoUrl = ad.getMaterial().getVideoUrl();
        // A null or empty URL fails at once, with no network call.
        if (TextUtils.isEmpty(owner.videoUrl)) {
            renderFail(owner, "视频地址为空");
            return;
        }
        // The file name comes from the URL's md5, so two ads with the same video URL share one
        // cache path, and the later download overwrites it.
        final File file = new File(owner.appContext.getCacheDir(), "dm_reward_" + Logger.md5(owner.videoUrl) + ".mp4");
        HttpClient.InstanceHolder.INSTANCE.get(owner.videoUrl, new ResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // The whole video arrives as one byte array in memory before being written. The
                // stream is closed even when the write fails.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Throwable e) {
                    renderFail(owner, "视频缓存失败 : " + e);
                    return;
                }
                // Set only after a successful write, so a failed write leaves localVideoFile unset
                // and the ad not ready.
                owner.localVideoFile = file;
                templateAd.setReady(true);
                Logger.debug("多盟->激励视频->视频缓存完成 : " + file);
                if (owner.loadListener != null) {
                    owner.loadListener.onRenderSuccess(templateAd);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                renderFail(owner, "视频下载失败 : " + errorCode + ", " + errorMsg);
            }
        });
    }

    static void renderFail(RewardResponseCache owner, String msg) {
        Logger.error(owner.getAdTag() + msg);
        if (owner.loadListener != null) {
            // The callback message carries the tag prefix as well as the logged text.
            owner.loadListener.onRenderFail(ErrorResult.failed(), owner.getAdTag() + msg);
        }
    }
}
