/*
 * Turns the server's registration request into a FIDO client operation for OPRegisterFlow.
 * onSuccess reports empty, unparsable, null or non-101200 replies through reportResult, each with
 * its own code. Otherwise it stores the request's options, may rewrite the UAF message with a
 * custom challenge and prepares the additional info. It then posts message 1 with the
 * UAF_OPERATION bundle to the flow's uafHandler. Transport errors go straight to reportResult.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.application.StatusCode;

/**
 * Gets the server's UAF registration request (processUafRequest) for OPRegisterFlow: keeps its
 * policy, adds the custom challenge when the server uses one, prepares the ASM's additional info
 * and hands the UAF_OPERATION bundle to the flow's UAF handler.
 */
class OPRequestCallback implements IRaonHTTPCallback {
    final OPRegisterFlow owner;

    OPRequestCallback(OPRegisterFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response, String channelBindings, String headerValue) {
        // A null body and an empty body both report 206005, before any parsing is tried.
        if (response == null || response.isEmpty()) {
            OPRegisterFlow.reportResult(owner, 206005, null, null);
            return;
        }
        ReturnUAFRequest request;
        try {
            request = ReturnUAFRequest.parse(response);
        } catch (Exception e) {
            OPRegisterFlow.reportResult(owner, 206003, e.getMessage(), null);
            return;
        }
        if (request == null) {
            OPRegisterFlow.reportResult(owner, 206004, null, null);
            return;
        }
        // Any status other than 101200 is reported with that status's own message, with the long
        // code narrowed to int.
        if (request.getStatusCode() != 101200L) {
            OPRegisterFlow.reportResult(owner, (int) request.getStatusCode(),
                    StatusCode.getStatusMessage((int) request.getStatusCode()), null);
            return;
        }
        String uafRequest = request.getUafRequest();
        OPRegisterFlow.storeOptions(owner, uafRequest);

        String message = uafRequest;
        // When createChallenge returns null, the plain UAF request is sent unchanged.
        if (request.getCustomChallengeVersion() != null) {
            CustomChallengeContext challenge = OPRegisterFlow.createChallenge(owner, uafRequest);
            if (challenge != null) {
                challenge.setCustomChallengeVersion(request.getCustomChallengeVersion());
                message = OPRegisterFlow.createUafMessage(owner, uafRequest, challenge.getCustomChallengeBytes());
            }
        }
        // This runs before the message is posted, so the additional info is ready when the UAF
        // handler gets it.
        OPRegisterFlow.prepareAdditionalInfo(owner);

        Bundle bundle = new Bundle();
        bundle.putString("Type", "UAF_OPERATION");
        bundle.putString("message", message);
        // The channel bindings from the HTTP callback are passed on as received.
        bundle.putString("channelBindings", channelBindings);
        bundle.putString("fidoClientType", OPRegisterFlow.getInfoJob(owner).getFidoClientType());
        Message msg = owner.uafHandler.obtainMessage(1);
        msg.setData(bundle);
        owner.uafHandler.sendMessage(msg);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        OPRegisterFlow.reportResult(owner, errorCode, errorMessage, null);
    }
}
