/*
 * Tests the runtime request for READ_PHONE_STATE along two paths. PlatformPermissions reports the
 * answer to an OnPermissionsResult. PermissionRequester with PermissionRequestCallback records
 * when to ask next and reads the IMEI again once the user has answered. No permission dialog is
 * shown under Robolectric, so answer finds the requester's fragment by its tag and passes it the
 * user's reply directly.
 */
package com.bririvan.sdk.common.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.common.interfaces.OnPermissionsResult;
import com.bririvan.sdk.common.utils.DeviceUtils;
import com.bririvan.sdk.device.DefaultTaskListener;
import com.bririvan.sdk.device.TimeConstants;
import com.bririvan.sdk.permission.PermissionRequester;
import com.bririvan.sdk.prefs.AdReporter;
import com.bririvan.sdk.reporting.PermissionRequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformPermissionsTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Test
    public void aRequestAsksTheSystemAndTellsTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric grants no runtime permission by default, so the first request has to ask.
        assertFalse(PlatformPermissions.isHasPermission(activity, PHONE));
        List<String> results = new ArrayList<>();
        OnPermissionsResult result = new OnPermissionsResult() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        };

        PlatformPermissions.request(activity, result, PHONE);
        // The denial answers the first request. The permission is granted only afterwards, so the
        // second request succeeds without any answer, giving "failed" then "success".
        answer(activity, PackageManager.PERMISSION_DENIED);
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        PlatformPermissions.request(activity, result, PHONE);

        assertEquals(List.of("failed", "success"), results);
        assertTrue(PlatformPermissions.isHasPermission(activity, PHONE));
    }

    @Test
    public void afterTheAnswerTheNextAskIsThirtyDaysAwayAndTheImeiIsReadAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A stored IMEI is placed in prefs and the cached DeviceUtils.imei is emptied, so the
        // final await can only pass once the IMEI is read again after the answer.
        AdReporter.putValue(activity, "DM_SDK_COMMON_IMEI", "imei-1");
        DeviceUtils.context = activity.getApplicationContext();
        DeviceUtils.imei = "";

        new PermissionRequester(activity).addPermissions(PHONE)
                .request(new PermissionRequestCallback(activity, new DefaultTaskListener()));
        answer(activity, PackageManager.PERMISSION_DENIED);

        long next = (long) AdReporter.getValue(activity, "DM_SDK_COMMON_REQUEST_PERMISSION_TIME", 0L);
        // The stored next-ask time must lie at least thirty days ahead, less one minute of slack
        // for the time the test itself takes.
        assertTrue(next > System.currentTimeMillis() + TimeConstants.THIRTY_DAYS_MILLIS - 60_000);
        ServerTest.await(() -> "imei-1".equals(DeviceUtils.imei));
    }

    /** Plays the system's part: the user answers the permission dialog. */
    private static void answer(Activity activity, int grant) {
        // Idling the main looper lets the requester's fragment be committed before it is looked up
        // by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PermissionRequester.RequestFragment fragment =
                (PermissionRequester.RequestFragment) activity.getFragmentManager().findFragmentByTag(PermissionRequester.TAG);
        // The permissions array and the grant results array are paired by index, so a single entry
        // answers the single permission asked for.
        fragment.onRequestPermissionsResult(PermissionRequester.REQUEST_CODE, new String[]{PHONE}, new int[]{grant});
    }
}
