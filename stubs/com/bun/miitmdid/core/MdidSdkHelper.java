// Stand-in for the MSA OAID SDK's entry point (not served by a registry): only the members this
// project calls. The device's OAID is a random id made on first use and kept in its preferences.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    /** InitSdk's return code when the ids were handed to the listener */
    public static final int INIT_OK = 0;
    private static final String PREFS = "msa_device_ids";
    private static final String KEY_OAID = "oaid";

    /**
     * Reads (or makes, once per device) the OAID and hands it to the listener before returning.
     */
    public static int InitSdk(Context cxt, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences prefs = cxt.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = prefs.getString(KEY_OAID, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_OAID, oaid).commit();
        }
        if (isLogOn) {
            Log.d("MdidSdkHelper", "OAID = " + oaid);
        }
        final String id = oaid;
        listener.OnSupport(true, () -> id);
        return INIT_OK;
    }
}
