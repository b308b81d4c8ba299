package com.priretec.onepass.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's message handler: a plain Handler on the main looper, so that replies posted from the
 * HTTP threads are handled on the UI thread.
 */
public class OPHandler extends Handler {

    public OPHandler() {
        super(Looper.getMainLooper());
    }

    public OPHandler(Looper looper) {
        super(looper);
    }
}
