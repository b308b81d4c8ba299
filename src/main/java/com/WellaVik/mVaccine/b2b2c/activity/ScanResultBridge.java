/*
 * Adapts an ActionCallback to ResultCallback, so code that needs a ResultCallback can hand its
 * scan result list to the listener given at construction.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import callbacks.ActionCallback;

import V2.h;

import app.asset.sync.ResultCallback;

import messages.MessageText;

import java.util.ArrayList;

public final class ScanResultBridge implements ResultCallback {
    public final ActionCallback $listener;

    public ScanResultBridge(ActionCallback $listener) {
        this.$listener = $listener;
    }

    @Override
    public final void onResult(ArrayList it) {
        h.g(it, MessageText.text(""));
        $listener.onResult(it);
    }
}
