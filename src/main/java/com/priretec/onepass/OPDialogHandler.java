package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.context.AdditionalBioCertResponseContext;

/**
 * Gets the certificate issue (1000) or update (1001) result for OPRegisterFlow: on success the
 * UAF response goes to the server with the new certificate and its public-key hash, otherwise the
 * result is reported.
 */
class OPDialogHandler extends OPHandler {
    final OPRegisterFlow owner;

    OPDialogHandler(OPRegisterFlow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what != OPRegisterFlow.ISSUE_CERT_REQUEST && msg.what != OPRegisterFlow.UPDATE_CERT_REQUEST) {
            return;
        }
        Bundle data = msg.getData();
        int resultCode = data.getInt("resultCode");
        if (resultCode != 101200) {
            OPRegisterFlow.reportResult(owner, resultCode, data.getString("message"), null);
            return;
        }
        OPCertManagerHelper helper = OPCertManagerHelper.getInstance(OPRegisterFlow.getIssueType(owner), owner.context);
        AdditionalBioCertResponseContext result = new AdditionalBioCertResponseContext();
        result.setPukHash(helper.getPublicKeyHASH());
        result.setCertificate(OPBase64URLHelper.encodeToString(helper.getCertificate()));
        owner.sendResponse(OPRegisterFlow.getResponseMessage(owner), result);
    }
}
