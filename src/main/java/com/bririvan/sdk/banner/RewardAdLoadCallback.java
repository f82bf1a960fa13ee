/*
 * Handles the outcome of a reward-video bid request for one RewardResponseCache. On a response it
 * stamps the bid time and a fresh responseId, and it rejects an empty list or a null first ad with
 * a load-fail. Otherwise it registers unshown and unclicked state for the responseId, wraps the
 * first ad in a RewardTemplateAd priced from its bid, reports load success, and hands preparation
 * to the shared executor. Every result goes to the owner's loadListener, and any throwable in the
 * response path is also turned into a load-fail.
 */
package com.bririvan.sdk.banner;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.callback.BidCallback;
import com.bririvan.sdk.reporting.ExecutorHolder;
import com.bririvan.sdk.helper.Logger;

import java.util.List;
import java.util.UUID;

/**
 * 激励视频广告加载回调实现
 *
 * 当广告数据加载成功后，创建广告模板并在线程池中完成后续准备
 */
final class RewardAdLoadCallback implements BidCallback {
    /**
     * The cache whose fields this callback writes and whose listeners it notifies; the template ad
     * reaches the same cache through this field.
     */
    final RewardResponseCache owner;

    RewardAdLoadCallback(RewardResponseCache owner) {
        this.owner = owner;
    }

    @Override
    public void onBidResponse(final List<DMAdsApi.RTBAdsResponseInfo.Seat.Ad> adDataList, int adSourceType) {
        try {
            // 标记竞价请求成功的时间
            owner.bidTime = System.currentTimeMillis();
            // 为请求事件设置时间戳
            if (owner.tracker != null) {
                owner.tracker.setBidTs(owner.bidTime);
            }
            // A new random id per response keys the static show and click maps, so state recorded
            // for an earlier response is not looked up for this one.
            owner.responseId = UUID.randomUUID().toString();
            Logger.debug("多盟->激励视频->广告请求成功的时间: " + owner.bidTime + " ms,responseId : " + owner.responseId);
            // A null or empty list reports a load fail; no show or click state is created for
            // this responseId.
            if (adDataList == null || adDataList.isEmpty()) {
                if (owner.loadListener != null) {
                    owner.loadListener.onLoadFail(owner.tracker, "多盟->激励视频->数据为空");
                }
                return;
            }
            // 取第一个广告
            final DMAdsApi.RTBAdsResponseInfo.Seat.Ad firstAd = adDataList.get(0);
            if (firstAd == null) {
                if (owner.loadListener != null) {
                    owner.loadListener.onLoadFail(owner.tracker, "多盟->激励视频->广告内容为空");
                }
                return;
            }
            // 初始化曝光状态为 false
            RewardResponseCache.showMap.put(owner.responseId, false);
            // 初始化点击回调状态
            RewardResponseCache.clickMap.put(owner.responseId, false);
            // 创建广告模板
            final TemplateAd templateAd = new RewardTemplateAd(this, firstAd, adSourceType);
            // 设置竞价价格
            final long price = firstAd.getBidPrice();
            // The first ad's bid price goes on the template and, when a tracker exists, into both
            // its price and bid price.
            templateAd.setBidPrice(price);
            if (owner.tracker != null) {
                owner.tracker.setPrice(price);
                owner.tracker.setBidPrice(price);
            }
            if (owner.loadListener != null) {
                // Load success is reported before preparation; render success follows once the
                // video is cached.
                owner.loadListener.onLoadSuccess(templateAd, owner.tracker);
            }
            // 提交到线程池完成后续初始化
            ExecutorHolder.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    // prepareRewardAd runs off the calling thread and receives the same template
                    // object that onLoadSuccess already handed out.
                    RewardResponseCache.prepareRewardAd(owner, firstAd, templateAd);
                }
            });
        } catch (Throwable t) {
            // The catch covers every step from the timestamp onward, so a throwable raised after
            // onLoadSuccess, such as from the executor submit, also reaches onLoadFail.
            if (owner.loadListener != null) {
                owner.loadListener.onLoadFail(owner.tracker, "多盟->激励视频->数据请求出错 : " + t);
            }
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        // The failure message is passed through unchanged; this path sets no bid time or
        // responseId and adds no map entries.
        if (owner.loadListener != null) {
            owner.loadListener.onLoadFail(owner.tracker, msg);
        }
    }
}
