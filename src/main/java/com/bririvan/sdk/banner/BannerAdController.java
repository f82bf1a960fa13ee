/*
 * Holds one own-source banner: its response data, the inflated view and the developer's listeners.
 * A render runs prepareRender, then initLayout, then loadImage; a successful image load puts the
 * view on templateAd. Show is reported when the root view attaches to a window, and the click when
 * a touch is released. Both are gated by static maps keyed by responseId: a callback fires only
 * while the key is present and mapped to false. If the key is absent, nothing is reported, but a
 * tap still opens the landing page.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.proto.UnionConfig;
import com.bririvan.sdk.helper.AdLoadCallback;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.model.AdRenderInfo;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.ui.OnSafeClickListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自有广告源Banner广告: 保存广告数据及视图, 每个responseId只回调一次曝光(showMap)和点击(clickMap).
 */
public class BannerAdController extends AdTracker {
    public Context context;
    public ChannelAdTracker channelAd;
    /**
     * Key into both static maps. destroy empties it.
     */
    public String responseId = "";
    public long requestTime = 0;//广告请求成功的时间
    public DMAdsApi.RTBAdsResponseInfo.Seat.Ad adData;
    /**
     * Receives the view and the ready flag once the image has loaded.
     */
    public TemplateAd templateAd;
    public DMTemplateAd.AdListener templateListener;
    public DMTemplateAd.DislikeAdListener dislikeListener;
    public AdRenderInfo clickRecord;// 点击记录器
    public View rootView;
    public ImageView imageView, closeButton;
    public TextView titleView;

    /**
     * Static, so the map is shared by every banner instance. Entries are told apart only by
     * responseId.
     */
    public static Map<String, Boolean> showMap = new ConcurrentHashMap<>();// 记录页面是否已经曝光
    public static Map<String, Boolean> clickMap = new ConcurrentHashMap<>();//记录点击事件是否已经回调

    /**
     * The tracker gets the Domob dsp id and code id but no template id.
     */
    public BannerAdController(Context context, DMAdConfig config) {
        super(context);
        this.context = context;
        this.channelAd = new ChannelAdTracker();
        this.channelAd.setDspId(UnionConfig.UnionDspId.UNION_DOMOB.getNumber());
        this.channelAd.setDmCodeId(config.getCodeId());
    }

    @Override
    public String getAdTag() {
        // Used for logs and AdReporter; the tracker helpers receive "Banner->" instead.
        return "星云->Banner->";
    }

    /**
     * Static entry point that delegates to onRenderFail on the given controller.
     */
    public static void reportRenderError(BannerAdController controller, String msg) {
        controller.onRenderFail(msg);
    }

    /**
     * 渲染错误处理
     */
    public final void onRenderFail(String msg) {
        AdReporter.error(getAdTag() + msg);
        if (null != templateListener) {
            // Every render error is reported with the generic ErrorResult.failed() code.
            templateListener.onRenderFail(ErrorResult.failed(), msg);
        }
    }

    /**
     * 渲染前初始化点击记录器
     */
    public final void prepareRender() {
        // A fresh recorder per render drops touch data left from an earlier render.
        clickRecord = new AdRenderInfo();
    }

    /**
     * 初始化布局, 绑定曝光、点击及关闭事件
     */
    public final void initLayout(int sourceType) {
        Logger.debug(getAdTag() + "初始化布局, index = " + sourceType);
        // The layout and ids are looked up by resource name, and the view is inflated with no
        // parent.
        rootView = LayoutInflater.from(context).inflate(Logger.getLayoutId(context, "dm_ads_banner"), null);
        imageView = rootView.findViewById(Logger.getViewId("dm_ads_banner_img"));
        titleView = rootView.findViewById(Logger.getViewId("dm_ads_banner_title"));
        closeButton = rootView.findViewById(Logger.getViewId("dm_ads_banner_close"));
        // adData must be set before this call, since its title is read here.
        titleView.setText(adData.getMaterial().getTitle());
        // Exposure is reported on attach to a window, not on render.
        rootView.addOnAttachStateChangeListener(attachListener);
        rootView.setOnTouchListener(touchListener);
        // Closing is reported only as dislike item 0; the view itself is not removed here.
        closeButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null != dislikeListener) {
                    dislikeListener.onItemClick(0, "关闭");
                }
            }
        });
    }

    /**
     * 加载图片, 成功后模板视图可展示
     */
    public final void loadImage(String url) {
        Logger.loadImage(context, url, imageView, new AdLoadCallback() {
            @Override
            public boolean onSuccess() {
                // The view and the ready flag are set before onRenderSuccess, so the listener can
                // use the view straight away.
                templateAd.setView(rootView);
                templateAd.setReady(true);
                if (null != templateListener) {
                    templateListener.onRenderSuccess();
                }
                return false;
            }

            @Override
            public boolean onFailure(String msg) {
                // An image failure ends the render the same way as any other render error.
                onRenderFail("图片加载失败 : " + msg);
                return true;
            }
        });
    }

    public final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            // Example: for responseId "r1" mapped to false, the first attach sets it to true and
            // reports. A later re-attach, such as in a scrolling list, sees true and reports
            // nothing.
            if (showMap.containsKey(responseId) && !showMap.get(responseId)) {
                showMap.put(responseId, true);
                if (null != templateListener) {
                    templateListener.onAdShow();
                }
                AdReporter.reportShow(context, requestTime, adData, getAdTag());
                trackShow(context, channelAd, "Banner->");
            }
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

    /**
     * Consuming ACTION_DOWN is what lets ACTION_UP arrive. Only the first UP per responseId calls
     * onAdClick and reports; every UP opens the landing page.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Computed once per event before the switch, so the ACTION_UP check sees the state
            // after any earlier click.
            boolean pending = clickMap.containsKey(responseId) && !clickMap.get(responseId);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (pending) {
                        // Touch-down data is kept only while the click callback is still pending.
                        AdReporter.recordTouchDown(context, clickRecord, event);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (pending) {
                        clickMap.put(responseId, true);
                        // The click report runs before onAdClick, then the tracker click.
                        AdReporter.reportTouchClick(context, clickRecord, event, adData, true, getAdTag());
                        if (null != templateListener) {
                            templateListener.onAdClick();
                        }
                        trackClick(context, channelAd, "Banner->");
                    }
                    AdReporter.jumpToLanding(context, adData, false);
                    return true;
            }
            // MOVE, CANCEL and other actions are not consumed, and a cancelled gesture does not
            // open the landing page.
            return false;
        }
    };

    /**
     * Removes this response's map entries so the static maps do not keep growing. Any later attach
     * or touch then reports nothing. templateAd and the child views are not cleared.
     */
    public final void destroy() {
        if (!TextUtils.isEmpty(responseId)) {
            showMap.remove(responseId);
            clickMap.remove(responseId);
            responseId = "";
        }
        if (null != rootView) {
            rootView.removeOnAttachStateChangeListener(attachListener);
            rootView = null;
        }
        adData = null;
        clickRecord = null;
        templateListener = null;
        dislikeListener = null;
        requestTime = 0;
    }
}
