/*
 * Shows a two-button confirmation dialog whose title, message and button labels are stored by
 * chainable setters and copied into the inflated views once in onCreate. A click on either button
 * runs the matching listener, if one is set, and then dismisses the dialog.
 */
package com.bririvan.sdk.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririvan.sdk.common.base.BaseDialog;
import com.bririvan.sdk.helper.Logger;

public class CustomDialog extends BaseDialog {
    /**
     * Read only in onCreate, so setting it after the dialog has been created does not change the
     * shown text.
     */
    public String message;
    public TextView tipView;
    public Button rightButton;
    public String rightText;
    public Button leftButton;
    public String leftText;

    public onRightClickListener rightListener;
    public onLeftClickListener leftListener;
    public String title;

    public CustomDialog(Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at runtime, so the layout must define views
        // with these exact names; otherwise findViewById returns null and the setText and
        // setOnClickListener calls below throw.
        View view = View.inflate(mContext, Logger.getLayoutId(mContext, "dm_ads_custom_dialog"), null);
        setContentView(view);

        TextView titleView = findViewById(Logger.getViewId("dm_ads_custom_dialog_title"));
        titleView.setText(getTitle());

        tipView = findViewById(Logger.getViewId("dm_ads_custom_dialog_tip"));

        leftButton = findViewById(Logger.getViewId("dm_ads_custom_dialog_left"));
        rightButton = findViewById(Logger.getViewId("dm_ads_custom_dialog_right"));
        leftButton.setOnClickListener(customClick);
        rightButton.setOnClickListener(customClick);
        // Null or empty text leaves whatever the layout defines, so only non-empty values override
        // the layout's defaults.
        if (!TextUtils.isEmpty(message)) {
            tipView.setText(message);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
    }

    @Override
    public String getTitle() {
        // Null and empty titles both become "", so setText never receives null.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first. The dialog is then dismissed after the listener for either
        // button runs. Any other view id that reaches here also dismisses it, with no listener
        // call.
        super.onClick(v);
        if (v.getId() == Logger.getViewId("dm_ads_custom_dialog_left")) {
            if (leftListener != null) {
                leftListener.onClick();
            }
        } else if (v.getId() == Logger.getViewId("dm_ads_custom_dialog_right")) {
            if (rightListener != null) {
                rightListener.onClick();
            }
        }
        dismiss();
    }

    public CustomDialog setLeftClickListener(onLeftClickListener leftClickListener) {
        this.leftListener = leftClickListener;
        return this;
    }

    /**
     * Sets label and listener together; a null or empty label keeps the layout's default text.
     */
    public CustomDialog setLeftClickListener(String leftText, onLeftClickListener listener) {
        this.leftText = leftText;
        this.leftListener = listener;
        return this;
    }

    public CustomDialog setLeftText(String text) {
        this.leftText = text;
        return this;
    }

    public CustomDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomDialog setRightClickListener(onRightClickListener rightClickListener) {
        this.rightListener = rightClickListener;
        return this;
    }

    public CustomDialog setRightClickListener(String rightText, onRightClickListener listener) {
        this.rightText = rightText;
        this.rightListener = listener;
        return this;
    }

    public CustomDialog setRightText(String text) {
        this.rightText = text;
        return this;
    }

    public CustomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public interface onLeftClickListener {
        void onClick();
    }

    public interface onRightClickListener {
        void onClick();
    }
}
