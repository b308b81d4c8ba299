package com.nl.emergency;

import android.app.Application;

import util.PreferencesKt;

/** Gives the app's preferences their context before any screen reads them. */
public final class EmergencyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesKt.appContext = this;
    }
}
