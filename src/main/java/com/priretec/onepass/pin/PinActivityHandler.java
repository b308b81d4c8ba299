/*
 * Message handler tied to PinActivity that closes the activity's pin controller when it gets
 * message code 1. Other codes get only the base OPHandler handling and logging.
 */
package com.priretec.onepass.pin;

import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;

class PinActivityHandler extends OPHandler {
    final PinActivity activity;

    public PinActivityHandler(PinActivity pinactivity) {
        this.activity = pinactivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        OnePassLogger.d("PinActivity", PinTextDecoder.decodeString(""), PinTextDecoder.decodeString(""));

        switch (message.what) {
            // Only what == 1 has an action here; any other value leaves the switch with no effect.
            case 1:
                PinActivity.getPinController(activity).close();
                break;
        }

        OnePassLogger.d("PinActivity", PinTextDecoder.decodeString(""), PinTextDecoder.decodeString(""));
    }
}
