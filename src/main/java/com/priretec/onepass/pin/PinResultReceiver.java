/*
 * Receives a processing result through ResultReceiver and reads resultCode and current_request
 * from the inner Bundle. It maps the two to one result value, then hands that value and the inner
 * Bundle to PinDlgSDKHelper.invokeSendResultMessage.
 */
package com.priretec.onepass.pin;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pin.util.PinCodec;

/**
 * 처리 결과를 전달받을 receiver
 *
 */
class PinResultReceiver extends ResultReceiver {
    final PinDlgSDKHelper helper;

    public PinResultReceiver(PinDlgSDKHelper pinhelper, Handler handler) {
        super(handler);
        this.helper = pinhelper;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        OnePassLogger.d("PinDlgSDKHelper", PinCodec.decodeString(""), PinTextDecoder.decodeString(""));

        // 전송된 실제 결과값
        Bundle bundle = resultData.getBundle(PinCodec.decodeString(""));
        int rc = bundle.getInt("resultCode");
        // A missing current_request reads as -1, which yields result 2 when the code is 0.
        int pin_request = bundle.getInt("current_request", -1);
        OnePassLogger.i("PinDlgSDKHelper", PinTextDecoder.decodeString(""), new StringBuilder().insert(0, PinCodec.decodeString("")).append(rc).toString());

        // 검사 결과 코드
        int result = rc;

        // result starts as the received code, so every code except 0 reaches the helper unchanged.
        // A code of 0 stays 0 only for request types 1, 2 and 5; for example, rc 0 with
        // current_request 3 becomes result 2.
        if (rc == 0) {
            OnePassLogger.i("PinDlgSDKHelper", PinTextDecoder.decodeString(""), new StringBuilder().insert(0, PinCodec.decodeString("")).append(pin_request).toString());
            if(pin_request == 1) {
                result = 0;
            } else if(pin_request == 2) {
                result = 0;
            } else if(pin_request == 5) {
                result = 0;
            } else {
                result = 2;
            }
        } else if (rc == 200241) {
            result = 200241;
        } else if (rc == 1) {
            result = 1;
        }

        // 결과를 helper에 전달
        PinDlgSDKHelper.invokeSendResultMessage(this.helper, result, bundle);

        OnePassLogger.d("PinDlgSDKHelper", PinTextDecoder.decodeString(""), PinCodec.decodeString(""));
    }
}
