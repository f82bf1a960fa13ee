/*
 * Base Dialog for SDK popups. It keeps the application context, removes the title, lets Logger set
 * up the window, and makes the dialog impossible to dismiss by touching outside or pressing back.
 * Its window animation style is looked up by name, and customClick routes clicks to an overridable
 * onClick.
 */
package com.bririvan.sdk.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.ui.OnSafeClickListener;

public class BaseDialog extends Dialog {

    public Context mContext;

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        // Only the application context is kept, even though the dialog itself is built on the
        // Activity.
        this.mContext = context.getApplicationContext();
    }

    public BaseDialog(Activity context) {
        // The theme is a style resource looked up by name through Logger.
        super(context, Logger.getStyleId(context, "dm_ads_dialog_style"));
        this.mContext = context.getApplicationContext();
    }

    public BaseDialog(Activity context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Logger.setupWindow(getWindow());

        // Logger is initialized with the application context after setupWindow has already used
        // it.
        Logger.init(mContext);

        // Together these two calls leave dismissal entirely to code: neither an outside touch nor
        // the back key closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        if((getContext() != null) && (getWindow() != null)) {
            Window window = getWindow();
            Context context = getContext();
            // 资源信息未就绪时重新初始化
            if (Logger.resources == null || Logger.packageName == null) {
                Logger.init(context);
            }
            window.setWindowAnimations(
                    Logger.resources.getIdentifier("dm_ads_dialog_alpha_anim",
                            "style", Logger.packageName));
        }
    }

    public void onClick(View v) {
    }

    /**
     * The default title is empty; subclasses can override this method.
     */
    public String getTitle() {
        return "";
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After attach, Logger gets a second pass over the window, as in BaseActivity.
        Logger.setupAttachedWindow(this.getWindow());
    }

    public OnSafeClickListener customClick = new OnSafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            BaseDialog.this.onClick(v);
        }
    };

}
