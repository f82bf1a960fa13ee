/*
 * Ties ad exposure and cleanup to the feed view entering and leaving a window, using the shared
 * NativeFeedRenderer state. On attach it runs NativeFeedRenderer.handleExposure when the static
 * exposedMap still marks the current responseId as not exposed. On detach it stops shake
 * monitoring, resets the bid time, drops the responseId from both static maps, removes the shake
 * view and unregisters itself. Once the entries are removed, the map checks here and in the touch
 * and shake listeners no longer match this responseId.
 */
package com.bririvan.sdk.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bririvan.sdk.helper.Logger;

/**
 * 附加到窗口改变监听器
 * 监听当前布局被附加到窗口或从窗口移除时所触发
 */
public class AttachStateListener implements View.OnAttachStateChangeListener {

	/**
	 * Shared ad state, read on attach and partly cleared on detach; the same object is held by the
	 * layout, touch and shake listeners.
	 */
	public final NativeFeedRenderer adState;
	public final Context context;

	public AttachStateListener(NativeFeedRenderer renderer, Context context) {
		adState = renderer;
		this.context = context;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		// Exposure is reported at most once per response Id: the global map must hold it with
		// false; handleExposure flips it.
		try {
			//如果全局的曝光事件集合不为空,且集合中存在当前的响应Id,且当前的响应Id表示未曝光
			if (null != NativeFeedRenderer.exposedMap
					&& NativeFeedRenderer.exposedMap.containsKey(adState.responseId)
					&& !NativeFeedRenderer.exposedMap.get(adState.responseId)
			) {
				//执行曝光回调
				NativeFeedRenderer.handleExposure(adState, context);
			}

		} catch (Throwable e) {
			//异常信息上报
			Logger.error("多盟->自渲染信息流->页面曝光出现异常 : " + e);
		}
	}

	/**
	 * The teardown steps each guard their own nulls, so a detach after destroy() or a partial bind
	 * runs without throwing.
	 */
	@Override
	public void onViewDetachedFromWindow(View v) {
		//打印日志
		Logger.error("多盟->自渲染信息流->当前页面被移除");

		//终止摇一摇的监控
		if (null != adState.shakeController) {
			adState.shakeController.stop();
			// Nulled after stop so a second detach or destroy() does not stop it again.
			adState.shakeController = null;
		}
		// Reset to 0 so the old bid time does not outlive the view.
		adState.bidTimestamp = 0;

		//清理点击和曝光记录
		if (!TextUtils.isEmpty(adState.responseId)) {
			if (null != NativeFeedRenderer.clickedMap) {
				NativeFeedRenderer.clickedMap.remove(adState.responseId);
			}
			if (null != NativeFeedRenderer.exposedMap) {
				NativeFeedRenderer.exposedMap.remove(adState.responseId);
			}
			// Blanked only after both removals, because the removals need the real id.
			adState.responseId = "";
		}

		//清理摇一摇UI
		if (null != adState.shakeView && null != adState.feedView) {
			if (adState.feedView instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) adState.feedView;
				viewGroup.removeView(adState.shakeView);
				// The reference is only dropped when feedView is a ViewGroup; otherwise shakeView
				// stays set.
				adState.shakeView = null;
			}
		}

		//移除页面加入监听
		if (adState.feedView != null)
			adState.feedView.removeOnAttachStateChangeListener(this);
	}
}
