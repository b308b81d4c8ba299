package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;

/**
 * Sends OPRegisterFlow's UAF_OPERATION bundle (message 1) to the in-process FIDO client; its
 * answer comes back to the processor as request 3501.
 */
class OPAsmHandler extends OPHandler {
    final OPRegisterFlow owner;

    OPAsmHandler(OPRegisterFlow owner) {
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
            new FidoClientManager(owner.context).sendRequest(msg.getData(), 3501, owner.handler);
        } catch (OPException e) {
            OPRegisterFlow.reportResult(owner, e.getCode(), e.getMessage(), null);
        }
    }
}
