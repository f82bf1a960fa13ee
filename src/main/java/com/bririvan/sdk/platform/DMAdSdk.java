/*
 * Runs the mediation flow. init loads each channel implementation it can find by class name into a
 * shared list. Each load call then builds a LoadRequest that asks all of those channels at once,
 * through one ChannelAnswer per channel. Each answer counts down the request's pending total, and
 * the last answer or the load timeout triggers decide on the main thread. decide picks the highest
 * bid through the shared BiddingManager and hands it to the format's callbacks. Render results may
 * arrive before or after the decision and are matched to the winner on the main thread.
 */
package com.bririvan.sdk.platform;

import android.content.Context;

import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.banner.NativeAdBidHandler;
import com.bririvan.sdk.banner.NativeFeedRenderer;
import com.bririvan.sdk.bidding.BiddingManager;
import com.bririvan.sdk.channel.BidResult;
import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.config.DMConfig;
import com.bririvan.sdk.common.interfaces.ConfigInterface;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.common.utils.DeviceUtils;
import com.bririvan.sdk.config.TimeoutConfig;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.network.AdRequester;
import com.bririvan.sdk.platform.base.AbstractChannel;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMRewardAdListener;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdRequestListener;
import com.bririvan.sdk.platform.interfaces.nativead.DMLoadNativeAdListener;
import com.bririvan.sdk.prefs.AdReporter;
import com.bririvan.sdk.reporting.ConfigManager;
import com.bririvan.sdk.reporting.ExecutorHolder;
import com.bririvan.sdk.reporting.HeartbeatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聚合SDK入口: 初始化, 向各渠道请求广告并竞价, 竞胜的广告回调给开发者.
 */
public class DMAdSdk {

    /**
     * 渠道实现类 com.bririvan.sdk.channel.[name].ChannelImpl, 渠道SDK存在时接入.
     */
    public static final String[] CHANNEL_NAMES = {"domob", "kuaishou", "gdt"};

    /**
     * Channels whose SDK was found at init. Only init fills this list and every request copies it,
     * so a load made before init sees it empty.
     */
    public final List<AbstractChannel> channels = new ArrayList<>();

    /**
     * One bid selector, shared by all requests.
     */
    public final BiddingManager biddingManager = new BiddingManager();

    /**
     * Set on the first init call and guarded by init's lock, so later calls return at once.
     */
    public boolean inited;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on first use of this class, so getInstance is
     * lazy and needs no explicit locking.
     */
    public static class InstanceHolder {
        public static final DMAdSdk INSTANCE = new DMAdSdk();
    }

    public static DMAdSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static ConfigInterface config() {
        return SdkConfig.getInstance();
    }

    /**
     * SDK初始化: 本地配置、缓存及远程配置、设备信息、心跳、渠道初始化.
     */
    public synchronized void init(Context context, DMConfig dmConfig) {
        if (inited) {
            return;
        }
        inited = true;
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held by long-lived components.
        Context appContext = context.getApplicationContext();
        Logger.init(appContext);
        SdkConfig.getInstance().init(appContext, dmConfig.getPermissionConfig());
        ConfigManager.InstanceHolder.INSTANCE.init(appContext);
        DeviceUtils.getInstance().initialize(appContext);
        ConfigManager.InstanceHolder.INSTANCE.requestConfig();
        HeartbeatManager.setForeground(true);
        HeartbeatManager.InstanceHolder.INSTANCE.reportAdStats(appContext);
        HeartbeatManager.InstanceHolder.INSTANCE.startScheduledHeartbeat();
        for (String name : CHANNEL_NAMES) {
            try {
                // The class name is built from each entry of CHANNEL_NAMES. When that class is
                // absent the lookup throws, the catch logs it, and the loop goes on to the next
                // name.
                AbstractChannel channel = (AbstractChannel) Class.forName("com.bririvan.sdk.channel." + name + ".ChannelImpl").newInstance();
                // Only channels that report their SDK as present are kept and initialized.
                if (channel.sdkExists()) {
                    channels.add(channel);
                    channel.initChannelSdk(appContext, dmConfig);
                }
            } catch (Throwable e) {
                Logger.info(name + "渠道未接入 : " + e);
            }
        }
        Logger.info("示例SDK初始化完成, 渠道 : " + channels.size());
    }

    /**
     * Splash flow: the winner is rendered only after the auction, and the developer hears success
     * only once that render finishes. A render failure reaches onFailed through the default
     * onRenderFailed.
     */
    public void loadSplashAdTemplate(Context context, DMAdConfig config, DMLoadTemplateAdListener listener) {
        new LoadRequest(context, config, "开屏") {
            @Override
            void load(AbstractChannel channel, ChannelAnswer answer) {
                channel.loadChannelSplashAd(context, config, answer);
            }

            @Override
            void onWinner(BidResult winner) {
                // Only the winner is told to render here; the result returns through ChannelAnswer
                // and then rendered().
                winner.templateAd.startRender();
            }

            @Override
            void onRendered(DMTemplateAd ad) {
                listener.onSuccess(ad);
            }

            @Override
            void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        }.start();
    }

    public void loadInteractionAdTemplate(Context context, DMAdConfig config, DMLoadTemplateAdListener listener) {
        new TemplateRequest(context, config, "插屏", listener) {
            @Override
            void load(AbstractChannel channel, ChannelAnswer answer) {
                channel.loadChannelInteractionAd(context, config, answer);
            }
        }.start();
    }

    public void loadBannerAdTemplate(Context context, DMAdConfig config, DMLoadTemplateAdListener listener) {
        new TemplateRequest(context, config, "Banner", listener) {
            @Override
            void load(AbstractChannel channel, ChannelAnswer answer) {
                channel.loadChannelBannerAd(context, config, answer);
            }
        }.start();
    }

    public void loadFeedAdTemplate(Context context, DMAdConfig config, DMLoadTemplateAdListener listener) {
        new TemplateRequest(context, config, "信息流", listener) {
            @Override
            void load(AbstractChannel channel, ChannelAnswer answer) {
                channel.loadChannelFeedAd(context, config, answer);
            }
        }.start();
    }

    /**
     * Reward flow splits load and render: the winner is delivered at once through onLoadSuccess,
     * and the render result follows later. Because onRenderFailed is overridden, a render failure
     * goes to onRenderFail and never to onLoadFail.
     */
    public void loadRewardVideoAdTemplate(Context context, DMAdConfig config, DMRewardAdListener listener) {
        new LoadRequest(context, config, "激励视频") {
            @Override
            void load(AbstractChannel channel, ChannelAnswer answer) {
                channel.loadChannelRewardVideoAd(context, config, answer);
            }

            @Override
            void onWinner(BidResult winner) {
                listener.onLoadSuccess(winner.templateAd);
            }

            @Override
            void onRendered(DMTemplateAd ad) {
                listener.onRenderSuccess(ad);
            }

            @Override
            void onRenderFailed(int code, String msg) {
                listener.onRenderFail(code, msg);
            }

            @Override
            void onFailed(int code, String msg) {
                listener.onLoadFail(code, msg);
            }
        }.start();
    }

    /**
     * 模板广告: 竞胜的广告直接回调, 由开发者渲染.
     */
    abstract class TemplateRequest extends LoadRequest {
        final DMLoadTemplateAdListener listener;

        TemplateRequest(Context context, DMAdConfig config, String format, DMLoadTemplateAdListener listener) {
            super(context, config, format);
            this.listener = listener;
        }

        /**
         * onRendered keeps its empty default, so a successful render adds no developer callback
         * for these formats.
         */
        @Override
        void onWinner(BidResult winner) {
            listener.onSuccess(winner.templateAd);
        }

        @Override
        void onFailed(int code, String msg) {
            listener.onFailed(code, msg);
        }
    }

    /**
     * 一次广告请求: 每个渠道一个应答, 全部应答或超时后竞价, 结果在主线程回调.
     */
    abstract class LoadRequest {
        final Context context;
        final DMAdConfig config;
        final String tag;
        final List<BidResult> bids = new ArrayList<>();
        /**
         * Channels yet to answer. It is set before any load call and decremented once per channel
         * by answered.
         */
        int pending;
        /**
         * Set once by decide. After that, answers are refused and render results are matched
         * against winner.
         */
        boolean decided;
        /**
         * Null until decide runs, and stays null when no bid won.
         */
        BidResult winner;
        /**
         * 竞价结束前已渲染失败的广告, 竞胜时回调渲染失败.
         */
        final Map<BidResult, String> renderFailures = new HashMap<>();

        LoadRequest(Context context, DMAdConfig config, String format) {
            this.context = context;
            this.config = config;
            this.tag = "聚合SDK->" + format + "->";
        }

        abstract void load(AbstractChannel channel, ChannelAnswer answer);

        abstract void onWinner(BidResult winner);

        abstract void onFailed(int code, String msg);

        /**
         * Empty by default; only formats with a render step override it.
         */
        void onRendered(DMTemplateAd ad) {
        }

        /**
         * By default a render failure of the winner is reported as a load failure.
         */
        void onRenderFailed(int code, String msg) {
            onFailed(code, msg);
        }

        void start() {
            AdReporter.addValue(context, "DM_SDK_ADS_REQUEST_AD_COUNT", 1);
            // A snapshot, so pending matches the channels actually asked even if the shared list
            // changes meanwhile.
            List<AbstractChannel> targets = new ArrayList<>(channels);
            // With no channels nothing would ever answer, so the failure is posted at once and no
            // timeout is set.
            if (targets.isEmpty()) {
                post(() -> onFailed(ErrorResult.failed(), tag + "SDK未初始化或无可用渠道"));
                return;
            }
            // Must be set before the loop, because a channel may answer synchronously inside load
            // and answered decrements this count.
            pending = targets.size();
            for (AbstractChannel channel : targets) {
                ChannelAnswer answer = new ChannelAnswer(this, channel);
                try {
                    load(channel, answer);
                } catch (Throwable e) {
                    // A throwing load counts as that channel's answer, so pending still reaches
                    // zero. If the channel had already answered, the answered flag makes this a
                    // no-op.
                    answer.onCancel("请求异常 : " + e);
                }
            }
            // Timeout path: decide runs after adLoadTimeout even if some channels never answered.
            // For example, with 3 channels and 2 answers it auctions those 2 bids. The decided
            // flag turns whichever call comes second into a no-op.
            ExecutorHolder.MainHandlerHolder.handler.postDelayed(this::decide, TimeoutConfig.adLoadTimeout);
        }

        /**
         * Called once per channel through ChannelAnswer; a null bid means no ad. It shares the
         * lock with decide, so each bid is either counted in the auction or treated as late, never
         * both.
         */
        synchronized void answered(BidResult bid) {
            if (decided) {
                if (bid != null) {
                    // A late bid is told it lost to another channel. The price sent is the
                    // winner's when there is one, else the bid's own; for example, a winner at 800
                    // and a late bid at 900 reports 800.
                    bid.templateAd.biddingFailed(winner != null ? winner.bidPrice : bid.bidPrice, DMAdBiddingCode.BUY_THROUGH_OTHER_CHANNEL);
                }
                return;
            }
            if (bid != null) {
                bids.add(bid);
            }
            // The last answer posts decide instead of calling it here, so developer callbacks
            // always run on the main thread.
            if (--pending == 0) {
                post(this::decide);
            }
        }

        /**
         * Runs on the main thread, from either the last answer or the timeout; only the first call
         * does any work.
         */
        void decide() {
            BidResult result;
            synchronized (this) {
                if (decided) {
                    return;
                }
                decided = true;
                // Selection runs under the lock so bids cannot change while it is read; the
                // callbacks below run outside the lock.
                result = biddingManager.selectHighestBid(context, UnionConfig.UnionDspId.UNION_DOMOB.getNumber(),
                        bids, config.getCodeId(), tag);
                winner = result;
            }
            // No bid, or none chosen, ends the request with a failure.
            if (result == null) {
                onFailed(ErrorResult.failed(), tag + "无广告返回");
                return;
            }
            AdReporter.addValue(context, "DM_SDK_ADS_REQUEST_AD_SUCCESS_COUNT", 1);
            onWinner(result);
            // Render results that arrived before the decision are replayed here: the rendered flag
            // set by rendered(), or a stored failure message. The failure is sent with the generic
            // failure code. If neither is present, the result arrives later through rendered().
            if (result.rendered) {
                onRendered(result.templateAd);
            } else if (renderFailures.containsKey(result)) {
                onRenderFailed(ErrorResult.failed(), renderFailures.get(result));
            }
        }

        /**
         * Moves to the main thread so it is ordered with decide, which also runs there. The
         * rendered flag is stored on the bid in every case.
         */
        void rendered(BidResult bid, boolean success, int code, String msg) {
            post(() -> {
                bid.rendered = success;
                // For a bid that is not, or not yet, the winner, the result is only recorded: the
                // flag above, plus the failure message for decide to replay.
                if (winner != bid) {
                    if (!success) {
                        renderFailures.put(bid, msg);
                    }
                    return;
                }
                if (success) {
                    onRendered(bid.templateAd);
                } else {
                    onRenderFailed(code, msg);
                }
            });
        }

        void post(Runnable runnable) {
            ExecutorHolder.MainHandlerHolder.handler.post(runnable);
        }
    }

    /**
     * 单个渠道的应答.
     */
    static class ChannelAnswer implements ChannelAdLoadListener, ChannelAdRequestListener {
        final LoadRequest request;
        final AbstractChannel channel;
        /**
         * The bid this channel delivered, null until a success. The render callbacks depend on it
         * being set.
         */
        BidResult bid;
        /**
         * Lets a channel answer only once, so pending is decremented once per channel.
         */
        boolean answered;

        ChannelAnswer(LoadRequest request, AbstractChannel channel) {
            this.request = request;
            this.channel = channel;
        }

        /**
         * The first answer wins and later ones are dropped, for example onLoadFail after
         * onRenderFail. A null result is logged and counted as no ad.
         */
        private synchronized void answer(BidResult result, String msg) {
            if (answered) {
                return;
            }
            answered = true;
            bid = result;
            if (result == null) {
                Logger.warn(request.tag + channel.name() + "未返回广告 : " + msg);
            }
            request.answered(result);
        }

        @Override
        public void onLoadCancel(String msg) {
            answer(null, msg);
        }

        @Override
        public void onLoadFail(ChannelAdTracker tracker, String msg) {
            answer(null, msg);
        }

        @Override
        public void onLoadSuccess(TemplateAd ad, ChannelAdTracker tracker) {
            answer(new BidResult(channel, ad, tracker), null);
        }

        @Override
        public void onRenderSuccess(TemplateAd ad) {
            // A render success without an earlier load success is ignored.
            if (bid != null) {
                request.rendered(bid, true, 0, null);
            }
        }

        @Override
        public void onRenderFail(int code, String msg) {
            if (bid != null) {
                request.rendered(bid, false, code, msg);
            } else {
                // A render failure before any load result counts as this channel's no-ad answer.
                answer(null, msg);
            }
        }

        @Override
        public void onCancel(String msg) {
            answer(null, msg);
        }

        @Override
        public void onFailed(ChannelAdTracker tracker, String msg) {
            answer(null, msg);
        }

        @Override
        public void onSuccess(TemplateAd ad, ChannelAdTracker tracker) {
            answer(new BidResult(channel, ad, tracker), null);
        }
    }

    /**
     * 自渲染信息流: 只来自自有广告源(多盟), 不参与渠道竞价; 结果在网络线程回调.
     */
    public void loadFeedNativeAd(Context context, DMAdConfig config, DMLoadNativeAdListener listener) {
        AdRequester.requestAds(config, new NativeAdBidHandler(new NativeFeedRenderer(context, config), listener));
    }
}
