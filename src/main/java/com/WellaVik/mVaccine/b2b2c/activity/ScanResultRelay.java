/*
 * Forwards each result list received through ResultCallback.onResult to the ActionCallback
 * supplied at construction, so an ActionCallback can listen where a ResultCallback is required.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import callbacks.ActionCallback;

import V2.h;

import app.asset.sync.ResultCallback;

import codec.TextKeys;

import java.util.ArrayList;

public final class ScanResultRelay implements ResultCallback {
    public final ActionCallback $listener;

    public ScanResultRelay(ActionCallback $listener) {
        this.$listener = $listener;
    }

    @Override
    public final void onResult(ArrayList it) {
        h.g(it, TextKeys.key(""));
        $listener.onResult(it);
    }
}
