/*
 * Stand-in for the SDK's ad server (https://sdk-api.example and https://u-sdk-track.example), which
 * cannot be had here: a plain HTTP server on 127.0.0.1 (free port). It answers the SDK's protobuf
 * requests from its own small data and records every request it receives (tracking, win and loss
 * notices included). Point the SDK at it with System.setProperty(HttpClient.SERVER_PROPERTY, url()).
 */
package adserver;

import com.bririvan.sdk.common.proto.Config;
import com.bririvan.sdk.common.proto.Configuration;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.Heartbeat;
import com.bririvan.sdk.common.proto.Status;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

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
                .addMediaOption(Config.MediaOption.newBuilder().setAdpId("dm-reward-1").setTemplateId(10002).setPlaySounds(true))
                .addInstallApps("com.example.englishlearning")
                .putCloseButtons(101, "不感兴趣")
                .putCloseButtons(102, "广告太多")
                .addUnionDspOption(UnionConfig.UnionDspOption.newBuilder()
                        .setUnionDspId(UnionConfig.UnionDspId.UNION_DOMOB.getNumber())
                        .setUnionAppid("dm-app-1")
                        .addAllUnionZoneOption(domobZones()))
                .addUnionDspOption(dspOption(UnionConfig.UnionDspId.UNION_KUAISHOU, "ks-app-1", 10,
                        "ks-splash", "8100001", "ks-feed", "8100002", "ks-interstitial", "8100003", "ks-reward", "8100004",
                        "feed-1", "8100002", "interstitial-1", "8100003"))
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
            } else if (path.equals("/ads")) {
                answer = ads(DMAdsApi.RTBAdsRequestInfo.parseFrom(body)).toByteArray();
            } else if (path.startsWith("/img/")) {
                answer = PLACEHOLDER_PNG;
            } else if (path.startsWith("/video/")) {
                answer = videos.contains(path.substring("/video/".length())) ? PLACEHOLDER_VIDEO : null;
            } else if (path.equals("/reward")) {
                answer = reward(DMAdsApi.RewardRequestInfo.parseFrom(body)).toByteArray();
            }
        } catch (IOException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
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

    /** One ad of the inventory: the code id it is served for, its price in fen, texts, creative type and the files it shows. */
    public static class Stock {
        public final String codeId, title, text;
        public final long price;
        public final DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType type;
        public final String image, video;

        Stock(String codeId, long price, String title, String text, DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType type, String image, String video) {
            this.codeId = codeId;
            this.price = price;
            this.title = title;
            this.text = text;
            this.type = type;
            this.image = image;
            this.video = video;
        }
    }

    /** The own source's ads, one per code id and format. */
    public static final List<Stock> INVENTORY = new ArrayList<>(List.of(
            new Stock("dm-splash-1", 300, "每日一词", "今天的单词已更新", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image, "splash.png", ""),
            new Stock("dm-interaction-1", 250, "英语听力", "免费领取听力课", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image, "interaction.png", ""),
            new Stock("interstitial-1", 250, "英语听力", "免费领取听力课", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image, "interaction.png", ""),
            new Stock("YOUR_SPLASH_CODE_ID", 300, "每日一词", "今天的单词已更新", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image, "splash.png", ""),
            new Stock("dm-banner-1", 120, "词汇打卡", "坚持三十天背完四级词汇", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image, "banner.png", ""),
            new Stock("dm-feed-1", 150, "口语练习", "每天十分钟练口语", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image, "feed.png", ""),
            new Stock("dm-native-1", 180, "语法精讲", "高频语法一次讲透", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Image, "native.png", ""),
            new Stock("dm-reward-1", 500, "外教陪练", "看视频领一节外教课", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Video, "reward-cover.png", "reward.mp4"),
            new Stock("YOUR_AD_CODE_ID", 500, "外教陪练", "看视频领一节外教课", DMAdsApi.RTBAdsResponseInfo.Seat.Ad.CreativeType.Video, "reward-cover.png", "reward.mp4")));

    /** A 90x160 solid-colour PNG, served for every /img/ path. */
    public static final byte[] PLACEHOLDER_PNG = png();

    /** Served for every /video/ path; nothing decodes it here. */
    public static final byte[] PLACEHOLDER_VIDEO = "placeholder video".getBytes();

    private static byte[] png() {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x3F7FBF));
        graphics.fillRect(0, 0, 90, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static List<UnionConfig.UnionZoneOption> domobZones() {
        List<UnionConfig.UnionZoneOption> zones = new ArrayList<>();
        for (Stock stock : INVENTORY) {
            zones.add(UnionConfig.UnionZoneOption.newBuilder().setAdZoneId(stock.codeId).setUnionAdZoneId(stock.codeId).build());
        }
        return zones;
    }

    /** The inventory's ads for the code id, up to the count asked; an unknown code id gets no seat. */
    private DMAdsApi.RTBAdsResponseInfo ads(DMAdsApi.RTBAdsRequestInfo request) {
        DMAdsApi.RTBAdsResponseInfo.Seat.Builder seat = DMAdsApi.RTBAdsResponseInfo.Seat.newBuilder();
        for (Stock stock : INVENTORY) {
            if (stock.codeId.equals(request.getCodeId()) && seat.getAdCount() < request.getCount()) {
                String notice = url() + "/dm/%s?code=" + stock.codeId;
                seat.addAd(DMAdsApi.RTBAdsResponseInfo.Seat.Ad.newBuilder()
                        .setBidPrice(stock.price)
                        .setCreativeType(stock.type)
                        .setMaterial(DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material.newBuilder()
                                .setTitle(stock.title)
                                .setDescription(stock.text)
                                .setVideoCover(stock.video.isEmpty() ? "" : url() + "/img/" + stock.image)
                                .setAdWords("了解详情")
                                .addImgUrls(url() + "/img/" + stock.image)
                                .setIconUrl(url() + "/img/logo.png")
                                .setVideoUrl(stock.video.isEmpty() ? "" : url() + "/video/" + stock.video))
                        .addWinNoticeUrl(String.format(notice, "win") + "&price=__PRICE__")
                        .setLnurl(String.format(notice, "loss") + "&price=__PRICE__")
                        .addImpUrl(String.format(notice, "imp"))
                        .addClickUrl(String.format(notice, "click") + "&type=__CLICK_TYPE__&callback=__CALLBACK__"
                                + "&down=__DOWN_X__,__DOWN_Y__&up=__UP_X__,__UP_Y__")
                        .setLandingUrl("https://landing.example/" + stock.codeId));
            }
        }
        DMAdsApi.RTBAdsResponseInfo.Builder response = DMAdsApi.RTBAdsResponseInfo.newBuilder();
        if (seat.getAdCount() > 0) {
            response.addSeat(seat);
        }
        return response.build();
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

    /** The videos it holds, by file name: those the inventory names. Any other /video/ path answers 404. */
    public final Set<String> videos = INVENTORY.stream().map(stock -> stock.video).collect(Collectors.toCollection(ConcurrentHashMap::newKeySet));

    /** A reward is granted for a code id of the inventory and a named user. */
    private static DMAdsApi.RewardResponseInfo reward(DMAdsApi.RewardRequestInfo request) {
        boolean granted = !request.getUserId().isEmpty() && INVENTORY.stream().anyMatch(stock -> stock.codeId.equals(request.getCodeId()));
        return DMAdsApi.RewardResponseInfo.newBuilder().setCode(granted ? Status.StatusCode.OK : Status.StatusCode.ERROR)
                .setMsg(granted ? "ok" : "unknown code id or user").build();
    }
}
