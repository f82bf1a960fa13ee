package com.bririvan.sdk;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.network.HttpClient;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import adserver.AdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the ad server stand-in and points the SDK's server URLs at it.
 */
public abstract class ServerTest {

    protected AdServer server;

    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new AdServer();
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        context = ApplicationProvider.getApplicationContext();
        SdkConfig.getInstance().setContext(context);
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
