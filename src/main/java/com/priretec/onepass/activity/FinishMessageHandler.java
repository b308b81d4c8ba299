package com.priretec.onepass.activity;

import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;

/**
 * Finishes the current OPBackgroundActivity, if there is one, the way its own finish handler does.
 */
class FinishMessageHandler extends OPHandler {

    FinishMessageHandler() {
        super();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Object current = OPBackgroundActivity.getInstance() != null ? OPBackgroundActivity.getInstance().get() : null;
        if (current instanceof OPBackgroundActivity) {
            new ActivityFinishHandler((OPBackgroundActivity) current).handleMessage(message);
        }
    }
}
