package com.priretec.onepass;

import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.fido.uaf.application.ServerResponse;

/**
 * Gets the server's answer to the authentication's UAF response (processUafResponse): keeps the
 * JWT of the reply header and the session key, then reports the result to the caller.
 */
class ResponseHttpCallback implements IRaonHTTPCallback {
    final AuthenticationFlow owner;

    ResponseHttpCallback(AuthenticationFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response, String data, String headerValue) {
        ServerResponse reply;
        try {
            reply = ServerResponse.parse(response);
        } catch (RuntimeException e) {
            AuthenticationFlow.reportError(owner, 206020, e.getMessage());
            return;
        }
        if (reply == null) {
            AuthenticationFlow.reportError(owner, 206006, null);
            return;
        }
        AuthenticationFlow.setJsonWebToken(owner, headerValue);
        if (reply.getSessionKey() != null) {
            AuthenticationFlow.setSessionKey2(owner, reply.getSessionKey());
        }
        AuthenticationFlow.reportResult(owner, reply.getStatusCode(), reply.getDescription(),
                reply.getCustomChallenge());
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        AuthenticationFlow.reportError(owner, errorCode, errorMessage);
    }
}
