/*
 * Chooses the winning channel ad by price and keeps a sorted cache pool of winners.
 * selectHighestBid walks the candidates in one pass, keeping the highest price and collecting
 * every other candidate as a loser, then tells each loser the winning price. TemplateAd losers are
 * notified through biddingFailedPrivate, which is given a shared tracker list that is sent in one
 * batch report; other ads use their own biddingFailed. cacheWinningAd stamps the winner with an
 * expiry, adds it to the pool and re-sorts the pool; the remaining helpers build per-channel
 * tracker records.
 */
package com.bririvan.sdk.bidding;

import android.content.Context;

import com.bririvan.sdk.config.TimeoutConfig;
import com.bririvan.sdk.channel.BidResult;
import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @description: 竞价相关
 */
public class BiddingManager {

    /**
     * 从多个渠道的广告中，按照出价选出竞价成功的广告，其余渠道上报竞败
     *
     * @param bidResultList 所有渠道缓存的广告
     * @return 获取最高竞价的渠道缓存的广告
     */
    public BidResult selectHighestBid(Context context, int dspId, List<BidResult> bidResultList, String adPositionId, String logPrefix) {
        // Every non-null candidate that is not the final winner ends up here, including earlier
        // leaders that were overtaken.
        List<BidResult> biddingFailedChannel = new ArrayList<>();
        BidResult maxCache = null;
        for (int i = 0; i < bidResultList.size(); i++) {
            BidResult bidResult = bidResultList.get(i);
            if (null == bidResult) {
                continue;
            }

            Logger.debug(logPrefix + "竞价渠道: " + bidResult.channelName + " ,价格 = " + bidResult.bidPrice + " 分," + "竞价渠道 : " + bidResultList.size() + " 个");

            // The first non-null entry becomes the provisional winner without any comparison.
            if (null == maxCache) {
                maxCache = bidResult;
                continue;
            }

            // Only a strictly greater price takes the lead, so on equal prices the earlier entry
            // wins. For example, prices 50, 80, 80 give the second entry as winner and the first
            // and third as losers.
            if (bidResult.bidPrice > maxCache.bidPrice) {
                biddingFailedChannel.add(maxCache);
                maxCache = bidResult;
                continue;
            }

            biddingFailedChannel.add(bidResult);
        }
        // The caller's list is emptied even when no winner is found, so this call consumes the
        // candidates.
        bidResultList.clear();
        if (null != maxCache) {
            Long finalWinnerBidPrice = maxCache.bidPrice;
            Logger.info(logPrefix + "竞价成功的渠道: " + maxCache.channelName + " ,价格 = " + finalWinnerBidPrice + " 分");
            if (!biddingFailedChannel.isEmpty()) {
                List<UnionTracker.UnionDspTracker> loseChannelTrackerList = new ArrayList<>();
                for (int i = 0; i < biddingFailedChannel.size(); i++) {
                    BidResult bidResult = biddingFailedChannel.get(i);
                    if (null == bidResult) {
                        continue;
                    }
                    DMTemplateAd dmTemplateAd = bidResult.templateAd;
                    if (null == dmTemplateAd) {
                        continue;
                    }
                    Logger.warn(logPrefix + "竞价失败的渠道: " + bidResult.channelName + " ,价格 = " + dmTemplateAd.getBidPrice() + " 分");
                    // Only this branch hands loseChannelTrackerList to the channel, so only
                    // TemplateAd losers can add to the batch report; such losers with no tracker
                    // are skipped entirely.
                    if (dmTemplateAd instanceof TemplateAd) {
                        //调用渠道的竞败接口
                        TemplateAd channelTemplateAd = (TemplateAd) dmTemplateAd;
                        ChannelAdTracker channelAdTracker = bidResult.tracker;
                        if (null != channelAdTracker) {
                            channelTemplateAd.biddingFailedPrivate(loseChannelTrackerList, channelAdTracker, finalWinnerBidPrice, DMAdBiddingCode.BUY_THROUGH_OTHER_CHANNEL);
                        }
                    } else {
                        // 调用渠道的竞败接口
                        dmTemplateAd.biddingFailed(finalWinnerBidPrice, DMAdBiddingCode.BUY_THROUGH_OTHER_CHANNEL);
                    }
                }
                // The batch report is sent once, after all losers are processed, and only if at
                // least one tracker was collected.
                if (!loseChannelTrackerList.isEmpty()) {
                    Logger.reportTrackers(
                            context,
                            dspId,
                            "https://u-sdk-track.example/union/lwin",
                            adPositionId,
                            loseChannelTrackerList,
                            logPrefix + "->竞价失败渠道列表->"
                    );
                }
            } else {
                Logger.warn(logPrefix + "竞价失败的渠道为空,无需上报渠道竞价失败");
            }
        }
        return maxCache;
    }

    /**
     * @param bidResultList   能够进行竞价的渠道集合
     * @param bidResultCaches 缓存池列表
     * @param productAdSlot   代码位配置
     */
    public void cacheWinningAd(Context context, int dspId, List<BidResult> bidResultList,
                               List<BidResult> bidResultCaches, DMAdConfig productAdSlot, String logPrefix) {
        // A null or empty candidate list, or a missing pool or slot config, returns early without
        // touching the pool.
        if (bidResultList == null || bidResultList.isEmpty()) {
            Logger.warn(logPrefix + "请求失败");
            return;
        }
        if (null == bidResultCaches || null == productAdSlot) {
            Logger.warn(logPrefix + "缓存池或配置为空,未请求到有效的缓存广告");
            return;
        }

        BidResult maxBidResult = selectHighestBid(context, dspId, bidResultList, productAdSlot.getCodeId(), logPrefix);
        if (null == maxBidResult) {
            Logger.warn(logPrefix + "未请求到有效的缓存广告");
            return;
        }
        //加入缓存池，有效期
        maxBidResult.expireTime = System.currentTimeMillis() + TimeoutConfig.cacheExpireMillis;
        maxBidResult.adPositionId = productAdSlot.getCodeId();
        bidResultCaches.add(maxBidResult);
        //重新排序，出价高的排最前面，再按到期时间升序排列
        Collections.sort(bidResultCaches, new Comparator() {

            public int compare(Object o1, Object o2) {

                BidResult first = (BidResult) o1;
                BidResult second = (BidResult) o2;
                // The arguments are swapped to give price in descending order; only equal prices
                // fall through to the earlier-expiry-first rule.
                int result = Long.compare(second.bidPrice, first.bidPrice);
                if (result == 0) {
                    return Long.compare(first.expireTime, second.expireTime);
                } else {
                    return result;
                }
            }
        });
    }

    /**
     * An exception while filling the builder is caught and the partly filled tracker is still
     * built; an exception from the logging itself is swallowed too.
     */
    public UnionTracker.UnionDspTracker buildDspTracker(int dspId, ChannelAdTracker channelAdTracker) {
        UnionTracker.UnionDspTracker.Builder builder = UnionTracker.UnionDspTracker.newBuilder();
        try {
            builder.setUnionDspId(dspId);
            // Without a channel tracker, only the DSP id is set.
            if (null != channelAdTracker) {
                builder.setUnionAppid(channelAdTracker.appId);
                builder.setUnionAdZoneId(channelAdTracker.getChannelCodeId());
            }
        } catch (Throwable e) {
            try {
                Logger.warn(dspId + "渠道组装req-tracker异常 : " + e.toString());
            } catch (Throwable e1) {
            }
        }
        return builder.build();
    }

    public void addChannelTracker(List<UnionTracker.UnionDspTracker> channelTrackerList, ChannelAdTracker channelAdTracker, String logTag) {
        // A null list or a null tracker makes this a no-op.
        if (null != channelTrackerList && null != channelAdTracker) {
            channelTrackerList.add(OpenUtils.createChannelTracker(channelAdTracker, "聚合SDK->" + logTag + "组装广告出价Tracker->"));
        }
    }

    public boolean isThirdPartyChannel(String channelName) {
        // Returns true for every channel name except the one built-in name, which is compared
        // ignoring case.
        return !channelName.equalsIgnoreCase("domob");
    }

}
