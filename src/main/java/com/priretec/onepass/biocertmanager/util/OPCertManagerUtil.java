package com.priretec.onepass.biocertmanager.util;

import com.priretec.onepass.fido.protocol.StatusException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERUTCTime;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.CMSObjectIdentifiers;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerIdentifier;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * CMS (PKCS#7) pieces of the private-certificate signing: the subject public key info of a key,
 * the signed attributes of a signature (content type, signing time, message digest) and the
 * SignedData around a signature made over them.
 */
public final class OPCertManagerUtil {

    private OPCertManagerUtil() {
    }

    /** The DER SubjectPublicKeyInfo of an encoded public key. */
    public static byte[] getSequencePubkeyInfo(byte[] publicKey) {
        try {
            return SubjectPublicKeyInfo.getInstance(publicKey).getEncoded(ASN1Encoding.DER);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The DER SET of signed attributes: content type data, signing time (the request time
     * yyyyMMddHHmmss, else now) and the SHA-256 of the content, or the given digest when there is
     * no content (a PDF signature).
     */
    public static byte[] getAthenticatedAttributes(byte[] content, byte[] digest, byte[] certificate,
            byte[] signRequestTime) {
        try {
            byte[] messageDigest = content != null ? MessageDigest.getInstance("SHA-256").digest(content) : digest;
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
            attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new DERUTCTime(signingTime(signRequestTime)))));
            attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(messageDigest))));
            return new DERSet(attributes).getEncoded(ASN1Encoding.DER);
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The DER ContentInfo of a SignedData with one signer: the certificate, the signed attributes
     * and the signature made over them; the content is included unless it is null (detached).
     */
    public static byte[] buildSignedData(byte[] content, byte[] certificate, byte[] signedAttributes,
            byte[] signature, boolean rsa) throws StatusException {
        try {
            Certificate cert = Certificate.getInstance(certificate);
            AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
            AlgorithmIdentifier signatureAlgorithm = rsa
                    ? new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE)
                    : new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
            SignerInfo signer = new SignerInfo(
                    new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue())),
                    digestAlgorithm, ASN1Set.getInstance(signedAttributes), signatureAlgorithm,
                    new DEROctetString(signature), null);
            ContentInfo encapsulated = new ContentInfo(CMSObjectIdentifiers.data,
                    content != null ? new DEROctetString(content) : null);
            SignedData signedData = new SignedData(new DERSet(digestAlgorithm), encapsulated, new DERSet(cert), null,
                    new DERSet(signer));
            return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
        } catch (IOException | RuntimeException e) {
            throw new StatusException(String.valueOf(e.getMessage()));
        }
    }

    private static Date signingTime(byte[] signRequestTime) {
        if (signRequestTime != null) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).parse(new String(signRequestTime));
            } catch (ParseException e) {
                // not a request time: sign with the current time
            }
        }
        return new Date();
    }
}
