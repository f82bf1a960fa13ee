/*
 * Shows the welcome screen: on creation it runs the base activity's setup, then sets the
 * activity_welcome layout.
 */
package com.example.englishlearning.ui.activity;

import android.os.Bundle;

import com.example.englishlearning.R;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }
}
