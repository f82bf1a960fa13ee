// Stand-in for the GroMore mediation SDK's ad request (com.bytedance.sdk.openadsdk.AdSlot, not served by
// a registry): the getters the custom network adapters call, over public fields the host fills.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public float expressViewAcceptedWidth;
    public float expressViewAcceptedHeight;
    public String mediaExtra;
    public String ext;
    public String userID;

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public String getExt() {
        return ext;
    }

    public String getUserID() {
        return userID;
    }
}
