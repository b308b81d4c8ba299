/*
 * Intro screen that shows a wait message and listens for SSL VPN connection status broadcasts. The
 * receiver is a lazily built AppSettings object. setupWindowInsets registers it for the
 * com.welvovio.sslvpn.connstatus action, and onDestroy unregisters that same object, so
 * registration must happen before destruction.
 */
package com.nl.emergency.view;

import I2.g_2;

import R.E_2;

import app.ui.base.BaseBindingActivity;

import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import vpn.AppSettings;

import app.settings2.LoginPrefs;

import app.util4.AppHelper;

import app.content.DbOpenHelperFactory;

import app.location.ComponentFactory;

import databinding.IntroBinding;

public final class IntroActivity extends BaseBindingActivity {
    public static final int initialValue;
    public final g_2 connectionStatusReceiver;

    static {
        initialValue = 0;
    }

    public IntroActivity() {
        super(2131492892);
        // Being lazy, the holder returns the same receiver object at registration and at
        // unregistration.
        this.connectionStatusReceiver = new g_2(new ComponentFactory(6, this));
    }

    /**
     * Makes the message text visible (0 is View.VISIBLE) and sets it to a Korean request to wait.
     */
    public static void showWaitMessage(IntroActivity introActivity) {
        introActivity.getClass();
        ((IntroBinding) introActivity.getBinding()).messageText.setVisibility(0);
        ((IntroBinding) introActivity.getBinding()).messageText.setText("잠시만 기다려주세요.");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on setupWindowInsets having run.
        unregisterReceiver((AppSettings) this.connectionStatusReceiver.a());
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final void setupWindowInsets() {
        super.setupWindowInsets();
        Log.i(this.logTag, "인트로 화면 실행");
        LoginPrefs.INSTANCE.resetFirstEnter();
        l(new E_2(2), new DbOpenHelperFactory(7, this));
        // Listen for SSL VPN connection status broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        int settingsValue = AppSettings.status;
        intentFilter.addAction("com.welvovio.sslvpn.connstatus");

        // From API 33 the overload that takes a flags argument is used; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver((AppSettings) this.connectionStatusReceiver.a(), intentFilter, 2);
        } else {
            registerReceiver((AppSettings) this.connectionStatusReceiver.a(), intentFilter);
        }
        showWaitMessage(this);
        AppHelper.showConnectedStatus(this);
    }
}
