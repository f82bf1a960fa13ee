/*
 * Wraps one GDT rewarded video request for the aggregation layer. load builds a TemplateAd handle
 * and creates the RewardVideoAD with a listener. It attaches server-side verification data when
 * there is any, then starts loading. The GDT listener turns the cached-video callback into a
 * priced onLoadSuccess followed by a render result. It forwards exposure, click, reward,
 * completion and close to whatever RewardAdListener the handle was given. The handle and the
 * listener share the fields set in load, so showRewardVideoAd can only show an ad after load has
 * assigned rewardVideoAd.
 */
package com.bririvan.sdk.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bririvan.sdk.common.bean.TemplateAd;
import com.bririvan.sdk.common.code.DMAdBiddingCode;
import com.bririvan.sdk.common.code.ErrorResult;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.UnionTracker;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.platform.base.ChannelBaseAd;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.interfaces.channel.ChannelAdLoadListener;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.helper.Logger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

public class RewardVideoAd extends ChannelBaseAd {

	/**
	 * 广点通激励视频广告对象
	 */
	public RewardVideoAD rewardVideoAd;

	/**
	 * 内部的激励视频广告对象
	 */
	public TemplateAd templateAd;

    /**
	 * 渠道广告加载监听
	 */
	public ChannelAdLoadListener loadListener;

	/**
	 * 激励视频广告监听
	 */
	public DMTemplateAd.RewardAdListener rewardAdListener;

	/**
	 * 广告追踪数据
	 */
	public ChannelAdTracker adTracker;

	public void load(Context context, ChannelAdTracker channelAdTracker,
                        DMAdConfig adConfig, ChannelAdLoadListener listener) {
		try {
			// Listener and tracker are stored before anything can throw, so the catch block below
			// can still report a load failure with them.
			this.loadListener = listener;
			this.adTracker = channelAdTracker;
			this.templateAd = new TemplateAd() {
				@Override
				public void biddingFailed(long price, DMAdBiddingCode code) {
					ChannelBaseAd.platformAdBiddingFailedReport(context, adTracker, "GDT->激励视频->应用层竞价失败->");
				}

				@Override
				public void biddingSuccess(long price) {
					ChannelBaseAd.platformAdBiddingSuccessReport(context, adTracker, "GDT->激励视频->应用层竞价成功->");
				}

				@Override
				public void destroy() {
					// Only the tracker reference is dropped; the GDT ad object is not released
					// here.
					if (adTracker != null) {
						adTracker = null;
					}
				}

				@Override
				public void setRewardAdListener(DMTemplateAd.RewardAdListener listener) {
					rewardAdListener = listener;
				}

				@Override
				public void showRewardVideoAd(final Activity activity) {
					// Showing needs a usable activity and a GDT ad that exists, is still valid and
					// has not been shown yet; any failed check only logs, with no callback to a
					// listener.
					boolean rewardValid = true;
					if ( !OpenUtils.checkActivity(activity) || rewardVideoAd == null || !rewardVideoAd.isValid() || rewardVideoAd.hasShown()) {
						rewardValid = false;
					}
					if (rewardValid) {
						// The GDT show call is moved onto the activity's UI thread because this
						// method may be called from another thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rewardVideoAd.showAD(activity);
							}
						});
					}else {
						AdReporter.error("激励视频广告显示失败");
					}
				}

				@Override
				public void biddingFailedPrivate(List<UnionTracker.UnionDspTracker> errorList, ChannelAdTracker adTracker, long aPrice, DMAdBiddingCode code){
					// Uses the adTracker parameter rather than the field, and appends one tracker
					// entry to the caller's list.
					errorList.add(OpenUtils.createChannelTracker(adTracker, "聚合SDK->GDT->激励视频->组装竞价失败Tracker->"));
				}
			};
			rewardVideoAd = new RewardVideoAD(context, channelAdTracker.getChannelCodeId(), new RewardVideoADListener() {
				// Nothing is reported here; the load result comes from onVideoCached, so the
				// caller hears of success only once the video is cached.
				@Override
				public void onADLoad() {
				}

				@Override
				public void onVideoCached() {
					// Without a load listener nobody can receive the result, so the whole callback
					// is skipped.
					if (loadListener != null){
						if (rewardVideoAd == null || templateAd == null){
							String errorMsg = "渠道返回的激励视频广告为空";
							AdReporter.error(errorMsg);
							if (loadListener != null) {
								loadListener.onLoadFail(adTracker, errorMsg);
							}
							return;
						}
						int ecpm = rewardVideoAd.getECPM();
						// A price below 1 cent, such as an ecpm of 0, is rejected before any
						// bidding.
						if (ecpm < 1){
							String errorMsg = "激励视频广告原价低于1分钱,不参与竞价,广告请求失败, ecpm = " + ecpm;
							AdReporter.error(errorMsg);
							if (loadListener != null) {
								loadListener.onLoadFail(adTracker, errorMsg);
							}
							return;
						}
						// With no tracker the profit rate falls back to 0 before getPrice derives
						// the bid price from the ecpm.
						int profitRate = adTracker != null ? adTracker.profitRate : 0;
						long currentPrice = getPrice(ecpm, profitRate);
						// The raw ecpm, the derived bid price and the bid time are stored on the
						// tracker for the later bidding reports.
						if (adTracker != null) {
							adTracker.setPrice(ecpm);
							adTracker.setBidPrice(currentPrice);
							adTracker.setBidTs(getTime());
						}
						AdReporter.info("激励视频广告原价 = " + ecpm + " 分,扣掉利润率之后 = " + currentPrice + " 分");
						templateAd.setBidPrice(currentPrice);
						// Load success always comes before the render result, so listeners see
						// onLoadSuccess and then either onRenderSuccess or onRenderFail for the
						// same ad.
						loadListener.onLoadSuccess(templateAd, adTracker);
						if (rewardVideoAd.isValid()) {
							AdReporter.info("激励视频资源缓存成功");
							// The handle is marked ready only while GDT still considers the ad
							// valid.
							templateAd.setReady(true);
							loadListener.onRenderSuccess(templateAd);
						}else {
							String errorMsg = "渠道返回的激励视频广告为空,无法渲染";
							AdReporter.error(errorMsg);
							if (loadListener != null) {
								loadListener.onRenderFail(ErrorResult.failed(), errorMsg);
							}
						}
					}
				}

				@Override
				public void onADShow() {
				}

				@Override
				public void onADExpose() {
					AdReporter.info("激励视频曝光");
					if (rewardAdListener != null) {
						rewardAdListener.onAdShow();
					}
					// The exposure report uses the application context rather than the context
					// passed to load.
					platformAdShowReport(context.getApplicationContext(), adTracker, "GDT->激励视频->曝光事件->");
				}

				@Override
				public void onReward(Map<String, Object> map) {
					AdReporter.info("激励视频广告激励发放");
					if (rewardAdListener != null) {
						// The reward map is converted to a Bundle; a null map arrives as a null
						// Bundle, and the verified flag passed is always true.
						rewardAdListener.onRewardArrived(true, mapToBundle(map));
					}
				}

				@Override
				public void onADClick() {
					if (rewardAdListener != null) {
						rewardAdListener.onAdClick();
					}
					platformAdClickReport(context.getApplicationContext(), adTracker, "GDT->激励视频->点击事件->");
				}

				@Override
				public void onVideoComplete() {
					AdReporter.info("激励视频播放完成");
					if (rewardAdListener != null) {
						rewardAdListener.onVideoComplete();
					}
				}

				@Override
				public void onADClose() {
					AdReporter.info("激励视频页面关闭");
					if (rewardAdListener != null) {
						rewardAdListener.onAdClose();
					}
				}

				@Override
				public void onError(AdError adError) {
					// With no AdError the failure is reported with an empty message.
					String errorMsg = "";
					if (adError != null){
						errorMsg = adError.getErrorMsg();
					}
					AdReporter.error("激励视频广告请求失败: " + errorMsg);
					if (RewardVideoAd.this.loadListener != null) {
						RewardVideoAd.this.loadListener.onLoadFail(adTracker, errorMsg);
					}
				}
			});

			String mUserId = adConfig.getUserId();
			String mExtra = adConfig.getExtra();
			// Verification options are attached only if a user id or extra data is present, and
			// each is set only when non-empty; for example, a user id with empty extra gives
			// options carrying the user id alone.
			if (!TextUtils.isEmpty(mUserId) || !TextUtils.isEmpty(mExtra)){
				ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
				if (!TextUtils.isEmpty(mUserId)){
					builder.setUserId(mUserId);
				}
				if (!TextUtils.isEmpty(mExtra)){
					builder.setCustomData(mExtra);
				}
				rewardVideoAd.setServerSideVerificationOptions(builder.build());
			}
			// Loading starts only after the options are attached, so the request carries them.
			rewardVideoAd.loadAD();
		} catch (Throwable t) {
		    // Any throwable during setup, such as one from a null tracker or null config, becomes
		    // a load failure instead of propagating.
		    String errorMsg = "激励视频广告请求出现异常: " + t;
			AdReporter.error(errorMsg);
			if (loadListener != null) {
				loadListener.onLoadFail(adTracker, errorMsg);
			}
		}
	}

	/**
	 * 把激励发放参数转换成 Bundle，无法识别的类型只记录日志
	 */
	private static Bundle mapToBundle(Map<String, Object> map) {
		// A null map gives a null Bundle rather than an empty one.
		if (map == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// Only the listed boxed primitives, strings, primitive arrays and Bundles are
				// copied. For example, amount=10 and name="coin" become an int and a string, while
				// a List value is only logged and skipped.
				if (value instanceof Integer) {
					bundle.putInt(key, (Integer) value);
				} else if (value instanceof String) {
					bundle.putString(key, (String) value);
				} else if (value instanceof Boolean) {
					bundle.putBoolean(key, (Boolean) value);
				} else if (value instanceof Float) {
					bundle.putFloat(key, (Float) value);
				} else if (value instanceof Long) {
					bundle.putLong(key, (Long) value);
				} else if (value instanceof Double) {
					bundle.putDouble(key, (Double) value);
				} else if (value instanceof byte[]) {
					bundle.putByteArray(key, (byte[]) value);
				} else if (value instanceof int[]) {
					bundle.putIntArray(key, (int[]) value);
				} else if (value instanceof long[]) {
					bundle.putLongArray(key, (long[]) value);
				} else if (value instanceof float[]) {
					bundle.putFloatArray(key, (float[]) value);
				} else if (value instanceof double[]) {
					bundle.putDoubleArray(key, (double[]) value);
				} else if (value instanceof Bundle) {
					bundle.putBundle(key, (Bundle) value);
				} else {
					Logger.warn("把Map转换成Bundle时无法识别value的类型,key = " + key + " ,value = " + value);
				}
			}
		} catch (Throwable t) {
			// An exception stops the loop, but the entries copied so far are still returned.
			Logger.warn("把Map转换成Bundle时异常 : " + t);
		}
		return bundle;
	}
}
