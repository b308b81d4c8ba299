/*
 * Handles a tap on the cancel control by closing PinActivity through PinActivity.finishWithResult,
 * handing it a Bundle whose resultCode is 1.
 */
package com.priretec.onepass.pin;

import android.os.Bundle;
import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pin.util.PinCodec;

class CancelClickListener implements View.OnClickListener {
    final PinActivity activity;

    public CancelClickListener(PinActivity pinactivity) {
        this.activity = pinactivity;
    }

    @Override
    public void onClick(View view) {
        OnePassLogger.d("PinActivity", PinCodec.decodeString(""), PinCodec.decodeString(""));

        Bundle bundle = new Bundle();
        // Code 1 goes under the same "resultCode" key that PinResultReceiver reads, and that
        // receiver passes every non-zero code on unchanged.
        bundle.putInt("resultCode", 1);

        PinActivity.finishWithResult(activity, bundle);

        OnePassLogger.d("PinActivity", PinCodec.decodeString(""), PinCodec.decodeString(""));
    }
}
