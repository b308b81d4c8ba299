package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;

/**
 * The authentication's message handler: message 1 carries the UAF request bundle that
 * AuthenticationCallback prepared, sent here to the in-process FIDO client (its answer comes back
 * as request 3502); the certificate issue and update results (1000, 1001) go to the flow's
 * certificate handler.
 */
class ResponseHandler extends OPHandler {
    final AuthenticationFlow owner;

    ResponseHandler(AuthenticationFlow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                try {
                    new FidoClientManager(owner.context).sendRequest(msg.getData(), 3502, owner.handler);
                } catch (OPException e) {
                    AuthenticationFlow.reportError(owner, e.getCode(), e.getMessage());
                }
                break;
            case AuthenticationFlow.ISSUE_CERT_REQUEST_CODE:
            case AuthenticationFlow.UPDATE_CERT_REQUEST_CODE:
                owner.certHandler.handleMessage(msg);
                break;
            default:
                break;
        }
    }
}
