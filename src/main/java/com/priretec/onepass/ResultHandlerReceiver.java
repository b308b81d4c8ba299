package com.priretec.onepass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

/**
 * Receives the plain-text confirmation screen's answer (OPPlainViewActivity) and hands it to the
 * processor's callback handler as request 10001.
 */
class ResultHandlerReceiver extends ResultReceiver {
    final MainProcessor owner;

    ResultHandlerReceiver(MainProcessor owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        Bundle data = resultData != null ? new Bundle(resultData) : new Bundle();
        data.putInt("resultCode", resultCode);
        Message msg = owner.callbackHandler.obtainMessage(10001);
        msg.setData(data);
        owner.callbackHandler.sendMessage(msg);
    }
}
