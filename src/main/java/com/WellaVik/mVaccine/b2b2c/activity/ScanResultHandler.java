/*
 * Wraps an ActionCallback as a ResultCallback; Companion.SetScanListener(ActionCallback) stores
 * one of these as the static scan listener, and onResult forwards each list to it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import callbacks.ActionCallback;

import V2.h;

import app.asset.sync.ResultCallback;

import messages.MessageText;

import java.util.ArrayList;

public final class ScanResultHandler implements ResultCallback {
    public final ActionCallback $callback;

    public ScanResultHandler(ActionCallback $callback) {
        this.$callback = $callback;
    }

    @Override
    public final void onResult(ArrayList it) {
        h.g(it, MessageText.text(""));
        $callback.onResult(it);
    }
}
