/*
 * Handles a shake on the ad as a click. Each shake marks renderInfo with a recorded click of type
 * 2. If clickedMap still marks the responseId as not clicked, the listener flips it to true. When
 * AdReporter.isClickCallbackEnabled allows it, it calls adListener.onAdClick and reports the click
 * with flag 1; otherwise it reports with 0. Every shake then sends reportAdEvent. clickedMap is
 * shared with TouchListener, so whichever of a tap or a shake comes first takes the one-time click
 * path for the responseId.
 */
package com.bririvan.sdk.banner;

import android.content.Context;

import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.shake.ShakeController;

/**
 * 摇一摇监听器
 */
public class NativeShakeListener implements ShakeController.ShakeListener {

	/**
	 * Shared ad state; renderInfo must be non-null before a shake fires.
	 */
	public final NativeFeedRenderer adState;
	public final Context context;

	public NativeShakeListener(NativeFeedRenderer renderer, Context context) {
		adState = renderer;
		this.context = context;
	}


	/**
	 * 执行甩动操作
	 */
	@Override
	public void onShake() {

		//记录摇一摇点击
		adState.renderInfo.recordClick();
		// The click is recorded and marked as a shake (type 2) on every shake, even when the ad
		// was already clicked.
		adState.renderInfo.clickType = 2;

		//打印日志
		Logger.error("多盟->自渲染信息流->触发摇一摇,判断是否需要回调,responseId = "+adState.responseId+" -> " + (null != NativeFeedRenderer.clickedMap ? NativeFeedRenderer.clickedMap.toString() : "集合为空"));

		//如果全局的点击事件集合不为空,且集合中存在当前的响应Id,且当前的响应Id表示未点击
		if (null != NativeFeedRenderer.clickedMap && NativeFeedRenderer.clickedMap.containsKey(adState.responseId) && !NativeFeedRenderer.clickedMap.get(adState.responseId)) {

			//记录当前广告已被点击
			NativeFeedRenderer.clickedMap.put(adState.responseId, true);

			// The flag is set true before this check, so a shake that is not allowed a callback
			// still uses up the one-time click.
			if (AdReporter.isClickCallbackEnabled(adState.codeId, adState.sourceType,20005, "多盟->自渲染信息流->")) {
				if (adState.adListener != null) {
					//执行点击事件的回调
					adState.adListener.onAdClick();
				}
				//上报摇一摇数据
				AdReporter.reportClick(adState.context, adState.adData, adState.renderInfo, "多盟->自渲染信息流->", 1);
			} else {
				// Disabled callback: the click is still reported, with flag 0 and no onAdClick.
				AdReporter.reportClick(adState.context, adState.adData, adState.renderInfo, "多盟->自渲染信息流->", 0);
			}

		}
		// Outside the once-only check, so this event is sent on every shake; filterClick stays
		// false when reportInfo is null.
		boolean filterClick = false;
		if (null != adState.reportInfo) {
			//是否过滤点击
			filterClick = adState.reportInfo.filterClick;
		}
		//组装广告请求通知信息
		AdReporter.reportAdEvent(context, adState.adData, filterClick, adState.clickCallback, null);
	}
}
