/*
 * Checks HttpHelper's text, byte and JSON POST requests against a local MockWebServer, and what
 * each request looked like on the wire.
 */
package com.example.englishlearning.util;

import static org.junit.Assert.*;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    @Test
    public void getsTextBytesAndPostsJson() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer answers queued responses in order, so the three calls below must run
            // in this order.
            server.enqueue(new MockResponse().setBody("文本"));
            // The body is raw bytes, so requestBytes is checked without any text decoding.
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3})));
            server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
            // Port 0 lets the system choose a free port on the loopback address.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            assertEquals("文本", HttpHelper.requestResult(server.url("/text").toString()));
            assertArrayEquals(new byte[]{1, 2, 3}, HttpHelper.requestBytes(server.url("/bytes").toString()));
            assertEquals("{\"ok\":true}", HttpHelper.requestPost(server.url("/post").toString(), "{\"q\":1}"));
            // takeRequest returns the recorded requests oldest first: the text GET, then the bytes
            // request, then the POST.
            assertEquals("GET", server.takeRequest().getMethod());
            assertEquals("/bytes", server.takeRequest().getPath());
            RecordedRequest post = server.takeRequest();
            assertEquals("POST", post.getMethod());
            // The header is compared as an exact string, spelling and case included.
            assertEquals("application/json;charset=utf-8", post.getHeader("Content-Type"));
            assertEquals("{\"q\":1}", post.getBody().readUtf8());
        }
    }
}
