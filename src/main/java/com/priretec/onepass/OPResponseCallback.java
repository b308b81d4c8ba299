package com.priretec.onepass;

import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.fido.uaf.application.ServerResponse;

/**
 * Gets the server's answer to the registration's UAF response (processUafResponse): keeps the JWT
 * of the reply header and the session key, lets the registered authenticators know, and reports
 * the result.
 */
class OPResponseCallback implements IRaonHTTPCallback {
    final OPRegisterFlow owner;

    OPResponseCallback(OPRegisterFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response, String data, String headerValue) {
        ServerResponse reply;
        try {
            reply = ServerResponse.parse(response);
        } catch (RuntimeException e) {
            OPRegisterFlow.reportResult(owner, 206020, e.getMessage(), null);
            return;
        }
        if (reply == null) {
            OPRegisterFlow.reportResult(owner, 206006, null, null);
            return;
        }
        OPRegisterFlow.setJsonWebToken(owner, headerValue);
        OPRegisterFlow.setSessionKey4(owner, reply.getSessionKey());
        if (reply.getStatusCode() == 101200) {
            OPRegisterFlow.notifyAuthenticators(owner, OPRegisterFlow.getResponseMessage(owner));
        }
        OPRegisterFlow.reportResult(owner, reply.getStatusCode(), reply.getDescription(),
                reply.getCustomChallenge());
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        OPRegisterFlow.reportResult(owner, errorCode, errorMessage, null);
    }
}
