package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.application.StatusCode;

/**
 * Gets the server's UAF deregistration request (processUafRequest) for DeregisterOperation: keeps
 * the message and its AAIDs, adds the custom challenge when the server uses one, prepares the
 * ASM's additional info and hands the UAF_OPERATION bundle to the operation's result handler.
 */
class DeregisterRequestCallback implements IRaonHTTPCallback {
    final DeregisterOperation owner;

    DeregisterRequestCallback(DeregisterOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response, String channelBindings, String headerValue) {
        // An empty body is rejected before parsing with 206005.
        if (response == null || response.isEmpty()) {
            DeregisterOperation.callSendErrorMessage(owner, 206005, null);
            return;
        }
        ReturnUAFRequest request;
        try {
            request = ReturnUAFRequest.parse(response);
        } catch (Exception e) {
            // A parse exception reports 206003 together with the exception's message.
            DeregisterOperation.callSendErrorMessage(owner, 206003, e.getMessage());
            return;
        }
        if (request == null) {
            DeregisterOperation.callSendErrorMessage(owner, 206004, null);
            return;
        }
        // 101200 is the success status throughout these flows; any other status is passed on as
        // the error code along with its status text.
        if (request.getStatusCode() != 101200L) {
            DeregisterOperation.callSendErrorMessage(owner, (int) request.getStatusCode(),
                    StatusCode.getStatusMessage((int) request.getStatusCode()));
            return;
        }
        String uafRequest = request.getUafRequest();
        DeregisterOperation.setUafMessage(owner, uafRequest);
        // AAIDs are taken from the raw server message, not from the challenge-rebuilt one.
        DeregisterOperation.callParseAaids(owner, uafRequest);

        String message = uafRequest;
        // The challenge is built only when the reply names a challenge version. If creation
        // returns null, the null is still stored and the raw message is sent.
        if (request.getCustomChallengeVersion() != null) {
            CustomChallengeContext challenge = DeregisterOperation.callCreateChallenge(owner, uafRequest);
            DeregisterOperation.setCustomChallenge(owner, challenge);
            if (challenge != null) {
                challenge.setCustomChallengeVersion(request.getCustomChallengeVersion());
                // Replaces the outgoing message with one that carries the challenge bytes.
                message = DeregisterOperation.callBuildRegistrationMessage(owner, uafRequest,
                        challenge.getCustomChallengeBytes());
            }
        }
        // Runs before the bundle is sent, so the additional info is in place when the client
        // operation starts.
        DeregisterOperation.callSendAdditionalInfo(owner);

        Bundle bundle = new Bundle();
        bundle.putString("Type", "UAF_OPERATION");
        bundle.putString("message", message);
        bundle.putString("channelBindings", channelBindings);
        bundle.putString("fidoClientType", DeregisterOperation.getInfoJob(owner).getFidoClientType());
        // The message code 1 is the only one the operation's send step acts on.
        Message msg = owner.handler2.obtainMessage(1);
        msg.setData(bundle);
        owner.handler2.sendMessage(msg);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Transport errors are forwarded with their own code and text.
        DeregisterOperation.callSendErrorMessage(owner, errorCode, errorMessage);
    }
}
