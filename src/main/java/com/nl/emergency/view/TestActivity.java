/*
 * Test screen that only loads the bundled deeplinkWeb.html asset into its WebView after the base
 * insets setup; initViews is empty.
 */
package com.nl.emergency.view;

import app.ui.base.BaseBindingActivity;

import databinding.ActivityTestBinding;

import com.nl.emergency.R;

/**
 * 웹뷰 테스트용 액티비티
 */
public final class TestActivity extends BaseBindingActivity<ActivityTestBinding> {

    public TestActivity() {
        super(R.layout.activity_test);
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void setupWindowInsets() {
        super.setupWindowInsets();

        getBinding().webView.loadUrl("file:///android_asset/deeplinkWeb.html");
    }
}
