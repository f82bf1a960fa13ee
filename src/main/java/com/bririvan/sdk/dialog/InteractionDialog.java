/*
 * Thin dialog subclass bound to an Activity; all behaviour comes from BaseDialog.
 */
package com.bririvan.sdk.dialog;

import android.app.Activity;

import com.bririvan.sdk.common.base.BaseDialog;

/**
 * 插屏广告弹窗, 内容视图由插屏广告设置.
 */
public class InteractionDialog extends BaseDialog {

    public InteractionDialog(Activity activity) {
        super(activity);
    }
}
