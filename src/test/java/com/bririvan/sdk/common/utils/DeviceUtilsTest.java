/*
 * Checks the device profile DeviceUtils builds after SdkConfig is initialised with a
 * PermissionConfig that returns fixed OAID and Android ID values. The given ids must pass through
 * unchanged, the OAID's MD5 must match Logger.md5, and brand, OS, screen, orientation and user
 * agent must be filled from the Robolectric device.
 */
package com.bririvan.sdk.common.utils;

import android.content.Context;
import android.os.Build;

import androidx.test.core.app.ApplicationProvider;

import com.bririvan.sdk.adconfig.SdkConfig;
import com.bririvan.sdk.common.config.PermissionConfig;
import com.bririvan.sdk.common.proto.DMDevice;
import com.bririvan.sdk.helper.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void deviceProfileCarriesTheDeveloperIdsAndTheScreen() {
        Context context = ApplicationProvider.getApplicationContext();
        // Only the OAID and Android ID getters are overridden, and SdkConfig is initialised first
        // so the profile built by initialize sees these values.
        SdkConfig.getInstance().init(context, new PermissionConfig() {
            @Override
            public String getOAID() {
                return "oaid-1";
            }

            @Override
            public String getAndroidId() {
                return "android-1";
            }
        });
        DeviceUtils utils = DeviceUtils.getInstance();
        utils.initialize(context);
        DMDevice.Device device = utils.getDeviceInfo();

        assertEquals("oaid-1", device.getOaid());
        assertEquals(Logger.md5("oaid-1"), device.getOaidMd5());
        assertEquals("android-1", device.getAndroidId());
        // The brand is expected in lower case, and the OS version as "Android " followed by the
        // release.
        assertEquals(Build.BRAND.toLowerCase(), device.getBrand());
        assertEquals(1, device.getOs());
        assertEquals("Android " + Build.VERSION.RELEASE, device.getOsv());
        // Only positive dimensions are required, not a particular screen size.
        assertTrue(device.getWidth() > 0 && device.getHeight() > 0);
        assertEquals(1, device.getOrientation());
        assertFalse(device.getUserAgent().isEmpty());
    }
}
