/*
 * Receives the HTTP reply to an authentication request and either reports an error to the owning
 * AuthenticationFlow or hands a UAF operation to the owner's responseHandler. onError only logs
 * and forwards the transport code and message. onSuccess rejects empty data (206005), unparsable
 * data (206003), a null parse result (206004) and any status other than 101200, then chooses the
 * outgoing message from the custom challenge version. Once a message is chosen it prepares
 * additional info, applies the policy from the UAF request, and posts a what=1 Message whose
 * bundle carries the message and channel bindings.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.application.StatusCode;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.crypto.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.GeneralUtils;

/**
 * 사용자 인증을 수행하기 위한 callback 함수
 *
 */
class AuthenticationCallback implements IRaonHTTPCallback
{
    /**
     * Flow whose state (custom challenge, info job, response handler) this callback reads and
     * updates; it is also cast to RequestSettings when the bundle is built.
     */
    final AuthenticationFlow owner;

    public AuthenticationCallback(AuthenticationFlow owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String message) {
        String tag = MetadataTOCJwt.decodeString("");
        String methodName = MetadataTOCPayload.decodeString("");
        OnePassLogger.d("OPAuthentication", tag , methodName);

        tag = MetadataTOCJwt.decodeString("");
        methodName = MetadataTOCPayload.decodeString("");
        String log = new StringBuilder()
                .insert(0, methodName)
                .append(code)
                .toString();
        OnePassLogger.i("OPAuthentication", tag, log);

        tag = MetadataTOCJwt.decodeString("");
        log = GeneralUtils.insertMetadataAndAppend(0, "", message, new StringBuilder());
        OnePassLogger.i("OPAuthentication", tag, log);

        // The transport code and message go to the flow unchanged, and nothing is retried here.
        AuthenticationFlow.reportError(this.owner, code, message);

        tag = MetadataTOCJwt.decodeString("");
        methodName = MetadataTOCPayload.decodeString("");
        OnePassLogger.d("OPAuthentication", tag, methodName);
    }

    @Override
    public void onSuccess(String data, String additionalData, String headers) {
        // 2.1. check valid data
        String tag = MetadataTOCJwt.decodeString("");
        String methodName = MetadataTOCPayload.decodeString("");
        OnePassLogger.d("OPAuthentication", tag, methodName);

        // A null or empty body never reaches the parser and is reported as 206005.
        if (data == null || data.isEmpty()) {
            tag = MetadataTOCJwt.decodeString("");
            methodName = MetadataTOCPayload.decodeString("");
            OnePassLogger.e("OPAuthentication", tag, methodName);

            AuthenticationFlow.reportError(this.owner, 206005, MetadataTOCJwt.decodeString(""));
            tag = MetadataTOCPayload.decodeString("");
            methodName = MetadataTOCJwt.decodeString("");
            OnePassLogger.d("OPAuthentication", tag, methodName);

            return;
        }

        ReturnUAFRequest returnUAFMessage = null;
        try {
            // Any exception from parse, not only a JSON error, is reported as 206003.
            returnUAFMessage = ReturnUAFRequest.parse(data);
        } catch (Exception e) {
            tag = MetadataTOCPayload.decodeString("");
            methodName = MetadataTOCJwt.decodeString("");
            OnePassLogger.e("OPAuthentication", tag, methodName);

            String tag1 = MetadataTOCPayload.decodeString("");
            GeneralUtils.appendErrorAndLog(e,
                    new StringBuilder().insert(0, MetadataTOCJwt.decodeString("")),
                    "OPAuthentication", tag1);
            AuthenticationFlow.reportError(this.owner, 206003, MetadataTOCPayload.decodeString(""));
            tag = MetadataTOCJwt.decodeString("");
            methodName = MetadataTOCPayload.decodeString("");
            OnePassLogger.d("OPAuthentication", tag, methodName);

            return;
        }

        if (returnUAFMessage == null) {
            tag = MetadataTOCJwt.decodeString("");
            methodName = MetadataTOCPayload.decodeString("");
            OnePassLogger.e("OPAuthentication", tag, methodName);

            AuthenticationFlow.reportError(this.owner, 206004, MetadataTOCJwt.decodeString(""));
            
            tag = MetadataTOCPayload.decodeString("");
            methodName = MetadataTOCJwt.decodeString("");
            OnePassLogger.d("OPAuthentication", tag, methodName);

            return;
        } else if (returnUAFMessage.getStatusCode() != 101200L) {
            String serverMessage = null;
            try {
                // The server's own message is looked up inside the UAF request JSON. A JSON
                // failure is only logged and leaves serverMessage null, so the StatusCode table
                // supplies the text.
                JSONObject jsonObject = new JSONObject(returnUAFMessage.getUafRequest());
                serverMessage = jsonObject.getString(MetadataTOCPayload.decodeString(""));
            } catch (JSONException e) {
                tag = MetadataTOCJwt.decodeString("");
                String log = new StringBuilder()
                        .insert(0, MetadataTOCPayload.decodeString(""))
                        .append(e.getMessage())
                        .toString();
                OnePassLogger.e("OPAuthentication", tag, log);
            }

            if (serverMessage == null || serverMessage.isEmpty()) {
                serverMessage = StatusCode.getStatusMessage((int) returnUAFMessage.getStatusCode());
            }

            AuthenticationFlow.reportError(this.owner, (int) returnUAFMessage.getStatusCode(), serverMessage);
            tag = MetadataTOCJwt.decodeString("");
            methodName = MetadataTOCPayload.decodeString("");
            OnePassLogger.d("OPAuthentication", tag, methodName);
            return;
        }

        String version = returnUAFMessage.getCustomChallengeVersion();
        tag = MetadataTOCJwt.decodeString("");
        String log = GeneralUtils.insertMetadataAndAppend(0,"",version,new StringBuilder());
        OnePassLogger.i("OPAuthentication", tag, log);

        String message = null;
        // Without a version the request is forwarded untouched and the owner's custom challenge is
        // set to null, so no earlier challenge is carried along.
        if (version == null) {
            message = returnUAFMessage.getUafRequest();
            AuthenticationFlow.setCustomChallenge(this.owner, null);
        } else if (version.equals("")) {
            try {
                AuthenticationFlow.setCustomChallenge(this.owner,
                        AuthenticationFlow.createChallengeContext(this.owner, returnUAFMessage.getUafRequest()));
            } catch (OPException e) {
                String tag1 = MetadataTOCJwt.decodeString("");
                ErrorLogger.logException(e,
                        new StringBuilder().insert(0, MetadataTOCPayload.decodeString("")),
                        "OPAuthentication", tag1);
                AuthenticationFlow.reportError(this.owner, e.getCode(), e.getMessage());
                return;
            }
            // The null check means the version is set only when a context was actually stored on
            // the owner.
            if (AuthenticationFlow.getCustomChallenge(this.owner) != null) {
                AuthenticationFlow.getCustomChallenge(this.owner).setCustomChallengeVersion(version);
            }
            message = returnUAFMessage.getUafRequest();
        } else {
            // Any other version also builds a context. When one exists, createAuthResponse
            // combines its challenge bytes with the UAF request to form the outgoing message;
            // otherwise the plain request is sent.
            try {
                AuthenticationFlow.setCustomChallenge(this.owner,
                        AuthenticationFlow.createChallengeContext(this.owner, returnUAFMessage.getUafRequest()));
            } catch (OPException e) {
                String tag1 = MetadataTOCJwt.decodeString("");
                ErrorLogger.logException(e,
                        new StringBuilder().insert(0, MetadataTOCPayload.decodeString("")),
                        "OPAuthentication", tag1);
                AuthenticationFlow.reportError(this.owner, e.getCode(), e.getMessage());
                return;
            }
            if (AuthenticationFlow.getCustomChallenge(this.owner) == null) {
                message = returnUAFMessage.getUafRequest();
            } else {
                AuthenticationFlow.getCustomChallenge(this.owner).setCustomChallengeVersion(version);
                message = AuthenticationFlow.createAuthResponse(this.owner, returnUAFMessage.getUafRequest(),
                        AuthenticationFlow.getCustomChallenge(this.owner).getCustomChallengeBytes());
            }
        }

        // Both calls run after the message is chosen and before the bundle is built, and they use
        // the original UAF request rather than the possibly rewritten message.
        AuthenticationFlow.prepareAdditionalInfo(this.owner);
        AuthenticationFlow.applyAuthenticationPolicy(this.owner, returnUAFMessage.getUafRequest());

        tag = MetadataTOCJwt.decodeString("");
        log = GeneralUtils.insertMetadataAndAppend(0,"",message,new StringBuilder());
        OnePassLogger.i("OPAuthentication", tag, log);

        Bundle bundle = new Bundle();
        bundle.putString("Type", "UAF_OPERATION");
        bundle.putString("message", message);
        // additionalData from the HTTP layer is passed through as the channel bindings without
        // inspection.
        bundle.putString("channelBindings", additionalData);
        bundle.putString("fidoClientType", AuthenticationFlow.getInfoJob(this.owner).getFidoClientType());
        // This cast requires the owner to be a RequestSettings at runtime; otherwise a
        // ClassCastException is thrown here.
        bundle.putString(MetadataTOCJwt.decodeString(""), ((RequestSettings) this.owner).serviceId);

        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);

        // The handler is reached only on the full success path, because every error path above
        // returns before this point.
        this.owner.responseHandler.sendMessage(msg);

        tag = MetadataTOCPayload.decodeString("");
        methodName = MetadataTOCJwt.decodeString("");
        OnePassLogger.d("OPAuthentication", tag, methodName);
    }
}
