package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;

/**
 * Sends DeregisterOperation's UAF_OPERATION bundle (message 1) to the in-process FIDO client; its
 * answer comes back to the processor as request 3503.
 */
class DeregisterResultHandler extends OPHandler {
    final DeregisterOperation owner;

    DeregisterResultHandler(DeregisterOperation owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what != 1) {
            return;
        }
        try {
            new FidoClientManager(owner.context).sendRequest(msg.getData(), 3503, owner.handler);
        } catch (OPException e) {
            DeregisterOperation.callSendErrorMessage(owner, e.getCode(), e.getMessage());
        }
    }
}
