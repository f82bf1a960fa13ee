/*
 * Steps through the app one screen at a time: each activity is built from the intent the previous
 * screen started, and main-looper time is advanced in 50 ms steps alongside real sleeps. The
 * AppServer URLs reach the app through system properties set before the first activity is built.
 * printed indexes the next ShadowLog entry and is shared across screens, so each log line is
 * printed only once.
 */
package com.example.englishlearning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bririvan.sdk.ServerTest;
import com.example.englishlearning.ui.activity.BaseActivity;
import com.example.englishlearning.util.BaiduHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the start command. Runs the app under Robolectric with the stand-in servers, from the
 * launcher activity (or -Dstart.activity=<class>), through each hand-off in main-looper time at
 * about real speed; prints each screen and the app's log lines (ad callbacks included) and saves a
 * screenshot of each screen as target/screen-N-Name.png.
 * Run: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {
    /**
     * Kept across screens so log lines already printed are skipped on the next call.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        AppServer appServer = new AppServer();
        System.setProperty(BaseActivity.DAILY_URL_PROPERTY, appServer.url() + "/daily");
        System.setProperty(BaiduHelper.TOKEN_URL_PROPERTY, appServer.url() + "/oauth/token");
        ShadowChoreographer.setPaused(true);
        String start = System.getProperty("start.activity");
        // Without start.activity the launcher intent is used; if the package has none, the loop
        // below never runs.
        Intent intent = start == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, start);
        // At most ten screens are run, and the run stops early when a screen starts no activity
        // within its time.
        for (int n = 1; intent != null && n <= 10; n++) {
            printLogs();
            String name = intent.getComponent().getClassName();
            System.out.println("== screen " + n + ": " + name);
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            // The intent is cleared so the inner loop waits for the next activity this screen
            // starts.
            intent = null;
            boolean shot = false;
            // Each screen gets up to 8000 ms of looper time in 50 ms steps. Each step is paired
            // with a 50 ms real sleep so work on other threads, such as server answers, keeps
            // pace.
            for (int t = 0; t < 8000 && intent == null; t += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                printLogs();
                intent = shadowOf(activity.getApplication()).getNextStartedActivity();
                // The screenshot is taken once, either when the screen hands off or at 3000 ms if
                // it stays; screenshot returns true even when nothing was drawn, so no retry
                // follows.
                if (!shot && (intent != null || t >= 3000)) {
                    shot = screenshot(activity, "target/screen-" + n + "-" + activity.getClass().getSimpleName() + ".png");
                }
            }
        }
        appServer.stop();
        System.out.println("== app server requests: " + appServer.received + ", ad server requests: " + server.received.size());
    }

    private void printLogs() {
        for (; printed < ShadowLog.getLogs().size(); printed++) {
            ShadowLog.LogItem item = ShadowLog.getLogs().get(printed);
            // Only tags ending in Activity, plus NotifyLearnService and DMSdk, are printed; other
            // entries are skipped but still counted by printed.
            if (item.tag != null && (item.tag.endsWith("Activity") || item.tag.equals("NotifyLearnService") || item.tag.equals("DMSdk"))) {
                System.out.println("   " + item.tag + ": " + item.msg);
            }
        }
    }

    private static boolean screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A width of zero means the window was never laid out, so there is nothing to draw.
        if (root.getWidth() == 0) {
            System.out.println("   (no screenshot: closed before it was drawn)");
            return true;
        }
        // NATIVE graphics mode on the class lets this draw produce real pixels in the bitmap,
        // sized to the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
        return true;
    }
}
