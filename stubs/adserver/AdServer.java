/*
 * Stand-in for the SDK's ad server (https://sdk-api.example and https://u-sdk-track.example), which
 * cannot be had here: a plain HTTP server on 127.0.0.1 (free port). It answers the SDK's protobuf
 * requests from its own small data and records every request it receives (tracking, win and loss
 * notices included). Point the SDK at it with System.setProperty(HttpClient.SERVER_PROPERTY, url()).
 */
package adserver;

import com.bririvan.sdk.common.proto.Config;
import com.bririvan.sdk.common.proto.Configuration;
import com.bririvan.sdk.common.proto.Heartbeat;
import com.bririvan.sdk.common.proto.Status;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {

    /** One request as received. */
    public static class Received {
        public final String path;
        public final String query;
        public final byte[] body;

        Received(String path, String query, byte[] body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    /** What the configuration request answers; null means no configuration for the app (status ERROR). */
    public volatile Config.Configuration configuration = defaultConfiguration();

    private final HttpServer server;

    public AdServer() throws IOException {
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

    /** The bodies received on a path, oldest first. */
    public List<byte[]> bodies(String path) {
        List<byte[]> bodies = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    bodies.add(r.body);
                }
            }
        }
        return bodies;
    }

    public static Config.Configuration defaultConfiguration() {
        return Config.Configuration.newBuilder()
                .setVersion("1.0.1")
                .setWxAppid("wx-stand-in")
                .addMediaOption(Config.MediaOption.newBuilder().setAdpId("reward-1").setTemplateId(10002).setPlaySounds(true))
                .addInstallApps("com.example.englishlearning")
                .putCloseButtons(101, "不感兴趣")
                .putCloseButtons(102, "广告太多")
                .addUnionDspOption(UnionConfig.UnionDspOption.newBuilder()
                        .setUnionDspId(UnionConfig.UnionDspId.UNION_DOMOB.getNumber())
                        .setUnionAppid("dm-app-1"))
                .addUnionDspOption(dspOption(UnionConfig.UnionDspId.UNION_KUAISHOU, "ks-app-1", 10,
                        "ks-splash", "8100001", "ks-feed", "8100002", "ks-interstitial", "8100003", "ks-reward", "8100004",
                        "feed-1", "8100002"))
                .addUnionDspOption(dspOption(UnionConfig.UnionDspId.UNION_GDT, "gdt-app-1", 20,
                        "gdt-splash", "7100001", "gdt-feed", "7100002", "gdt-interstitial", "7100003", "gdt-reward", "7100004",
                        "feed-1", "7100002"))
                .build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        received.add(new Received(path, exchange.getRequestURI().getRawQuery(), body));
        byte[] answer = new byte[0];
        try {
            if (path.equals("/sdkconfig")) {
                answer = config(Configuration.ConfigurationRequest.parseFrom(body)).toByteArray();
            } else if (path.equals("/heartbeat")) {
                Heartbeat.HeartbeatRequest.parseFrom(body);
                answer = Heartbeat.HeartbeatResponse.newBuilder().setCode(Status.StatusCode.OK).setMsg("ok").build().toByteArray();
            }
        } catch (IOException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private Configuration.ConfigurationResponse config(Configuration.ConfigurationRequest request) {
        Config.Configuration current = configuration;
        if (current == null || request.getSdkVersion().isEmpty()) {
            return Configuration.ConfigurationResponse.newBuilder().setCode(Status.StatusCode.ERROR).build();
        }
        return Configuration.ConfigurationResponse.newBuilder().setCode(Status.StatusCode.OK).setConfiguration(current).build();
    }

    /** A channel's dsp option; zones are pairs of the SDK's code id and the channel's slot id. */
    private static UnionConfig.UnionDspOption dspOption(UnionConfig.UnionDspId dsp, String appId, int profitMargin, String... zones) {
        UnionConfig.UnionDspOption.Builder option = UnionConfig.UnionDspOption.newBuilder().setUnionDspId(dsp.getNumber()).setUnionAppid(appId);
        for (int i = 0; i < zones.length; i += 2) {
            option.addUnionZoneOption(UnionConfig.UnionZoneOption.newBuilder()
                    .setAdZoneId(zones[i]).setUnionAdZoneId(zones[i + 1]).setProfitMargin(profitMargin));
        }
        return option.build();
    }
}
