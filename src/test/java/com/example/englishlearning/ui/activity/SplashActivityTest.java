/*
 * Drives the splash screen under Robolectric against a local AppServer whose URLs are handed over
 * through system properties. The first test seeds the preferences and launches the activity. It
 * checks the cartoon view, a repeating alarm at 7:30, the start of NotifyLearnService, the switch
 * to SplashAdActivity after four seconds, and that the daily data and token fetched in the
 * background land in the preferences. It then relaunches with the service listed as running and
 * expects no second start. The other tests check that a launch flagged as brought to front
 * finishes without opening anything, and that a token error answer returns null and stores no
 * token.
 */
package com.example.englishlearning.ui.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import com.bririvan.sdk.ServerTest;
import com.example.englishlearning.R;
import com.example.englishlearning.config.ConfigData;
import com.example.englishlearning.service.NotifyLearnService;
import com.example.englishlearning.util.BaiduHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void setsUpAlarmAndNotifyLearningFetchesDailyDataAndTokenThenOpensTheAdSplashAfter4s() throws Exception {
        AppServer server = new AppServer();
        // The daily URL and the token URL are read from these properties, so both requests go to
        // the local server; the properties are cleared again near the end of the test.
        System.setProperty(BaseActivity.DAILY_URL_PROPERTY, server.url() + "/daily");
        System.setProperty(BaiduHelper.TOKEN_URL_PROPERTY, server.url() + "/oauth/token");
        Application app = ApplicationProvider.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(ConfigData.NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the activity built below already reads these values;
        // "7-30" is hour and minute, which the alarm asserts expect as 7 and 30.
        prefs.edit().putBoolean("isFirst", false).putBoolean("isAlarm", true).putString("alarmTime", "7-30")
                .putBoolean("isNotifyLearn", true).commit();
        ShadowChoreographer.setPaused(true); // animation frames do not move the clock on their own
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // setup() runs create, start, resume and visible, so the view is shown and the start-up
        // work has run before the asserts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.findViewById(R.id.cartoon).isShown());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The trigger time is read in the default time zone, so the hour and minute are compared
        // as local time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // getNextStartedService removes the intent it returns, so the queue is empty again when
        // the relaunch below is checked.
        assertEquals(NotifyLearnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the looper paused, idleFor moves the clock by exactly this much and runs only what
        // has come due. At 3900 ms no activity has started; after 100 ms more (4000 ms in all)
        // SplashAdActivity has, which pins the delay to more than 3900 ms and at most 4000 ms.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(SplashAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The requests run off the main thread, so this waits until the token the server issued
        // equals the stored baiduToken and the stored dailyData holds the "sentence" key the
        // server writes.
        ServerTest.await(() -> server.token != null && server.token.equals(prefs.getString("baiduToken", null))
                && prefs.getString("dailyData", "").contains("sentence"));
        server.stop();
        System.clearProperty(BaseActivity.DAILY_URL_PROPERTY);
        System.clearProperty(BaiduHelper.TOKEN_URL_PROPERTY);

        // a running service is not started again
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The running service is matched by its component, built here from the app package and the
        // service class.
        running.service = new ComponentName(app, NotifyLearnService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Null here means the relaunch started nothing, since the first start was already taken
        // from the queue above.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aSplashBroughtToFrontFinishesAndOpensNothing() {
        Application app = ApplicationProvider.getApplicationContext();
        // This flag marks an activity brought forward from an existing task instead of a fresh
        // start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().destroy().get(); // finish in onCreate: no start
        // Five seconds is past the four-second delay, so any pending start would have run by now.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTokenErrorAnswerGivesNullAndSavesNothing() throws Exception {
        AppServer server = new AppServer();
        System.setProperty(BaiduHelper.TOKEN_URL_PROPERTY, server.url() + "/oauth/unknown"); // answers 400 {"error":...}
        // Called directly on the test thread, so the request has finished before the assert.
        assertNull(BaiduHelper.getAssessToken());
        // Robolectric gives each test a fresh application, so no token from the first test can be
        // in these preferences.
        assertNull(ApplicationProvider.getApplicationContext().getSharedPreferences(ConfigData.NAME, Context.MODE_PRIVATE)
                .getString("baiduToken", null));
        server.stop();
        System.clearProperty(BaiduHelper.TOKEN_URL_PROPERTY);
    }
}
