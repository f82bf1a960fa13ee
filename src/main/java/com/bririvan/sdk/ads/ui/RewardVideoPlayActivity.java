/*
 * Plays a reward video ad full screen in a TextureView, shows the ad's name, title and icon with a
 * countdown, and reports shows, clicks and rewards. The ad, video source, config, tracker and
 * listener are read from static fields that onCreate checks first. onCreate binds views, listeners
 * and the matching media option; onSurfaceTextureAvailable then builds a MediaPlayer on the view's
 * surface, and setupPlayerListeners drives the rest of playback. onPrepared starts the countdown
 * and reports the show once, onCompletion grants the reward once and shows the cover, and onError
 * retries up to five times before showPlayError finishes the page. Show and click callbacks fire
 * at most once per responseId through boolean flags in RewardResponseCache, which onDestroy
 * removes.
 */
package com.bririvan.sdk.ads.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvan.sdk.model.AdRenderInfo;
import com.bririvan.sdk.model.AdReportInfo;
import com.bririvan.sdk.banner.AdTracker;
import com.bririvan.sdk.banner.RewardResponseCache;
import com.bririvan.sdk.adconfig.AdConfigHolder;
import com.bririvan.sdk.common.base.BaseActivity;
import com.bririvan.sdk.common.config.DMAdConfig;
import com.bririvan.sdk.common.proto.Config;
import com.bririvan.sdk.common.proto.DMAdsApi;
import com.bririvan.sdk.common.ui.CustomDialog;
import com.bririvan.sdk.report.AdReporter;
import com.bririvan.sdk.core.RewardRequest;
import com.bririvan.sdk.core.RewardTask;
import com.bririvan.sdk.rewardvideo.ClickCallback;
import com.bririvan.sdk.rewardvideo.CloseClickListener;
import com.bririvan.sdk.rewardvideo.CountdownListener;
import com.bririvan.sdk.rewardvideo.CountdownRunnable;
import com.bririvan.sdk.rewardvideo.LayoutTouchListener;
import com.bririvan.sdk.rewardvideo.LogoLoadListener;
import com.bririvan.sdk.rewardvideo.RewardCallback;
import com.bririvan.sdk.rewardvideo.SoundCheckListener;
import com.bririvan.sdk.rewardvideo.VideoTouchListener;
import com.bririvan.sdk.shake.ShakeController;
import com.bririvan.sdk.helper.AdLoadCallback;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.thirdparty.app.lifecycle.AppInitializer;
import com.bririvan.sdk.platform.bean.ChannelAdTracker;
import com.bririvan.sdk.platform.interfaces.ad.DMTemplateAd;
import com.bririvan.sdk.platform.utils.OpenUtils;
import com.bririvan.sdk.reporting.ConfigManager;
import com.bririvan.sdk.reporting.ExecutorHolder;

import java.io.File;
import java.util.List;

/**
 * 封装视频播放器功能
 */
public class RewardVideoPlayActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

    public CustomDialog dialog;
    /**
     * Placement id matched against each media option's adpId in onCreate and passed to report and
     * click checks; static, so every instance of this activity shares it.
     */
    public static String adpId = "";
    /**
     * Local copy of the video; when it exists and yields a uri it is played in preference to
     * videoUrl. closePlayer sets it to null.
     */
    public static File localVideoFile;
    /**
     * Online source, used when the local file is absent or gives no uri; onCreate fails at once
     * when both this and localVideoFile are missing.
     */
    public static String videoUrl;
    /**
     * Cover image url from the material; preloaded once playback starts and loaded into coverImage
     * after completion.
     */
    public String coverUrl = "";
    /**
     * Passed to reportShow with the show report and reset to 0 in onDestroy.
     */
    public static long bidTime;
    public ImageView coverImage;
    public FrameLayout adLayout;
    public ImageView logoImage;
    public TextView titleText;
    public TextView msgText;
    public ImageView shakeImage;
    public ImageView closeButton;
    public FrameLayout downloadProgressLayout;
    public ProgressBar downloadProgressBar;
    public TextView downloadProgressText;
    public TextView checkText;
    public TextureView textureView;
    public ImageView pauseButton;
    public CheckBox soundSwitch;
    public TextView timeText;
    public LinearLayout loadingLayout;
    /**
     * Supplies the user reward time in onPrepared and goes to RewardTask when rewards are granted
     * by the server; cleared in onDestroy.
     */
    public static DMAdConfig adConfig;
    /**
     * Tracker passed to trackShow and trackClick; closePlayer sets it to null.
     */
    public static ChannelAdTracker adTracker;
    public static int adSourceType;
    /**
     * The ad being shown; onCreate closes the page when it is null, and onDestroy clears it.
     */
    public static DMAdsApi.RTBAdsResponseInfo.Seat.Ad ad;
    /**
     * Receives show, click, complete, reward and error callbacks; onCompletion grants no reward
     * while it is null.
     */
    public static DMTemplateAd.RewardAdListener rewardListener;
    /**
     * Set when onCompletion grants the reward so it is granted only once per completion path;
     * closePlayer resets it.
     */
    public boolean rewardSent = false;
    /**
     * 10002 is the portrait template, replaced by 70001 in landscape; it selects the media option
     * and the report and click settings.
     */
    public int templateId = 10002;
    // 播放状态: 10 初始化, 11 播放中, 12 播放完成, 13 播放出错
    public int playState = 10;
    public MediaPlayer mediaPlayer;
    public Surface videoSurface;
    /**
     * Runs progressRunnable on the thread that built this activity; clearProgressCallback sets it
     * to null and startCountdown creates a new one when needed.
     */
    public Handler handler = new Handler();
    public Runnable progressRunnable;
    /**
     * Carries the screen size in dp, filled in onCreate, and is passed with each click report.
     */
    public AdRenderInfo clickRecord;
    /**
     * 0 grants the reward on the client in rewardUser; any other value read from the media option
     * sends a RewardTask so the server grants it.
     */
    public int awardCbType = 0;

    /**
     * 打开广告时是否需要过滤点击
     */
    public boolean clickFilter = false;

    /**
     * 页面展示广告的标记id
     */
    public static String responseId = "";

    /**
     * Sets up the page: validates the static ad and source, picks the template by orientation,
     * fills the texts and icon, reads sound and reward options, then wires shake and touch
     * handling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// 检查广告对象及视频资源可用性
        if (ad == null || (localVideoFile == null && TextUtils.isEmpty(videoUrl))) {
            // showPlayError finishes the activity, so returning here keeps setContentView from
            // running. The message appends three booleans, e.g. a null ad with a local file and no
            // url gives truefalsetrue.
            showPlayError("视频播放失败,资源为空 : " + (ad == null) + (localVideoFile == null) + (videoUrl == null));
            return;
        }

// 根据屏幕方向选择模板
        if (!OpenUtils.isVertical(this)) {
            // Landscape screens use template 70001; portrait keeps 10002. The chosen id decides
            // which media option and report settings apply.
            templateId = 70001;
        }
// 加载布局文件
        setContentView(Logger.getLayoutId(mContext, "dm_ads_reward_video"));

        soundSwitch = findViewById(Logger.getViewId("dm_ads_reward_video_sound_switch"));
        timeText = findViewById(Logger.getViewId("dm_ads_reward_video_time"));
        closeButton = findViewById(Logger.getViewId("dm_ads_reward_video_close"));
        textureView = findViewById(Logger.getViewId("dm_ads_reward_video_view"));
        // Registering the listener makes the framework call onSurfaceTextureAvailable once the
        // view has a texture, and that is where the player is built.
        textureView.setSurfaceTextureListener(this);
        pauseButton = findViewById(Logger.getViewId("dm_ads_reward_video_pause"));
        coverImage = findViewById(Logger.getViewId("dm_ads_reward_video_cover"));

        adLayout = findViewById(Logger.getViewId("dm_ads_reward_video_ad_layout"));
        logoImage = findViewById(Logger.getViewId("dm_ads_reward_video_logo_img"));
        titleText = findViewById(Logger.getViewId("dm_ads_reward_video_title"));
        msgText = findViewById(Logger.getViewId("dm_ads_reward_video_msg"));
        shakeImage = findViewById(Logger.getViewId("dm_ads_reward_video_check_shake"));
        checkText = findViewById(Logger.getViewId("dm_ads_reward_video_check_text"));
        downloadProgressLayout = findViewById(Logger.getViewId("dm_ads_download_progress_bar_layout"));
        downloadProgressBar = findViewById(Logger.getViewId("dm_ads_download_progress_bar"));
        downloadProgressText = findViewById(Logger.getViewId("dm_ads_download_progress_text"));

        DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material material = ad.getMaterial();
        if (material != null) {
            // Stored for onPrepared, which preloads it, and onCompletion, which shows it in place
            // of the video.
            coverUrl = material.getVideoCover();
            if (!TextUtils.isEmpty(ad.getAppName())) {
                titleText.setText(ad.getAppName());
            }
            // The title is preferred; the description fills msgText only when the title is empty.
            if (!TextUtils.isEmpty(material.getTitle())) {
                msgText.setText(material.getTitle());
            } else if (!TextUtils.isEmpty(material.getDescription())) {
                msgText.setText(material.getDescription());
            }
            if (!TextUtils.isEmpty(material.getAdWords())) {
                checkText.setText("摇动或点击" + material.getAdWords());
            }
            // Loads the material icon into logoImage, with LogoLoadListener receiving the result.
            Logger.loadImage(mContext, material.getIconUrl(), logoImage, 6, new LogoLoadListener(this));
        }

// 计算屏幕尺寸
        int screenWidthPx = OpenUtils.getScreenWidth(this);
        int screenHeightPx = OpenUtils.getScreenHeight(this);
        // Screen size is converted from px to dp before it is stored in clickRecord for click
        // reports.
        int screenHeightDp = OpenUtils.px2dip(this, screenHeightPx);
        int screenWidthDp = OpenUtils.px2dip(this, screenWidthPx);
        clickRecord = new AdRenderInfo();
        clickRecord.screenWidth = screenWidthDp;
        clickRecord.screenHeight = screenHeightDp;

// 获取配置中的广告设置
        if (ConfigManager.configStore == null) {
            Logger.warn("视频播放器->配置获取失败");
        } else {
            List<Config.MediaOption> mediaOptions = AdConfigHolder.mediaOptions;
            if (mediaOptions == null || mediaOptions.isEmpty()) {
                Logger.warn("视频播放器->广告位配置获取失败");
            } else {
                for (int i = 0; i < mediaOptions.size(); i++) {
                    Config.MediaOption mediaOption = mediaOptions.get(i);
                    // The first option matching both adpId and templateId wins and break skips any
                    // later duplicates; null entries are passed over.
                    if (mediaOption != null && mediaOption.getAdpId().equals(adpId) && mediaOption.getTemplateId() == templateId) {
                        Logger.debug("视频播放器->屏幕展示的模板id = " + templateId);
                        // The switch means muted: it is checked when the option disables sound,
                        // and onPrepared sets volume 0 when it is checked.
                        soundSwitch.setChecked(!mediaOption.getPlaySounds());
                        awardCbType = mediaOption.getAwardCbTypeValue();
                        break;
                    }
                }
            }
        }

        // Any exception while wiring listeners is only logged, so the page still goes on to play.
        try {
            soundSwitch.setOnCheckedChangeListener(new SoundCheckListener(this));
            closeButton.setOnClickListener(new CloseClickListener(this));

            // Report settings for this template, source type and placement decide click filtering
            // and the shake level.
            AdReportInfo reportInfo = AdReporter.getReportInfo(templateId, adSourceType, adpId, "视频播放器->");
            clickFilter = reportInfo.filterClick;// 是否需要过滤点击配置
            // 是否有陀螺仪配置
            int shakeLevel = reportInfo.shakeLevel;
            // A positive shake level enables the shake controller. Zero or less marks it closed, so
            // onResume never resumes it, hides the shake icon and changes the prompt to tap only.
            if (shakeLevel > 0) {
                // CountdownListener receives the controller's shake events; the controller is
                // started in onResume and paused in onPause.
                shakeController = new ShakeController(mContext, shakeLevel, "视频播放器->", new CountdownListener(this));
            } else {
                shakeClosed = true;
                Logger.warn("视频播放器->关闭陀螺仪功能");
                Logger.hide(this.shakeImage);
                if (null != checkText) {
                    // With shake off the prompt falls back to a tap-only text, replaced by a tap
                    // prompt with the ad words when the material has them.
                    checkText.setText("点击查看详情");
                    if (null != ad) {
                        DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material m = ad.getMaterial();
                        if (null != m && !TextUtils.isEmpty(m.getAdWords())) {
                            checkText.setText("点击" + m.getAdWords());
                        }
                    }
                }
            }

            if (null != textureView) {
                // Touches on the video and on the info layout are handled by separate listeners
                // that take this activity.
                textureView.setOnTouchListener(new VideoTouchListener(this));
            }
            adLayout.setOnTouchListener(new LayoutTouchListener(this));

        } catch (Throwable e) {
            Logger.warn("视频播放器->点击事件出现异常 : " + e);
        }
        AppInitializer.init(getApplication());
    }

    /**
     * Removes the show and click flags for responseId, stops shake detection, cancels the
     * countdown, releases the player and surface, and clears the static ad, config and listener so
     * they do not outlive this page. Any exception is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (!TextUtils.isEmpty(responseId)) {
                if (RewardResponseCache.clickMap != null) {
                    RewardResponseCache.clickMap.remove(responseId);
                }
                if (RewardResponseCache.showMap != null) {
                    RewardResponseCache.showMap.remove(responseId);
                }
                // Clearing responseId makes later show and click checks miss the map until a new
                // id is set.
                responseId = "";
            }
            // 销毁陀螺仪
            if (shakeController != null) {
                // stop is called before the reference is dropped so the controller's listening
                // ends with the page.
                shakeController.stop();
                shakeController = null;
            }
            clearProgressCallback();// 取消计时回调任务;
            // 释放播放器及画面
            if (mediaPlayer != null) {
                // A player still held here, e.g. when the page is closed during playback, is
                // released; onCompletion and closePlayer already null it on their paths.
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }

            if (null != adConfig) {
                adConfig = null;
            }
            if (null != ad) {
                ad = null;
            }
            if (null != rewardListener) {
                rewardListener = null;
            }
            bidTime = 0;
            Logger.release(this);
        } catch (Throwable e) {
            Logger.warn("视频播放器->页面销毁异常: " + e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shake detection is paused on every pause. It is resumed only if it was not closed.
        Logger.warn("=====onPause(),播放状态 = " + playState + " ,陀螺仪是否关闭= " + shakeClosed);
        if (shakeController != null) {
            shakeController.pause();
        }
        // Only a playing video is paused; playState stays 11, so onResume restarts it.
        if (playState == 11) {// 暂停视频播放;
            pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.warn("=====onResume(),播放状态= " + playState + " ,陀螺仪是否关闭= " + shakeClosed);
        // A closed shake feature is never restarted, even though onPause still pauses any
        // controller.
        if (!shakeClosed) {
            if (shakeController != null) {
                shakeController.start();
            }
        }

        // Only state 11 is resumed, so a finished or failed video is not restarted when the page
        // comes back.
        if (playState == 11) {
            resumePlayback();
        }
    }

    /**
     * Starts a paused player and reposts progressRunnable, which pausePlayback removed, so the
     * countdown continues from where it stopped. Nothing happens when the player is null or
     * already playing.
     */
    public final void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (handler != null && progressRunnable != null) {
                handler.post(progressRunnable);
            }
            Logger.hide(pauseButton);
            AdReporter.info("视频播放器->视频继续播放");
        }
    }

    /**
     * 重试播放的次数
     */
    public int retryCount = 0;

    /**
     * 获取是否关闭或跳过了陀螺仪或摇一摇事件,默认没有关闭,false
     */
    public boolean shakeClosed = false;

    /**
     * 获取陀螺仪对象
     */
    public ShakeController shakeController;


    /**
     * Pauses a playing player, stops the countdown callback and shows the pause icon; it does
     * nothing when there is no player or it is already paused.
     */
    public final void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (handler != null && progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
            }
            Logger.show(pauseButton);
            AdReporter.info("视频播放器->视频暂停播放");
        }
    }

    /**
     * This only registers listeners on the current player. On each retry the error handler
     * releases the failed player and prepares a new one through onSurfaceTextureAvailable.
     */
    public final void setupPlayerListeners() {
        // Every listener refers to the mediaPlayer field or the player handed in, so registering
        // must follow creation of each new player.
        try {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                /**
                 * 资源缓冲真正准备完成后触发 start()
                 */
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        AdReporter.info("视频播放器->视频准备完成,即将播放");
                        if (mp != null) {
                            // getDuration is in milliseconds and integer division drops the
                            // remainder, e.g. 30500 ms gives 30 seconds.
                            int videoDuration = mp.getDuration() / 1000;// 视频时长
                            int rewardTime = videoDuration;
                            if (adConfig != null) {
                                rewardTime = adConfig.getRewardTime();// 用户设置时长
                            }
                            // The reward time is capped at the video length: a 30 s video with a
                            // user time of 15 gives 15, with 60 gives 30; with no adConfig it
                            // equals the video length.
                            int rewardDuration = rewardTime > videoDuration ? videoDuration : rewardTime;// 发放奖励时长
                            AdReporter.info("视频播放器->视频时长 : " + videoDuration + " 秒,用户设置时长 : " + rewardTime + " 秒,发放奖励时长 : " + rewardDuration + " 秒");

                            Logger.show(timeText);
                            // The countdown is posted before start so its first tick runs with the
                            // player already started.
                            startCountdown(RewardVideoPlayActivity.this, mp, rewardDuration);// 开始倒计时
                            mp.start(); // 开始播放视频

                            // Reaching state 11 resets retryCount, so a later failure gets a fresh
                            // five retries.
                            playState = 11;
                            retryCount = 0;

                            Logger.hide(loadingLayout);
                            Logger.show(soundSwitch);
                            // 上报广告展示
                            if (RewardResponseCache.showMap != null && RewardResponseCache.showMap.containsKey(responseId) && !RewardResponseCache.showMap.get(responseId)) {
                                RewardResponseCache.showMap.put(responseId, true);
                                if (rewardListener != null) {
                                    rewardListener.onAdShow();
                                }
                                AdTracker.trackShow(mContext, adTracker, "激励视频->");
                                AdReporter.reportShow(mContext, bidTime, ad, "视频播放器->");
                            }
                            if (!TextUtils.isEmpty(coverUrl)) {
                                Logger.preloadImage(mContext, coverUrl);
                            }
                            try {
                                // 根据声音开关设置音量
                                if (soundSwitch.isChecked()) {
                                    // A checked switch means muted, matching how onCreate derives
                                    // it from the play-sounds option.
                                    mp.setVolume(0, 0); // 静音
                                } else {
                                    mp.setVolume(1.0f, 1.0f); // 恢复音量
                                }
                            } catch (Throwable e) {
                                // If volume cannot be set the switch is hidden rather than left
                                // showing a state it cannot apply.
                                Logger.hide(soundSwitch);
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure while starting playback goes through showPlayError, which
                        // sets state 13 and finishes the page.
                        showPlayError("视频准备完播放时出现异常 : " + e);
                    }
                }
            });


            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        AdReporter.info("视频播放器->视频播放完成");
                        // State 12 makes onSurfaceTextureAvailable ignore any later surface, so
                        // the finished video is not reloaded, and stops onPause and onResume from
                        // touching the player.
                        playState = 12;
                        clearProgressCallback();// 取消计时任务回调
                        if (mediaPlayer != null) {
                            // The player is released and nulled here, so later pause, resume and
                            // toggle calls find no player.
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                        if (soundSwitch != null) {
                            // The sound switch is disabled and hidden because there is no player
                            // left to change the volume of.
                            soundSwitch.setClickable(false);// 禁用声音开关
                            Logger.hide(soundSwitch);
                        }
                        if (rewardListener != null) {
                            // The reward is granted only once and only when a listener is set;
                            // onVideoComplete follows the reward call.
                            if (!rewardSent) {
                                rewardSent = true;
                                rewardUser(RewardVideoPlayActivity.this);// 视频播放完成发放奖励
                            }
                            rewardListener.onVideoComplete();
                        }
                        // On success the cover replaces the video view and gets the same touch
                        // listener, so taps on it still reach the ad; on failure the last video
                        // frame stays visible.
                        Logger.loadImage(mContext, coverUrl, coverImage, new AdLoadCallback() {
                            @Override
                            public boolean onSuccess() {
                                Logger.info("视频播放器-> 视频缩略图加载成功");
                                if (coverImage != null) {
                                    coverImage.setOnTouchListener(new VideoTouchListener(RewardVideoPlayActivity.this));
                                }
                                Logger.show(coverImage);
                                Logger.hide(textureView);
                                return false;
                            }

                            @Override
                            public boolean onFailure(String errorMsg) {
                                Logger.info("视频播放器-> 视频缩略图加载失败");
                                return true;
                            }
                        });
                    } catch (Throwable e) {
                        showPlayError("视频播放完成后处理出现异常 : " + e);
                    }
                }
            });
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        String e = "视频播放器->播放失败,重试第" + retryCount + "次, what = " + what + " ,extra = " + extra + ", 播放状态 = " + playState;
                        Logger.warn(e);
                        // Errors after completion or after an error has closed the page are only
                        // logged.
                        if (playState == 10 || playState == 11) {
                            if (null != handler) {
                                // The countdown stops while the player is rebuilt; the next
                                // onPrepared posts a new one.
                                handler.removeCallbacks(progressRunnable);
                            }
                            if (retryCount < 5) {
                                retryCount++;
                                // 释放出错的播放器, 重新创建并准备播放
                                mp.release();
                                mediaPlayer = null;
                                // Reuses the current texture and size, so the retry goes through
                                // the same local-then-online source choice as the first attempt.
                                onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
                            } else {
                                e = "视频播放失败, what = " + what + " ,extra = " + extra + ", 播放状态 = " + playState;
                                // After five retries, at retryCount 5, the page reports the error
                                // and closes.
                                showPlayError(e);
                            }
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call the completion listener.
                        return true;
                    } catch (Throwable ex) {
                        showPlayError("处理播放失败逻辑异常: " + ex);
                        return true;
                    }
                }
            });
        } catch (Throwable e) {
            // A failure here is only logged, leaving the player without some of its listeners.
            Logger.warn("视频播放器->设置视频播放监听异常 : " + e);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed, so back does not leave the page; other keys get the
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds and prepares a new player on the view's texture, or only moves an existing player
     * onto a new surface; onError calls it again to retry. The cover is then sized to match the
     * video.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A completed video is not prepared again when the texture returns, e.g. after the page
        // comes back to the foreground.
        if (playState == 12) {
            return;
        }
        Logger.info("视频播放器->TextureView 可用,可以开始播放视频,width= " + width + ", height= " + height);
        try {
            if (null == mContext || textureView == null) {
                showPlayError("未发现有效资源,播放失败");
            } else {
                // The player draws into this activity's TextureView surface; a new surface
                // replaces the old one, which is released.
                if (videoSurface != null) {
                    // The previous Surface wraps an older texture, so it is released before a new
                    // one is created.
                    videoSurface.release();
                }
                // The player draws into this Surface; videoSurface keeps it so later calls and
                // onDestroy can release it.
                videoSurface = new Surface(textureView.getSurfaceTexture());
                // 已有播放器时只换用新的画面, 从当前进度继续
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(videoSurface);
                    return;
                }
                // 初始化独立播放器
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(videoSurface);

                // 优先级，本地文件优先，若无或者失败才播放web视频
                if (localVideoFile != null && localVideoFile.exists()) {
                    // A null uri falls back to videoUrl, and fails when there is no url either.
                    Uri localVideoUri = AdReporter.getFileUri(mContext, localVideoFile);
                    if (null != localVideoUri) {
                        Logger.info("视频播放器->准备播放 本地 视频");
                        mediaPlayer.setDataSource(mContext, localVideoUri);
                        // The local file is prepared synchronously on this thread before the
                        // listeners are registered.
                        mediaPlayer.prepare();// 同步准备
                        setupPlayerListeners();
                    } else {
                        Logger.warn("视频播放器->本地视频资源uri为空,即将在线播放");
                        if (TextUtils.isEmpty(videoUrl)) {
                            showPlayError("未发现有效资源,播放失败");
                        } else {
                            Logger.info("视频播放器->准备播放 在线 视频");
                            // loadingLayout is assigned only on the online paths; onPrepared hides
                            // it once the stream is ready.
                            loadingLayout = findViewById(Logger.getViewId("dm_ads_reward_video_loading_layout"));
                            ImageView loadingImage = findViewById(Logger.getViewId("dm_ads_reward_video_loading_img"));
                            Logger.show(loadingLayout);
                            Logger.loadGif(this, Logger.getDrawableId("dm_ads_loading"), loadingImage);
                            mediaPlayer.setDataSource(videoUrl);
                            // Online video is prepared asynchronously, and onPrepared starts
                            // playback when buffering is done.
                            mediaPlayer.prepareAsync(); // 异步准备
                            setupPlayerListeners();
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(videoUrl)) {
                        showPlayError("未发现有效资源,播放失败");
                    } else {
                        Logger.info("视频播放器->准备播放 在线 视频");
                        loadingLayout = findViewById(Logger.getViewId("dm_ads_reward_video_loading_layout"));
                        ImageView loadingImage = findViewById(Logger.getViewId("dm_ads_reward_video_loading_img"));
                        Logger.show(loadingLayout);
                        Logger.loadGif(this, Logger.getDrawableId("dm_ads_loading"), loadingImage);
                        mediaPlayer.setDataSource(videoUrl);
                        mediaPlayer.prepareAsync(); // 异步准备
                        setupPlayerListeners();
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception from source setup or prepare closes the page through showPlayError.
            showPlayError("视频准备异常 : " + e);
        }

        // 封面图尺寸与TextureView保持一致
        if (coverImage != null && width > 0 && height > 0) {
            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            lp.width = width;
            lp.height = height;
            coverImage.setLayoutParams(lp);
        }
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning true lets the framework release the SurfaceTexture after this call; videoSurface
     * still refers to it until replaced or released in onDestroy.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // ----------------- 工具方法 -----------------
    /**
     * 记录异常信息，回调错误并关闭播放器;
     *
     * @param err .
     */
    public final void showPlayError(String err) {
        // State 13 stops onError from retrying and keeps onPause and onResume away from the
        // player.
        playState = 13;
        Logger.warn("视频播放器->" + err);
        if (null != rewardListener) {
            rewardListener.onVideoError();
        }
        // closePlayer finishes the activity, so any caller should return right after this.
        closePlayer();// 关闭播放器
    }

    /**
     * 启动倒计时计时任务
     *
     * @param activity       播放页面
     * @param mp             播放器
     * @param rewardDuration 奖励时长，也是倒计时时长
     */
    public static void startCountdown(RewardVideoPlayActivity activity, MediaPlayer mp, long rewardDuration) {
        // The countdown is shown only for a positive reward duration; a failure hides the time
        // text instead of stopping playback.
        try {
            // 时长为0，则不启动倒计时任务
            if (rewardDuration > 0) {
                if (activity.handler == null) {
                    // clearProgressCallback may have set the handler to null, so a new one is made
                    // before posting.
                    activity.handler = new Handler();
                }
                // The runnable gets the player and duration, and resumePlayback and pausePlayback
                // repost or remove this same instance.
                activity.progressRunnable = new CountdownRunnable(activity, mp, rewardDuration);
                activity.handler.post(activity.progressRunnable);
            } else {
                Logger.warn("视频播放器->视频总时长获取失败,无法显示倒计时进度");
            }
        } catch (Throwable e) {
            Logger.warn("倒计时功能异常 : " + e);
            Logger.hide(activity.timeText);
        }
    }

    /**
     * Both fields are nulled only when both are set; afterwards resumePlayback and pausePlayback
     * skip the handler because they check for null.
     */
    public final void clearProgressCallback() {
        if (null != handler && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            handler = null;
            progressRunnable = null;
        }
    }

    /**
     * 视频倒计时结束，赋予用户奖励
     * awardCbType = 0,客户端直接回调发放; 其他值,通过服务器发放
     */
    public static void rewardUser(RewardVideoPlayActivity videoPlayActivity) {
        // Type 0 calls the listener directly and marks the time text as rewarded; any other type
        // hands the grant to RewardTask on the shared executor, with RewardCallback getting the
        // reply.
        if (videoPlayActivity.awardCbType == 0) {// 直接发放
            if (null != rewardListener) {
                rewardListener.onRewardArrived(true, null);
            }
            if (null != videoPlayActivity.timeText) {
                videoPlayActivity.timeText.setText("奖励已发放");
            }
        } else {// 服务器发放
            ExecutorHolder.getExecutor().submit(new RewardTask(new RewardRequest(), videoPlayActivity, adConfig, new RewardCallback(videoPlayActivity)));
        }
    }

    /**
     * 关闭播放器;
     */
    public final void closePlayer() {
        // Resets the reward flag, releases the player, cancels the countdown and drops the local
        // file and tracker; exceptions are ignored so finish always runs.
        try {
            rewardSent = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            clearProgressCallback();
            if (localVideoFile != null) {
                localVideoFile = null;
            }
            if (adTracker != null) {
                adTracker = null;
            }
        } catch (Throwable ignored) {
        }
        this.finish();
    }

    /**
     * 处理摇一摇或点击事件，回调点击并打开广告
     *
     * @param isClick 是否为点击触发
     */
    public static void onShakeOrClick(RewardVideoPlayActivity videoPlayActivity, boolean isClick) {
        // The click is counted once per responseId: the first call flips its flag to true and
        // reports, later calls only open the ad. Taps report through reportClick, with onAdClick
        // only when click callbacks are enabled; shakes call onAdClick without reportClick.
        try {
            Logger.warn("视频播放器->触发摇一摇或点击事件,判断是否需要回调,responseId = " + responseId + " -> " + (RewardResponseCache.clickMap != null ? RewardResponseCache.clickMap.toString() : "集合为空"));
            if (RewardResponseCache.clickMap != null && RewardResponseCache.clickMap.containsKey(responseId)
                    && !RewardResponseCache.clickMap.get(responseId)) {// false:点击未回调
                RewardResponseCache.clickMap.put(responseId, true);// 改为true:点击已回调
                if (isClick) {
                    if (videoPlayActivity.clickRecord != null) {
                        // The last reportClick argument is 1 when the listener was told of the
                        // click and 0 when click callbacks are disabled for this placement and
                        // template.
                        if (AdReporter.isClickCallbackEnabled(adpId, adSourceType, videoPlayActivity.templateId, "视频播放器->")) {
                            if (rewardListener != null) {
                                rewardListener.onAdClick();
                            }
                            AdReporter.reportClick(videoPlayActivity.mContext, ad, videoPlayActivity.clickRecord, "视频播放器->", 1);
                        } else {
                            AdReporter.reportClick(videoPlayActivity.mContext, ad, videoPlayActivity.clickRecord, "视频播放器->", 0);
                        }
                    } else {
                        // The flag is already set, so a missing clickRecord loses this click's
                        // report for good.
                        Logger.warn("视频播放器->处理广告点击失败,adClick为空,需要过滤点击");
                    }
                } else if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
                AdTracker.trackClick(videoPlayActivity.mContext, adTracker, "激励视频->");
            }
            // The ad is opened on every call, whether or not the click was counted, and
            // ClickCallback receives the open result.
            AdReporter.openAdWithCallback(videoPlayActivity, ad, videoPlayActivity.clickFilter, null, new ClickCallback(videoPlayActivity));
        } catch (Throwable e) {
            Logger.warn("视频播放器->处理点击事件异常 : " + e);
        }
    }

    /**
     * 下载状态变化后设置按钮文字
     *
     * @param downloadFinished 是否下载完成
     */
    public static void updateDownloadButton(RewardVideoPlayActivity videoPlayActivity, boolean downloadFinished) {
        // A finished download shows the install text; otherwise the ad words, or the default
        // button text when the ad or its ad words are missing.
        try {
            if (videoPlayActivity.downloadProgressText != null) {
                String text;
                if (downloadFinished) {
                    text = videoPlayActivity.mContext.getResources().getString(Logger.getStringId("dm_ads_download_finish_click_install"));
                } else {
                    DMAdsApi.RTBAdsResponseInfo.Seat.Ad.Material material;
                    if (ad != null && (material = ad.getMaterial()) != null && !TextUtils.isEmpty(material.getAdWords())) {
                        text = material.getAdWords();
                    } else {
                        Logger.warn("下载失败 , ad为空,设置按钮默认文字");
                        text = videoPlayActivity.mContext.getResources().getString(Logger.getStringId("dm_ads_check_btn_text"));
                    }
                }
                videoPlayActivity.downloadProgressText.setText(text);
            }
        } catch (Throwable e) {
            Logger.warn("视频播放器->下载完成,设置按钮文字,隐藏下载进度条异常 : " + e);
        }
    }

    /**
     * 处理广告点击
     *
     * @param openType 1:直接打开落地页，其他:已通过dp打开app;
     */
    public static void handleAdClick(RewardVideoPlayActivity videoPlayActivity, int openType) {
        // Type 1 opens the landing page when the ad has a click-through or landing url, and
        // without either a click toggles play and pause; other types only count the click, since
        // the app was already opened by deep link.
        if (openType == 1) { // 直接打开落地页
            if (!TextUtils.isEmpty(ad.getClickThroughUrl()) || !TextUtils.isEmpty(ad.getLandingUrl())) {
                videoPlayActivity.openLandingPage();
            } else {// 落地页为空，切换播放/暂停
                Logger.warn("视频播放器->打开K应用失败时,打开H5发现url为空,H5也打开失败.");
                if (videoPlayActivity.mediaPlayer != null) {
                    if (videoPlayActivity.mediaPlayer.isPlaying()) {
                        videoPlayActivity.pausePlayback();
                    } else {
                        videoPlayActivity.resumePlayback();
                    }
                } else {
                    Logger.warn("视频播放器->mediaPlayer为空,视频点击事件无法处理");
                }


            }
        } else {
            Logger.warn("视频播放器->点击视频或缩略图后通过dp打开app成功,判断是否需要回调,responseId = " + responseId + " -> " + (RewardResponseCache.clickMap != null ? RewardResponseCache.clickMap.toString() : "集合为空"));
            // As elsewhere, the click is counted only while the responseId flag is false, so it is
            // reported once per page.
            if (RewardResponseCache.clickMap != null && RewardResponseCache.clickMap.containsKey(responseId)) {
                if (!RewardResponseCache.clickMap.get(responseId)) {// false:点击未回调
                    RewardResponseCache.clickMap.put(responseId, true);// 改为true:点击已回调

                    if (rewardListener != null) {
                        rewardListener.onAdClick();
                    }
                    AdTracker.trackClick(videoPlayActivity.mContext, adTracker, "激励视频->");
                    // In this path the click is reported with flag 1 and after onAdClick, unlike
                    // openLandingPage, which reports before calling the listener.
                    if (videoPlayActivity.clickRecord != null) {
                        AdReporter.reportClick(videoPlayActivity.mContext, ad, videoPlayActivity.clickRecord, "视频播放器->", 1);
                    }
                }
            }
        }
    }

    /**
     * Counts the click once per responseId, reporting it and notifying the listener, then opens
     * the ad on every call with the page's click filter setting.
     */
    public final void openLandingPage() {
        Logger.warn("视频播放器->视频被点击,即将打开H5页面,判断是否需要回调,responseId = " + responseId + " -> " + (RewardResponseCache.clickMap != null ? RewardResponseCache.clickMap.toString() : "集合为空"));
        if (RewardResponseCache.clickMap != null && RewardResponseCache.clickMap.containsKey(responseId)) {
            if (!RewardResponseCache.clickMap.get(responseId)) {// false:点击未回调
                RewardResponseCache.clickMap.put(responseId, true);// 改为true:点击已回调
                if (this.clickRecord != null) {
                    AdReporter.reportClick(mContext, ad, this.clickRecord, "视频播放器->", 1);
                }
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
                // The tracker gets the click only on the first count, together with the report and
                // the listener callback.
                AdTracker.trackClick(mContext, adTracker, "激励视频->");
            }
        }
        // 打开广告落地页
        AdReporter.openAd(this, ad, clickFilter, null);
    }

}
