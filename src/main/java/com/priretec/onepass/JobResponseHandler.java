package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;

/**
 * Gets each job's result from the flows (OPRegisterFlow, AuthenticationFlow,
 * DeregisterOperation, Pkcs7SignProcessor): a success goes on to the next job with the job's
 * extras, anything else ends the request with that result.
 */
class JobResponseHandler extends OPHandler {
    final MainProcessor owner;

    JobResponseHandler(MainProcessor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        int resultCode = data.getInt("resultCode");
        if (resultCode == 101200) {
            MainProcessor.handleJobResult(owner, resultCode, data);
        } else {
            MainProcessor.deliverResult(owner, resultCode, data.getString("message"), data);
        }
    }
}
