/*
 * Base FragmentActivity for SDK screens. It removes the title bar, keeps the activity and
 * application context, and lets Logger prepare the window at creation and again when it is
 * attached. It plays alpha animations on finish and routes customClick to an overridable onClick.
 */
package com.bririvan.sdk.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.ui.OnSafeClickListener;

public class BaseActivity extends FragmentActivity {

    public Context mContext;
    public Activity mActivity;

    public void onClick(View v) {
    }


    /**
     * Views get this listener and subclasses override onClick; each click passes through the
     * OnSafeClickListener wrapper first.
     */
    public OnSafeClickListener customClick = new OnSafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            BaseActivity.this.onClick(v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this.getApplicationContext();
        // 初始化参数
        Logger.init(this);
        Logger.setupWindow(this.getWindow());
    }

    @Override
    public void finish() {
        // The transition override follows finish, so the exit uses the fade animations that Logger
        // looks up by name.
        super.finish();
        //设置关闭动画
        overridePendingTransition(Logger.getAnimId("dm_ads_anim_alpha_in"),
                Logger.getAnimId("dm_ads_anim_alpha_out"));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.setupAttachedWindow(this.getWindow());
    }
}
