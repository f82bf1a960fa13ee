/*
 * Stand-in for the GDT ad SDK's express ad size (com.qq.e.ads.nativ.ADSize); the constants are the
 * layout params' MATCH_PARENT and WRAP_CONTENT.
 */
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;

    public static final int AUTO_HEIGHT = -2;

    final int width;

    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
