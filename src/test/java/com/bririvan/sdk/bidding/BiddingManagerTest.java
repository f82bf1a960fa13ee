/*
 * Checks how BiddingManager picks a winner among collected bids and reports the losers. It uses a
 * minimal TemplateAd that records the price it lost to and adds one tracker per loss to the shared
 * list. The manager sends that list to the server as one lwin request.
 */
package com.bririvan.sdk.bidding;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.channel.BidResult;
import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.utils.OpenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BiddingManagerTest extends ServerTest {

    static class Ad extends TemplateAd {
        /**
         * -1 means the ad was never told it lost.
         */
        long lostTo = -1;

        Ad(long price) {
            setBidPrice(price);
        }

        @Override
        public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> trackers, ChannelAdTracker tracker, long price, DMAdBiddingCode code) {
            lostTo = price;
            trackers.add(OpenUtils.createChannelTracker(tracker, "test"));
        }

        @Override
        public void biddingSuccess(long price) {
        }

        @Override
        public void biddingFailed(long price, DMAdBiddingCode code) {
        }

        @Override
        public void destroy() {
        }
    }

    @Test
    public void theFirstHighestBidWinsAndTheLosersAreReportedInOneBatch() throws Exception {
        ChannelAdTracker tracker = new ChannelAdTracker();
        tracker.setDspId(2);
        tracker.setAppId("ks-app");
        tracker.setChannelCodeId("ks-zone");
        // Two equal top bids: the earlier one must win.
        Ad low = new Ad(50), first = new Ad(80), second = new Ad(80);
        List<BidResult> bids = new ArrayList<>(List.of(new BidResult(null, low, tracker),
                new BidResult(null, first, tracker), new BidResult(null, second, tracker)));
        List<BidResult> cache = new ArrayList<>();

        // Expected result: first wins and is cached, while low and second are both told they lost
        // at 80, the winner's price.
        new BiddingManager().cacheWinningAd(context, 1, bids, cache, new DMAdConfig().setCodeId("code-1"), "test");

        assertSame(first, cache.get(0).templateAd);
        assertEquals("code-1", cache.get(0).adPositionId);
        assertEquals(80, low.lostTo);
        assertEquals(80, second.lostTo);
        assertEquals(-1, first.lostTo);
        await(() -> server.bodies("/union/lwin").size() == 1);
        // The batch holds two trackers, one for each loser, and carries the code id as its zone
        // id.
        UnionTracker.UnionTrackerRequest sent = UnionTracker.UnionTrackerRequest.parseFrom(server.bodies("/union/lwin").get(0));
        assertEquals("code-1", sent.getAdZoneId());
        assertEquals(2, sent.getUnionDspTrackerCount());
        assertEquals("ks-app", sent.getUnionDspTracker(0).getUnionAppid());
    }
}
