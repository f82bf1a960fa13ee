package com.bririvan.sdk.reporting;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.common.proto.Heartbeat;
import com.bririvan.sdk.common.proto.Stats;
import com.bririvan.sdk.prefs.AdReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest extends ServerTest {

    @Test
    public void adStatsBecomeRatesAndASuccessfulHeartbeatClearsThem() throws Exception {
        HeartbeatManager manager = new HeartbeatManager();
        manager.reportAdStats(context);
        assertNull(manager.eventStats);

        AdReporter.putValue(context, "DM_SDK_ADS_REQUEST_AD_COUNT", 200);
        AdReporter.putValue(context, "DM_SDK_ADS_REQUEST_AD_SUCCESS_COUNT", 50);
        AdReporter.putValue(context, "DM_SDK_ADS_AD_SHOW_COUNT", 40);
        AdReporter.putValue(context, "DM_SDK_ADS_AD_CLICK_COUNT", 4);
        AdReporter.putValue(context, "DM_SDK_ADS_FILL_DELAY_TIME", 120000L);
        manager.reportAdStats(context);
        Stats.EventStats stats = manager.eventStats;
        assertEquals(200, stats.getRequestTimes());
        assertEquals(2500, stats.getBiddingRate());
        assertEquals(8000, stats.getImpRate());
        assertEquals(1000, stats.getClickRate());
        assertEquals(3, stats.getImpLagAvg());
        assertEquals(0, AdReporter.getValue(context, "DM_SDK_ADS_REQUEST_AD_COUNT", 0));
        assertEquals(0L, AdReporter.getValue(context, "DM_SDK_ADS_FILL_DELAY_TIME", 0L));

        manager.adapterIds = new ArrayList<>(Collections.singletonList(2));
        HeartbeatManager.appContext = context;
        HeartbeatManager.sendHeartbeat(manager, null, null);
        await(() -> manager.eventStats == null);
        Heartbeat.HeartbeatRequest sent = Heartbeat.HeartbeatRequest.parseFrom(server.bodies("/heartbeat").get(0));
        assertEquals(stats, sent.getEventStats());
        assertEquals(Collections.singletonList(2), sent.getAdaptersList());
        assertEquals(0, manager.adapterIds.size());
    }
}
