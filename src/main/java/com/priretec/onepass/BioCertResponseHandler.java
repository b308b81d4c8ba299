/*
 * Handles the reply to a biometric certificate request made by an AuthenticationFlow. Messages
 * with what 1000 and 1001 go through the same steps, reading resultCode and a message string from
 * the message's Bundle. On code 101200 it builds an AdditionalBioCertResponseContext from the
 * certificate helper's public key hash and Base64URL-encoded certificate, stores a byte array from
 * the bundle as the flow's private certificate, and sends the authentication result with the
 * flow's UAF message. Any other code goes to the flow's error reporting.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.token.TokenCertificates;

class BioCertResponseHandler extends OPHandler {
    /**
     * The flow supplies the issue type, context and UAF message, and receives the result or error;
     * it is set once in the constructor.
     */
    final AuthenticationFlow manager;

    public BioCertResponseHandler(AuthenticationFlow someManager) {
        this.manager = someManager;
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d("OPAuthentication", TokenCertificates.xorDecode(""), StatusReport.decodeString(""));
        OnePassLogger.i("OPAuthentication", TokenCertificates.xorDecode(""), StatusReport.decodeString(""));
        // What values other than 1000 and 1001 fall through to the closing log call, so neither a
        // result nor an error is reported for them.
        if (msg.what == 1000) {
            Bundle data = msg.getData();
            int resultCode = data.getInt("resultCode");
            String message = data.getString(TokenCertificates.xorDecode(""));
            if (resultCode == 101200) {
                AdditionalBioCertResponseContext result = new AdditionalBioCertResponseContext();
                // The helper is looked up by the flow's issue type and context, so the hash and
                // certificate below come from the instance matching that pair.
                OPCertManagerHelper helper = OPCertManagerHelper.getInstance(AuthenticationFlow.getIssueType(this.manager), manager.context);
                result.setPukHash(helper.getPublicKeyHASH());
                result.setCertificate(OPBase64URLHelper.encodeToString(helper.getCertificate()));
                // The private certificate is stored on the flow before sendAuthenticationResult
                // runs, so it is already in place when the result goes out.
                AuthenticationFlow.setPrivateCert(manager, data.getByteArray(StatusReport.decodeString("")));
                manager.sendAuthenticationResult(AuthenticationFlow.getUafMessage(manager), result);
            } else {
                // Any code other than 101200 is passed with the message to reportError, including
                // a missing resultCode, which Bundle.getInt returns as 0.
                AuthenticationFlow.reportError(manager, resultCode, message);
            }
        } else if (msg.what == 1001) {
            Bundle data = msg.getData();
            int resultCode = data.getInt("resultCode");
            String message = data.getString(TokenCertificates.xorDecode(""));
            if (resultCode == 101200) {
                AdditionalBioCertResponseContext result = new AdditionalBioCertResponseContext();
                OPCertManagerHelper helper = OPCertManagerHelper.getInstance(AuthenticationFlow.getIssueType(this.manager), manager.context);
                result.setPukHash(helper.getPublicKeyHASH());
                result.setCertificate(OPBase64URLHelper.encodeToString(helper.getCertificate()));
                AuthenticationFlow.setPrivateCert(manager, data.getByteArray(StatusReport.decodeString("")));
                manager.sendAuthenticationResult(AuthenticationFlow.getUafMessage(manager), result);
            } else {
                AuthenticationFlow.reportError(manager, resultCode, message);
            }
        }
        OnePassLogger.d("OPAuthentication", TokenCertificates.xorDecode(""), StatusReport.decodeString(""));
    }
}
