package com.priretec.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The bio certificate manager: issues and updates the user's bio certificate with the
 * certificate authority, and signs with its stored (encrypted) private key, as PKCS#1, PKCS#7
 * SignedData or a detached PDF signature. Results come back as a Bundle with "resultCode" (101200
 * on success) and "signedData".
 *
 * The certificate authority exchange (the issue and update requests carried by the job's issue
 * info) is not part of this code base, so issue and update report ERROR_CMP_ISSUE (206061).
 */
public abstract class OPCertManagerHelper {
    static final int ERROR_CMP_ISSUE = 206061;
    static final int ERROR_SIGN = 206065;

    protected final Context context;
    protected int verifyType;
    protected String verifyName;
    protected AdditionalCertInfoContext oldCertInfo;
    protected byte[] certificate;

    protected OPCertManagerHelper(Context context) {
        this.context = context;
    }

    /** The manager for a certificate issue type (one manager serves them all). */
    public static OPCertManagerHelper getInstance(String issueType, Context context) {
        return OPBioCertManager.getInstance(context);
    }

    /** The verification type and name written into the certificate request's policy. */
    public void setOIDInfo(int verifyType, String verifyName) {
        this.verifyType = verifyType;
        this.verifyName = verifyName;
    }

    public void setOldCertInfo(AdditionalCertInfoContext oldCertInfo) {
        this.oldCertInfo = oldCertInfo;
    }

    public void issue(byte[] pendingKey, OPHandler handler, int requestCode) throws OPException {
        reportUnavailable(handler, requestCode);
    }

    public void update(byte[] pendingKey, OPHandler handler, int requestCode) throws OPException {
        reportUnavailable(handler, requestCode);
    }

    /** The certificate of the last issue or update (DER), null when there is none. */
    public byte[] getCertificate() {
        return certificate;
    }

    /** Base64URL SHA-256 of the last certificate's public key, null when there is none. */
    public String getPublicKeyHASH() {
        if (certificate == null) {
            return null;
        }
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(certificate));
            return OPBase64URLHelper.encodeToString(OPCryptoHelper.hashWithSHA256(cert.getPublicKey().getEncoded()));
        } catch (Exception e) {
            return null;
        }
    }

    /** PKCS#1 signature of data with the private key. */
    public Bundle p1Sign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] keyPassword,
            byte[] signRequestTime) throws OPException {
        try {
            PrivateKey key = privateKey(encPrivateKey, keyPassword);
            return success(sign(key, data));
        } catch (OPException e) {
            throw e;
        } catch (Exception e) {
            return failure(e.getMessage());
        }
    }

    /** PKCS#7 SignedData with the content included. */
    public Bundle p7Sign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] keyPassword,
            byte[] signRequestTime) throws OPException {
        return cmsSign(data, data, null, certificate, encPrivateKey, keyPassword, signRequestTime);
    }

    /** Detached PKCS#7 signature over the document's SHA-256 (data is the document). */
    public Bundle pdfSign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] keyPassword,
            byte[] signRequestTime) throws OPException {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(data);
            return cmsSign(null, null, digest, certificate, encPrivateKey, keyPassword, signRequestTime);
        } catch (java.security.NoSuchAlgorithmException e) {
            return failure(e.getMessage());
        }
    }

    private Bundle cmsSign(byte[] content, byte[] attributeContent, byte[] digest, byte[] certificate,
            byte[] encPrivateKey, byte[] keyPassword, byte[] signRequestTime) throws OPException {
        try {
            PrivateKey key = privateKey(encPrivateKey, keyPassword);
            byte[] attributes = OPCertManagerUtil.getAthenticatedAttributes(attributeContent, digest, certificate,
                    signRequestTime);
            byte[] signature = sign(key, attributes);
            return success(OPCertManagerUtil.buildSignedData(content, certificate, attributes, signature,
                    "RSA".equals(key.getAlgorithm())));
        } catch (OPException e) {
            throw e;
        } catch (Exception e) {
            return failure(e.getMessage());
        }
    }

    /** The PKCS#8 private key, decrypted with the wrap key. */
    private static PrivateKey privateKey(byte[] encPrivateKey, byte[] keyPassword) throws Exception {
        byte[] pkcs8 = OPCryptoHelper.decryptWithWrapkey(encPrivateKey, keyPassword);
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception e) {
            return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        }
    }

    private static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static Bundle success(byte[] signedData) {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 101200);
        bundle.putByteArray("signedData", signedData);
        return bundle;
    }

    private static Bundle failure(String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", ERROR_SIGN);
        bundle.putString("message", message);
        return bundle;
    }

    private static void reportUnavailable(OPHandler handler, int requestCode) {
        Bundle data = new Bundle();
        data.putInt("resultCode", ERROR_CMP_ISSUE);
        Message msg = handler.obtainMessage(requestCode);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
