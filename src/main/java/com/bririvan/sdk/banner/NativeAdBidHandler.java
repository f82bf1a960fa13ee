/*
 * Turns a successful bid response into a channel that the app's load listener drives.
 * onBidResponse keeps only the first ad and stamps a fresh responseId. It registers that id as not
 * exposed and not clicked in the static maps on NativeFeedRenderer, then passes an anonymous
 * BiddingChannel to onSuccess. Through the channel the app reports win or loss, reads the price
 * and material, binds its views, and later releases everything with destroy().
 * registerNativeAdInteraction must run first, because it stores the feedView and adListener that
 * the attach, layout, touch and shake listeners read.
 */
package com.bririvan.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bririvan.sdk.callback.BidCallback;
import com.bririvan.sdk.channel.BiddingChannel;
import com.bririvan.sdk.channel.NativeMaterialData;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.platform.interfaces.nativead.DMFeedMaterial;
import com.bririvan.sdk.platform.interfaces.nativead.DMLoadNativeAdListener;
import com.bririvan.sdk.platform.interfaces.nativead.DMNativeAd;
import com.bririvan.sdk.reporting.ExecutorHolder;

import java.util.List;
import java.util.UUID;

/**
 * 多盟广告加载监听器
 * 1、请求多盟广告成功后,将广告相关的数据封装为一个自渲染视图数据
 * 2、对该自渲染数据,注册曝光、点击以及摇一摇的监控
 */
public class NativeAdBidHandler implements BidCallback {


	/**
	 * Shared with every listener and the channel; reassigned fields here are seen by all of them.
	 */
	public final NativeFeedRenderer adState;
	/**
	 * May be null; each path that would call it checks first and otherwise returns silently.
	 */
	public final DMLoadNativeAdListener loadListener;

	public NativeAdBidHandler(NativeFeedRenderer renderer, DMLoadNativeAdListener adListener) {
		adState = renderer;
		loadListener = adListener;
	}

	/**
	 * 创意拉取失败的回调
	 * @param code     错误码
	 * @param message  错误描述
	 */
	@Override
	public void onFailed(int code, String message) {
		// Failure codes and messages pass through unchanged.
		if (loadListener != null) {
			loadListener.onFailed(code, message);
		}
	}


	/**
	 * 创意拉取成功的回调
	 * @param adDataList 创意信息
	 */
	@Override
	public void onBidResponse(List<DMAdsApi.RTBAdsResponseInfo.Seat.Ad> adDataList, int sourceType) {
		// Any Throwable in this method is turned into onFailed with ErrorResult.reqFail(). The
		// timestamp and a new responseId are set before the empty-list check, so they change even
		// when the response then fails.
		try {
			//记录广告拉取成功的时间
			adState.bidTimestamp = System.currentTimeMillis();
			//生成唯一标识符
			adState.responseId = UUID.randomUUID().toString();
			//打印日志
			Logger.debug("多盟->自渲染信息流->广告请求成功的时间: " + adState.bidTimestamp + " ms,responseId : " + adState.responseId);


			//如果广告数据为空,则回调失败
			if (adDataList == null || adDataList.isEmpty()) {
				// Empty or null list: report failure, or return silently if no listener is set.
				if (loadListener == null) {
					return;
				}
				loadListener.onFailed(ErrorResult.reqFail(), "多盟->自渲染信息流->数据为空");
				return;
			}

			//直接取第一条广告数据,多余的广告数据不用
			adState.adData = adDataList.get(0);

			// The ad source type is kept and later passed to
			// AdReporter.isClickCallbackEnabled when a shake fires.
			adState.sourceType = sourceType;

			//如果取出的数据为空,则回调失败
			if (null == adState.adData) {
				// A null first element fails the same way as an empty list.
				if (loadListener == null) {
					return;
				}
				loadListener.onFailed(ErrorResult.reqFail(), "多盟->自渲染信息流->广告内容为空");
				return;
			}


			//往全局曝光集合中插入当前响应Id,标记为未曝光
			NativeFeedRenderer.exposedMap.put(adState.responseId, false);
			//往全局点击集合中插入当前响应Id,标记为未点击
			NativeFeedRenderer.clickedMap.put(adState.responseId, false);

			// The channel reads adState on every call rather than copying it, so after destroy()
			// clears adData, getBidPrice and getNativeResponse see null.
			BiddingChannel biddingChannel = new BiddingChannel() {

				/**
				 * 竞价成功
				 * @param winPrice 竞价获胜的价格
				 */
				@Override
				public void biddingSuccess(long winPrice) {
					// Skipped after destroy(), which nulls adData.
					if (adState.adData != null) {
						AdReporter.reportWinNotice(adState.adData.getWinNoticeUrlList(), winPrice, "多盟->自渲染信息流->");
					} else Logger.error("多盟->自渲染信息流->DMAdData对象为空,竞价成功无法上报");
				}

				/**
				 * 竞价失败
				 * @param winPrice       竞价获胜的价格
				 * @param errCode        错误码
				 */
				@Override
				public void biddingFailed(long winPrice, DMAdBiddingCode errCode) {
					// Uses the same adData guard as the win notice; the loss URL comes from
					// getLnurl.
					if (adState.adData != null) {
						AdReporter.reportLossNotice(adState.adData.getLnurl(), winPrice, false, errCode, "多盟->自渲染信息流->");
					} else Logger.error("多盟->自渲染信息流->DMAdData对象为空,竞价失败无法上报");
				}


				/**
				 * 获取竞价的出价
				 */
				@Override
				public long getBidPrice() {
					// Requires adData to still be set, since it is read without a check; calling
					// this after destroy() throws.
					return adState.adData.getBidPrice();
				}

				/**
				 * 销毁
				 */
				@Override
				public void destroy() {
					// Order matters: views and listeners are detached first, then map entries are
					// removed while responseId is still set, then references are released.
					// feedView and the attach listener are left in place.
					try {
						//移除摇一摇视图
						if (null != adState.shakeView && null != adState.feedView && adState.feedView instanceof ViewGroup) {
							ViewGroup viewGroup = (ViewGroup) adState.feedView;
							// The view is removed only when feedView is a ViewGroup, but shakeView
							// is nulled below in every case.
							viewGroup.removeView(adState.shakeView);
						}
						//终止摇一摇的监控
						if (null != adState.shakeController) {
							adState.shakeController.stop();
							adState.shakeController = null;
						}
						//移除全局布局监听
						if (null != adState.feedView && null != adState.layoutListener) {
							adState.feedView.getViewTreeObserver().removeOnGlobalLayoutListener(adState.layoutListener);
							// Nulled so a repeated destroy() skips the removal.
							adState.layoutListener = null;
						}
						//清理点击和曝光记录
						if (!TextUtils.isEmpty(adState.responseId)) {
							if (null != NativeFeedRenderer.clickedMap) {
								NativeFeedRenderer.clickedMap.remove(adState.responseId);
							}
							if (null != NativeFeedRenderer.exposedMap) {
								NativeFeedRenderer.exposedMap.remove(adState.responseId);
							}
							adState.responseId = "";
						}
						//释放持有的数据
						adState.config = null;
						adState.adData = null;
						adState.renderInfo = null;
						adState.adListener = null;
						adState.shakeView = null;
						// Same reset as on detach, so both teardown paths leave bidTimestamp at 0.
						adState.bidTimestamp = 0;
					} catch (Throwable e) {
						Logger.error("多盟->自渲染信息流->页面销毁异常: " + e.toString());
					}
				}

				/**
				 * 获取自渲染数据
				 *
				 * @return 自渲染数据
				 */
				@Override
				public DMFeedMaterial getNativeResponse() {
					//自渲染数据封装
					NativeMaterialData nativeMaterialData = new NativeMaterialData();
					// A throw partway leaves the remaining fields at their defaults, and the
					// partly filled object is still returned; with adData null, the first getter
					// throws and an empty material comes back.
					try {

						//创意类型
						nativeMaterialData.creativeType = adState.adData.getCreativeTypeValue();

						//广告源
						nativeMaterialData.adSource = adState.adData.getAdSource();

						//应用名称
						nativeMaterialData.appName = adState.adData.getAppName();
						//应用包名
						nativeMaterialData.packageName = adState.adData.getPackageName();
						//应用版本
						nativeMaterialData.appVersion = adState.adData.getAppVersion();
						//开发者
						nativeMaterialData.developer = adState.adData.getDeveloper();
						//应用大小
						nativeMaterialData.appSize = adState.adData.getAppSize();
						//应用隐私
						nativeMaterialData.appPrivacy = adState.adData.getAppPrivacy();
						//应用权限
						nativeMaterialData.appPermission = adState.adData.getAppPermission();
						//应用描述
						nativeMaterialData.introduction = adState.adData.getIntroduction();


						//准备素材
						DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material material = adState.adData.getMaterial();
						// With no material, title, images, size and video duration keep their
						// defaults.
						if (null != material) {
							//标题
							nativeMaterialData.title = material.getTitle();
							//描述
							nativeMaterialData.description = material.getDescription();
							//广告词
							nativeMaterialData.adWords = material.getAdWords();
							//图片集合
							nativeMaterialData.imageUrls = material.getImgUrlsList();
							//ICON
							nativeMaterialData.iconUrl = material.getIconUrl();
							//宽度
							nativeMaterialData.width = material.getWidth();
							//高度
							nativeMaterialData.height = material.getHeight();
							//视频时长
							nativeMaterialData.videoDuration = material.getVideoDuration();
						}

						//交互类型
						nativeMaterialData.interactionType = getInteraction();

						Logger.debug("多盟->自渲染信息流->原生广告数据 : " + nativeMaterialData.toString());
					} catch (Throwable e) {
						//异常信息打印
						Logger.error("多盟->自渲染信息流->自渲染数据组装异常 : " + e);
					}
					// Never null, even on error.
					return nativeMaterialData;
				}

				@Override
				public void registerNativeAdInteraction(final Context context, View container, final List<View> clickViews, DMNativeAd.NativeAdListener listener) {
					// Errors here are only logged; the app gets no failure signal from
					// registration.
					try {
						Logger.debug("多盟->自渲染信息流->注册交互事件");

						//获取加载广告视图
						adState.feedView = container;

						// feedView and listener are stored before the context check, so they are
						// kept even when binding is abandoned.
						adState.adListener = listener;

						// Without a context nothing is bound: no exposure, touch or shake tracking
						// for this ad.
						if (context == null) {
							AdReporter.error("多盟->自渲染信息流->注册交互事件传入的Context为null");
							return;
						}

						// Already on the main thread: bind synchronously, since view listeners
						// must be attached on the UI thread.
						if (Looper.getMainLooper() == Looper.myLooper()) {
							NativeFeedRenderer.bindViews(adState, context, clickViews);
							return;
						}
						// Same bind, deferred for posting to the main thread.
						Runnable task = new Runnable() {
							@Override
							public void run() {
								NativeFeedRenderer.bindViews(adState, context, clickViews);
							}
						};
						//如果Context为Activity,则通过它将事件切回主线程
						if (context instanceof Activity) {
							((Activity) context).runOnUiThread(task);
							// An Activity context runs the task through runOnUiThread.
							return;
						}
						// For other contexts, falls back to the shared main-thread handler when
						// one exists.
						if (null != ExecutorHolder.MainHandlerHolder.handler) {
							ExecutorHolder.MainHandlerHolder.handler.post(task);
							return;
						}
						// Reached only off the main thread with a non-Activity context and no
						// handler; the views stay unbound.
						AdReporter.error("多盟->自渲染信息流->注册交互事件失败,无法切换主线程");

					} catch (Throwable e) {
						// Logged only; no listener callback.
						Logger.error("多盟->自渲染信息流->注册交互事件异常 : " + e);
					}
				}

				/**
				 * 获取交互类型
				 * @return 1:其他         2:下载类         3:深度链接类        4:小程序类
				 */
				private int getInteraction() {
					//深度链接
					String clickUrl = adState.adData.getDeeplinkUrl();
					// Checked in priority order: an ad with both a deeplink and a download URL
					// returns 3, not 2.
					if (!TextUtils.isEmpty(clickUrl)) return 3;
					//下载链接
					String appUrl = adState.adData.getDownloadUrl();
					if (!TextUtils.isEmpty(appUrl)) return 2;
					//小程序
					String miniAppName = adState.adData.getMiniAppName();
					String miniAppPath = adState.adData.getMiniAppPath();
					// A mini program needs both name and path; a name alone falls through to 1.
					if (!TextUtils.isEmpty(miniAppName) && !TextUtils.isEmpty(miniAppPath)) return 4;
					return 1;
				}
			};
			// With no listener the channel is built but never handed out.
			if(loadListener!=null){
				loadListener.onSuccess(biddingChannel);
			}

		} catch (Throwable e) {
			//生成广告数据失败时回调给用户
			if (loadListener != null) {
				// Also catches failures from the listener's own onSuccess.
				loadListener.onFailed(ErrorResult.reqFail(), "多盟->自渲染信息流->数据请求出错 : " + e);
			}
		}
	}





}
