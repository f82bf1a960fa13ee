package com.bririvan.sdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.HttpClient;
import com.bririvan.sdk.platform.DMAdSdk;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the ad server stand-in, points the SDK's server URLs at it and inits the SDK again (the
 * app inited it at start, before the server was up), then waits for its config to be saved.
 */
public abstract class ServerTest {

    protected AdServer server;

    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new AdServer();
        // Set before reinitSdk so the SDK sends its config request to this server. stopServer
        // clears it again.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        context = ApplicationProvider.getApplicationContext();
        reinitSdk();
    }

    /** Inits the SDK afresh and waits until its config answer is saved. */
    protected void reinitSdk() {
        // Deleting the file first means a non-empty file proves the new answer arrived, not an
        // older one.
        File cache = Logger.getConfigFile(context);
        cache.delete();
        DMAdSdk sdk = DMAdSdk.getInstance();
        // Without these resets init would not run again, and the channels would be added a second
        // time.
        sdk.inited = false;
        sdk.channels.clear();
        sdk.init(context, new DMConfig());
        // Waits for the config answer the new init requested; tests rely on the config being in
        // place.
        await(() -> cache.length() > 0);
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        // Wall-clock bound: the looper clock advanced by idleFor does not count toward the 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor runs the tasks posted to the main looper. The sleep gives other threads time
            // to answer.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many requests the stand-in received on the path with the text in their query. */
    protected long count(String path, String query) {
        // Takes the lock that tests also hold to delay the server's answers, so counting waits
        // while such a block runs.
        synchronized (server.received) {
            // An empty query matches every request on the path.
            return server.received.stream().filter(r -> r.path.equals(path) && (query.isEmpty() || r.query.contains(query))).count();
        }
    }

    /** A finger down and up on the view. */
    public static void tap(View view) {
        // Both events use down time 0 and land at (5, 5), inside any view at least 6 px wide and
        // tall.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
