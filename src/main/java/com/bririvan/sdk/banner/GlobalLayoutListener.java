/*
 * Fires exposure once the ad's feed view is actually laid out with some part visible on screen,
 * rather than when it is merely attached. On a pass where the view is visible and exposedMap still
 * marks the responseId as not exposed, the listener unregisters itself and calls
 * NativeFeedRenderer.handleExposure. It then stores the view's displayed width and height,
 * converted to dp, on renderInfo. Passes where the view is hidden or already exposed change
 * nothing. If anything throws, the error is logged and the listener also unregisters.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.utils.OpenUtils;

/**
 * 全局变化监听器
 * 当该视图区域发生变化时触发,
 * 1、处理View中的曝光事件
 * 2、记录View实际展示的宽高
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Shared ad state; feedView is set by registerNativeAdInteraction before this listener can
     * fire.
     */
    public final NativeFeedRenderer adState;
    public final Context context;

    public GlobalLayoutListener(NativeFeedRenderer renderer, Context context) {
        adState = renderer;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering on the first passing layout means the size below is measured once, at the
        // first exposure.
        try {
            Rect rect = new Rect();
            // getGlobalVisibleRect is false when no part of the view is on screen, so off-screen
            // or fully clipped layouts are skipped until a later pass; a null feedView
            // short-circuits to false.
            boolean visible = adState.feedView != null && adState.feedView.getGlobalVisibleRect(rect);
            //如果全局的曝光事件集合不为空,且集合中存在当前的响应Id,且当前的响应Id表示未曝光
            if (visible && null != NativeFeedRenderer.exposedMap
                    && NativeFeedRenderer.exposedMap.containsKey(adState.responseId)
                    && !NativeFeedRenderer.exposedMap.get(adState.responseId)
            ) {
                //移除全局的曝光监听
                adState.feedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //执行曝光回调
                NativeFeedRenderer.handleExposure(adState, context);

                //以下处理控件的宽高

                //当前控件的宽度
                int width = adState.feedView.getWidth();
                //当前控件的高度
                int height = adState.feedView.getHeight();

                //如果宽高都大于0
                if (width > 0 && height > 0 && null != adState.renderInfo) {

                    //将像素转换为dp
                    int widthDp = OpenUtils.px2dip(context, width);
                    // Sizes go to the click record in dp; for example 1080 px at density 3.0
                    // becomes 360 dp.
                    int heightDp = OpenUtils.px2dip(context, height);

                    //将其赋值给点击记录
                    adState.renderInfo.viewWidth = widthDp;
                    // Width or height of 0, such as a view not yet measured, skips this block and
                    // leaves the previous values on renderInfo.
                    adState.renderInfo.viewHeight = heightDp;

                    // Logged only when both sizes were positive and renderInfo existed.
                    Logger.debug("view的实际展示大小,width : " + widthDp + " dp ,height : " + heightDp + " dp");


                }
            }
        } catch (Throwable e) {
            //异常信息上报
            Logger.error("多盟->自渲染信息流->页面曝光出现异常 : " + e);
            // If feedView is null this line itself throws from the catch block.
            adState.feedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
