package com.priretec.onepass.common.crypto.ks;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An X.509 certificate decoded into the fields KSX509Util and the KS classes read.
 *
 * <p>The certificate is parsed with the platform's X.509 CertificateFactory; issuer and subject
 * names are decoded with {@link KSX501Name}, the certificate policies extension with
 * {@link KSCertificatePolicies}. Dates are kept as UTCTime text ("yyMMddHHmmss" + "Z", UTC) as
 * KSUtil.diffTime and KSX509Util.getInnerDate expect.
 */
public class KSX509 {

    protected final KSDer der = new KSDer();

    /** The whole certificate (DER). */
    public byte[] encoded;
    /** Issuer and subject names. */
    public KSX501Name issuer;
    public KSX501Name subject;
    /** Issuer and subject names as DER. */
    public byte[] issuerDer;
    public byte[] subjectDer;
    /** Validity as UTCTime text bytes. */
    public byte[] notBefore;
    public byte[] notAfter;
    public BigInteger serialNumber;
    /** Serial number as a DER INTEGER, and its two's-complement bytes. */
    public byte[] serialNumberDer;
    public byte[] serialNumberByte;
    /** Signature algorithm name as the platform reports it (e.g. "SHA256withRSA"). */
    public String signatureAlgorithm;
    /** Subject public key: contents of the SubjectPublicKeyInfo bit string (PKCS#1 for RSA). */
    public byte[] subjectPublicKey;
    public int version;
    /** Certificate policies extension (null when absent or not decodable). */
    public KSCertificatePolicies certificatePolicies;
    /** Subject alternative name extension value (DER), or null. */
    public byte[] subjectAltName;

    private X509Certificate certificate;

    public KSX509() {
    }

    public KSX509(byte[] aX509) throws KSException {
        decode(aX509);
    }

    protected void decode(byte[] aX509) throws KSException {
        if (aX509 == null) {
            throw new KSException("X509: no data");
        }
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(aX509));
        } catch (CertificateException e) {
            throw new KSException("X509: " + e.getMessage());
        }
        encoded = aX509;
        issuerDer = certificate.getIssuerX500Principal().getEncoded();
        subjectDer = certificate.getSubjectX500Principal().getEncoded();
        issuer = new KSX501Name(issuerDer, 0);
        subject = new KSX501Name(subjectDer, 0);
        notBefore = utcTime(certificate.getNotBefore());
        notAfter = utcTime(certificate.getNotAfter());
        serialNumber = certificate.getSerialNumber();
        serialNumberByte = serialNumber.toByteArray();
        serialNumberDer = der.encode(0x02, serialNumberByte);
        signatureAlgorithm = certificate.getSigAlgName();
        version = certificate.getVersion();
        subjectPublicKey = publicKeyBits(certificate.getPublicKey().getEncoded());
        byte[] policies = extensionValue("2.5.29.32");
        if (policies != null) {
            try {
                certificatePolicies = new KSCertificatePolicies(policies);
            } catch (KSException | RuntimeException e) {
                certificatePolicies = null;
            }
        }
        subjectAltName = extensionValue("2.5.29.17");
    }

    /** Throws when the certificate is not valid now. */
    public void checkValidity() throws KSException {
        if (certificate == null) {
            throw new KSException("X509: no certificate");
        }
        try {
            certificate.checkValidity();
        } catch (CertificateException e) {
            throw new KSException("X509: " + e.getMessage());
        }
    }

    /** The first certificate policy identifier (contents octets), or null. */
    protected byte[] policyId() {
        return certificatePolicies == null ? null : certificatePolicies.policyId;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    private static byte[] utcTime(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date).getBytes();
    }

    /** Extension value with its OCTET STRING wrapper removed, or null. */
    private byte[] extensionValue(String oid) {
        byte[] wrapped = certificate.getExtensionValue(oid);
        if (wrapped == null) {
            return null;
        }
        try {
            return der.dOCTETSTRING(wrapped, 0).dest;
        } catch (KSException e) {
            return null;
        }
    }

    /** SubjectPublicKeyInfo -> contents of its BIT STRING (without the unused-bits octet). */
    private byte[] publicKeyBits(byte[] spki) throws KSException {
        int off = der.dSEQUENCE(spki, 0).ret;
        KSDerType alg = der.dSEQUENCE(spki, off);
        off += alg.ret + alg.len;
        KSDerType bits = der.dBITSTRING(spki, off);
        byte[] out = new byte[bits.dest.length - 1];
        System.arraycopy(bits.dest, 1, out, 0, out.length);
        return out;
    }
}
