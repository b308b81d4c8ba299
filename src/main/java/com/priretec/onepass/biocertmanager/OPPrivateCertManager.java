package com.priretec.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.biocertmanager.callback.OPBioCertResultCallback;
import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.fido.protocol.StatusException;

/**
 * The private-certificate manager of the ASM: wraps a signature the authenticator made over the
 * signed attributes into PKCS#7 SignedData (with content, or detached for PDF), and asks the
 * certificate authority to issue or update the authenticator's certificate. The authority exchange
 * is not part of this code base, so issue and update answer ERROR_CMP_ISSUE (206061).
 */
public class OPPrivateCertManager {
    private final Context context;

    public OPPrivateCertManager(Context context) {
        this.context = context;
    }

    public void issue(byte[] publicKey, byte[] popSignature, String rlCode, String authCode, String rlAddress,
            OPBioCertResultCallback callback) {
        callback.onResult(OPCertManagerHelper.ERROR_CMP_ISSUE, null, new Bundle());
    }

    public void update(byte[] publicKey, byte[] popSignature, byte[] protectionSignature, String serialNumber,
            String rlCode, String rlAddress, OPBioCertResultCallback callback) {
        callback.onResult(OPCertManagerHelper.ERROR_CMP_ISSUE, null, new Bundle());
    }

    /** SignedData with the transaction data included, around the authenticator's signature. */
    public byte[] p7SignFromP1Sign(byte[] signature, byte[] content, byte[] certificate, byte[] signRequestTime,
            boolean rsa) throws StatusException {
        byte[] attributes = OPCertManagerUtil.getAthenticatedAttributes(content, null, certificate, signRequestTime);
        return OPCertManagerUtil.buildSignedData(content, certificate, attributes, signature, rsa);
    }

    /** Detached SignedData for a PDF document hash, around the authenticator's signature. */
    public byte[] pdfSignFromP1Sign(byte[] signature, byte[] documentHash, byte[] certificate,
            byte[] signRequestTime, boolean rsa) throws StatusException {
        byte[] attributes = OPCertManagerUtil.getAthenticatedAttributes(null, documentHash, certificate, signRequestTime);
        return OPCertManagerUtil.buildSignedData(null, certificate, attributes, signature, rsa);
    }
}
