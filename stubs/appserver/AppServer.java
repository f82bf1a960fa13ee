/*
 * Stand-in for the app's own backend (daily data, https://app-api.example/daily) and the token
 * service (https://token-api.example/oauth/token), which cannot be had here: a plain HTTP server on
 * 127.0.0.1 (free port). /daily answers today's sentence from its own small list; /token issues a
 * fresh access token for a client_credentials request. It records every request it receives.
 * Point the app at it with the system properties BaseActivity.DAILY_URL_PROPERTY and
 * BaiduHelper.TOKEN_URL_PROPERTY.
 */
package appserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AppServer {

    private static final String[][] SENTENCES = {
            {"Practice makes perfect.", "熟能生巧。"},
            {"Every day is a new beginning.", "每天都是新的开始。"},
            {"Knowledge is power.", "知识就是力量。"},
    };

    /** Paths of the requests received, oldest first. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** The last token issued. */
    public volatile String token;

    private final HttpServer server;

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        received.add(path);
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.equals("/daily")) {
            LocalDate today = LocalDate.now();
            String[] sentence = SENTENCES[today.getDayOfYear() % SENTENCES.length];
            answer.addProperty("date", today.toString());
            answer.addProperty("sentence", sentence[0]);
            answer.addProperty("translation", sentence[1]);
        } else if (path.equals("/oauth/token") && query != null && query.contains("grant_type=client_credentials")
                && query.contains("client_id=") && query.contains("client_secret=")) {
            token = UUID.randomUUID().toString();
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", 2592000);
        } else {
            status = 400;
            answer.addProperty("error", "invalid_request");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
