package com.bririvan.sdk.helper;

/**
 * 图片加载回调, 在主线程回调. 返回 false 时由加载器把图片设置到ImageView.
 */
public interface AdLoadCallback {
    /**
     * Return true when the callback handles the image itself; false lets the loader set the
     * bitmap.
     */
    boolean onSuccess();

    boolean onFailure(String msg);
}
