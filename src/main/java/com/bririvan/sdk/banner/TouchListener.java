/*
 * Turns touches on the registered click views into ad clicks, using the shared clickedMap to act
 * once per responseId. ACTION_DOWN records the touch only while the id is unclicked. ACTION_UP
 * does the one-time work: it marks the id clicked, reports the touch click and calls
 * adListener.onAdClick. Every UP then sends reportAdEvent, clicked before or not. Both DOWN and UP
 * consume the event; other actions return false.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.helper.Logger;

/**
 * 自渲染广告的点击触摸事件监听器
 * 1、记录点击事件
 * 2、上报点击事件
 */
public class TouchListener implements View.OnTouchListener {

	/**
	 * Shared ad state; responseId is looked up in the static clickedMap on every touch.
	 */
	public final NativeFeedRenderer adState;
	public final Context context;

	public TouchListener(NativeFeedRenderer renderer, Context context) {
		adState = renderer;
		this.context = context;
	}

	/**
	 * 点击触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the action code is compared, so pointer index bits are not masked.
		switch (event.getAction()) {
			// DOWN must return true, whether recorded or not, or Android stops sending the rest of
			// the gesture, including UP, to this listener.
			case MotionEvent.ACTION_DOWN:
				//如果全局的点击事件集合不为空,且集合中存在当前的响应Id,且当前的响应Id表示未点击
				if (null != NativeFeedRenderer.clickedMap && NativeFeedRenderer.clickedMap.containsKey(adState.responseId) && !NativeFeedRenderer.clickedMap.get(adState.responseId)) {
					//上报数据
					AdReporter.recordTouchDown(context,adState.renderInfo, event);
				}
				//标记事件已经被消费过
				return true;
			// The map is set to true before reporting and the callback, so a second UP for the
			// same responseId skips this block.
			case MotionEvent.ACTION_UP:
				//打印日志
				Logger.error("多盟->自渲染信息流->触发点击事件,判断是否需要回调,responseId = "+adState.responseId+" -> " + (null != NativeFeedRenderer.clickedMap ? NativeFeedRenderer.clickedMap.toString() : "集合为空"));

				//如果全局的点击事件集合不为空,且集合中存在当前的响应Id,且当前的响应Id表示未点击
				if (null != NativeFeedRenderer.clickedMap && NativeFeedRenderer.clickedMap.containsKey(adState.responseId) && !NativeFeedRenderer.clickedMap.get(adState.responseId)) {
					//记录当前广告已被点击
					NativeFeedRenderer.clickedMap.put(adState.responseId, true);
					//记录点击事件并上报接口
					AdReporter.reportTouchClick(context,adState.renderInfo, event, adState.adData, true, "多盟->自渲染信息流->");
					//执行点击事件的回调
					if (adState.adListener != null) {
						// Skipped when no listener was registered; the click is still reported.
						adState.adListener.onAdClick();
					}
				}
				// filterClick defaults to false when reportInfo is null.
				boolean filterClick = false;
				if (null != adState.reportInfo) {
					//是否过滤点击
					filterClick = adState.reportInfo.filterClick;
				}
				//组装广告请求通知信息
				AdReporter.reportAdEvent(context, adState.adData, filterClick, adState.clickCallback, null);
				//标记事件已经被消费过
				return true;
		}
		// MOVE and CANCEL end here unconsumed, so a cancelled gesture never counts as a click.
		return false;
	}
}
