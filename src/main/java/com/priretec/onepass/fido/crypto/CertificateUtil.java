package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.fido.protocol.StatusException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Signature codec of UAF algorithms 3 and 4 (RSASSA-PSS with SHA-256, raw or as a DER OCTET
 * STRING), and the certification-request body of a private-certificate authenticator's key.
 */
public final class CertificateUtil {

    private CertificateUtil() {
    }

    /** The signature value out of its DER OCTET STRING. */
    static byte[] decodeSignature(byte[] der) throws StatusException {
        try {
            return ASN1OctetString.getInstance(der).getOctets();
        } catch (RuntimeException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /** The signature value as a DER OCTET STRING. */
    static byte[] encodeSignature(byte[] raw) throws StatusException {
        try {
            return new DEROctetString(raw).getEncoded();
        } catch (IOException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    static boolean verify(byte[] message, byte[] signatureValue, PublicKey publicKey) throws StatusException {
        try {
            Signature signature = pss();
            signature.initVerify(publicKey);
            signature.update(message);
            return signature.verify(signatureValue);
        } catch (GeneralSecurityException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    static byte[] sign(byte[] data, PrivateKey privateKey) throws StatusException {
        try {
            Signature signature = pss();
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    /**
     * The DER CertificationRequestInfo (PKCS#10 body: version 0, empty subject, the key, no
     * attributes) for the public key; the caller signs it.
     */
    public static byte[] buildCertificate(byte[] subjectPublicKeyInfo) throws StatusException {
        try {
            CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(new org.spongycastle.asn1.x500.RDN[0]),
                    SubjectPublicKeyInfo.getInstance(subjectPublicKeyInfo), new DERSet());
            return info.getEncoded();
        } catch (IOException | RuntimeException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    private static Signature pss() throws GeneralSecurityException {
        Signature signature = Signature.getInstance("RSASSA-PSS");
        signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        return signature;
    }
}
