package com.priretec.onepass;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the plain-text confirmation screen's answer for the authentication and hands it to the
 * flow as its plain-view request.
 */
class AuthResultReceiver extends ResultReceiver {
    final AuthenticationFlow owner;

    AuthResultReceiver(AuthenticationFlow owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        owner.handleResult(AuthenticationFlow.PLAIN_VIEW_REQUEST_CODE, resultCode,
                resultData != null ? resultData : new Bundle());
    }
}
