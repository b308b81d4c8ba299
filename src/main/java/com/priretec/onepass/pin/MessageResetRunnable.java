/*
 * Restores PinActivity's prompt after a temporary message. It hides the timeout view, then sets
 * both the visible message and the stored guide message to the prompt for the current input mode.
 * The prompt text comes from the activity's pin design.
 */
package com.priretec.onepass.pin;

import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pin.util.PinCodec;

class MessageResetRunnable implements Runnable {
    final PinActivity activity;

    public MessageResetRunnable(PinActivity pinactivity) {
        this.activity = pinactivity;
    }

    @Override
    public void run() {
        OnePassLogger.d("PinActivity", PinTextDecoder.decodeString(""), PinCodec.decodeString(""));

        if (PinActivity.getTimeoutView(activity) != null) {
            PinActivity.getTimeoutView(activity).setVisibility(View.INVISIBLE);
        }

        // 입력 모드에 맞는 안내 메세지로 재설정
        if (PinActivity.isPinInputMode(activity)) {
            PinActivity.getMessageView(activity).setText(PinActivity.getPinDesign(activity).getPinInputMsg(activity));
            PinActivity.setGuideMessage(activity, PinActivity.getPinDesign(activity).getPinInputMsg(activity));
        }

        // This check is separate from the one above, so if both modes report true the new-PIN
        // prompt is written last and is the one shown.
        if(PinActivity.isNewPinInputMode(activity)) {
            PinActivity.getMessageView(activity).setText(PinActivity.getPinDesign(activity).getPinNewInputMsg(activity));
            PinActivity.setGuideMessage(activity, PinActivity.getPinDesign(activity).getPinNewInputMsg(activity));
        }

        OnePassLogger.d("PinActivity", PinTextDecoder.decodeString(""), PinCodec.decodeString(""));
    }
}
