package com.priretec.onepass;

import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.fido.uaf.application.ServerResponse;

/**
 * Gets the server's answer to the deregistration result: keeps the JWT of the reply header and
 * the session key, removes the local certificates of the deregistered authenticators on success,
 * and reports the result.
 */
class DeregisterResponseCallback implements IRaonHTTPCallback {
    final DeregisterOperation owner;

    DeregisterResponseCallback(DeregisterOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response, String data, String headerValue) {
        ServerResponse reply;
        try {
            reply = ServerResponse.parse(response);
        } catch (RuntimeException e) {
            DeregisterOperation.callSendErrorMessage(owner, 206020, e.getMessage());
            return;
        }
        if (reply == null) {
            DeregisterOperation.callSendErrorMessage(owner, 206006, null);
            return;
        }
        DeregisterOperation.setJsonWebToken(owner, headerValue);
        DeregisterOperation.setSessionKey(owner, reply.getSessionKey());
        if (reply.getStatusCode() == 101200) {
            DeregisterOperation.callDeregisterAuthenticators(owner);
        }
        DeregisterOperation.callSendResultMessage(owner, reply.getStatusCode(), reply.getDescription(),
                reply.getCustomChallenge());
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        DeregisterOperation.callSendErrorMessage(owner, errorCode, errorMessage);
    }
}
