/*
 * Stand-in for the Kuaishou ad SDK's privacy controller (com.kwad.sdk.api.KsCustomController): the app's
 * answers on which device data the SDK may use.
 */
package com.kwad.sdk.api;

import android.location.Location;

public abstract class KsCustomController {
    public abstract boolean canUsePhoneState();

    public abstract String getAndroidId();

    public abstract boolean canReadLocation();

    public abstract Location getLocation();

    public abstract boolean canReadInstalledPackages();

    public abstract boolean canUseOaid();

    public abstract String getOaid();

    public abstract boolean canUseStoragePermission();

    public abstract String getImei();
}
