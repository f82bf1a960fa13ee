/*
 * Splash screen that switches the ad flag on and, after 4000 ms, opens SplashAdActivity when ads
 * are enabled or WelcomeActivity otherwise, then finishes. If the task was only brought back to
 * the front, the screen deregisters and closes at once. Otherwise a background thread prepares
 * daily data and fetches a token. On launches that are not the first, the saved alarm and the
 * notification-learning service are restarted if they are enabled, and MainActivity's static state
 * is reset for a fresh start.
 */
package com.example.englishlearning.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.example.englishlearning.R;
import com.example.englishlearning.config.ConfigData;
import com.example.englishlearning.service.NotifyLearnService;
import com.example.englishlearning.util.ActivityCollector;
import com.example.englishlearning.util.BaiduHelper;
import com.example.englishlearning.util.MyApplication;

import java.util.Objects;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SplashActivity";
    LottieAnimationView cartoon;
    ImageView word;
    ImageView appname;
    Animation anim;

    /**
     * The message id that is posted with a delay and later removed in onDestroy.
     */
    private final int FINISH = 1;
    String token;
    private String rootPath;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
                // The flag is read when the message arrives, not when it was posted, so the value
                // set later in onCreate is the one used.
                if(ConfigData.getIsShowAd()) {
                    startActivity(new Intent(SplashActivity.this, SplashAdActivity.class));
                }else{
                    startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                }
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        cartoon = findViewById(R.id.cartoon);
        word = findViewById(R.id.word);
        appname = findViewById(R.id.app_name);
        anim = AnimationUtils.loadAnimation(this, R.anim.o_n_anim);
        // The fade starts 6000 ms in and lasts 4000 ms, after the 4000 ms hand-off has already
        // finished this screen.
        cartoon.animate().alpha(0.0f).setDuration(4000).setStartDelay(6000);
        // Posted before the brought-to-front check; onDestroy removes it, so a splash that finishes
        // early starts no next screen.
        handler.sendEmptyMessageDelayed(FINISH, 4000);
        rootPath = Environment.getDataDirectory().getPath();
        Log.d(TAG, "路径" + rootPath);
        // Set before the delayed message fires, so the hand-off takes the SplashAdActivity branch.
        ConfigData.setIsShowAd(true);
        //任务被重新带到前台时不再重复启动
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            ActivityCollector.removeActivity(SplashActivity.this);
            finish();
            return;
        }
        // Nothing waits for this thread, so the next screen may open before it has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareDailyData();
                BaiduHelper.getAssessToken();
            }
        }).start();
        if(!ConfigData.getIsFirst()) {
            if (ConfigData.getIsAlarm()) {
                // A stored value such as "7-30" is split into the ints 7 and 30; a value with no
                // dash throws ArrayIndexOutOfBoundsException and a non-numeric part throws
                // NumberFormatException.
                AlarmActivity.startAlarm(Integer.parseInt(ConfigData.getAlarmTime().split("-")[0]), Integer.parseInt(ConfigData.getAlarmTime().split("-")[1]), false, false);
            }
            // The service is started only when none is already running, so a second instance is
            // not launched.
            if (ConfigData.getIsNotifyLearn() && !isServiceExisted(MyApplication.getContext(), NotifyLearnService.class.getName())) {
                LearnInNotifyActivity.checkIsAvailable();
                LearnInNotifyActivity.startService(ConfigData.getNotifyLearnMode());
            }
        }
        // Static fields that make the next MainActivity open on fragment 0 and reload its data.
        MainActivity.lastFragment =0;
        MainActivity.needRefresh = true;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(FINISH);
    }
}
