package com.priretec.onepass.common.crypto.ks;

/**
 * Object identifiers used by the KS certificate classes.
 *
 * <p>Attribute types, algorithms and content types are complete DER elements (tag 0x06, length,
 * contents), because the callers compare them in place against encoded data and copy them
 * straight into encodings; RSAEncryption and digestAlgorithmSha1 are complete
 * AlgorithmIdentifier SEQUENCEs, as KSPkcs7 uses them. Certificate policy identifiers are the
 * contents octets only, because they are compared with {@link KSCertificatePolicies}' decoded
 * policy id.
 *
 * <p>The policy identifiers of the Korean accredited CAs below are the published ones. Four
 * policy names used by KSX509Util.getPolicy have no identifier that could be confirmed
 * (PolicyYessignLimitedUsage, PolicySignkoreaSpecialPerson, PolicySignkoreaSilverPerson,
 * PolicySigngateBankLow); they are empty and match nothing.
 */
public final class KSOid {

    private KSOid() {
    }

    /** 2.5.4.6: id-at-countryName */
    public static final byte[] country = {(byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x06};

    /** 2.5.4.10: id-at-organizationName */
    public static final byte[] organizationName = {(byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x0A};

    /** 2.5.4.11: id-at-organizationalUnitName */
    public static final byte[] organizationalUnit = {(byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x0B};

    /** 2.5.4.3: id-at-commonName */
    public static final byte[] commonName = {(byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x03};

    /** 1.2.840.113549.1.1.1: rsaEncryption AlgorithmIdentifier (NULL parameters) */
    public static final byte[] RSAEncryption = {(byte) 0x30, (byte) 0x0D, (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x05, (byte) 0x00};

    /** 1.3.14.3.2.26: id-sha1 AlgorithmIdentifier (NULL parameters) */
    public static final byte[] digestAlgorithmSha1 = {(byte) 0x30, (byte) 0x09, (byte) 0x06, (byte) 0x05, (byte) 0x2B, (byte) 0x0E, (byte) 0x03, (byte) 0x02, (byte) 0x1A, (byte) 0x05, (byte) 0x00};

    /** 1.2.840.113549.1.5.13: id-PBES2 */
    public static final byte[] idPBES2 = {(byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x05, (byte) 0x0D};

    /** 1.2.840.113549.1.5.12: id-PBKDF2 */
    public static final byte[] idPBKDF2 = {(byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x05, (byte) 0x0C};

    /** 1.2.410.200004.1.4: KISA seedCBC */
    public static final byte[] pbeWithSHA1AndSEED = {(byte) 0x06, (byte) 0x08, (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x01, (byte) 0x04};

    /** 1.2.410.200004.1.15: KISA pbeWithSHA1AndSEED-CBC */
    public static final byte[] pbeWithSHA1AndSEED1 = {(byte) 0x06, (byte) 0x08, (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x01, (byte) 0x0F};

    /** 1.2.840.113549.1.7.1: id-data */
    public static final byte[] pkcs7Data = {(byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x07, (byte) 0x01};

    /** 1.2.840.113549.1.7.2: id-signedData */
    public static final byte[] pkcs7SignedData = {(byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x07, (byte) 0x02};

    /** 1.2.840.113549.1.7.3: id-envelopedData */
    public static final byte[] pkcs7EnvelopedData = {(byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x07, (byte) 0x03};

    /** 1.2.410.200004.10.1.1.3: KISA id-randomNum (private key attribute, VID random) */
    public static final String randomNum = "1.2.410.200004.10.1.1.3";

    /** 1.2.410.200005.1.1.1: yessign, personal */
    public static final byte[] PolicyYessignPersonal = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x01};

    /** 1.2.410.200005.1.1.4: yessign, bank/insurance */
    public static final byte[] PolicyYessignBankInsur = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x04};

    /** 1.2.410.200005.1.1.6.2: yessign, credit card */
    public static final byte[] PolicyYessignCreditCard = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x06, (byte) 0x02};

    /** 1.2.410.200004.5.1.1.5: SignKorea, personal */
    public static final byte[] PolicySignkoreaPubPerson = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x05};

    /** 1.2.410.200004.5.1.1.7: SignKorea, business */
    public static final byte[] PolicySignkoreaPubBiz = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x07};

    /** 1.2.410.200004.5.1.1.9: SignKorea, bank/insurance */
    public static final byte[] PolicySignkoreaBankInsur = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x09};

    /** 1.2.410.200004.5.1.1.9.2: SignKorea, credit card */
    public static final byte[] PolicySignkoreaCreditCard = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x09, (byte) 0x02};

    /** 1.2.410.200004.5.2.1.1: signGATE, business */
    public static final byte[] PolicySigngatePubBiz = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x01};

    /** 1.2.410.200004.5.2.1.2: signGATE, personal */
    public static final byte[] PolicySigngatePubPerson = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x02};

    /** 1.2.410.200004.5.2.1.7.1: signGATE, bank personal */
    public static final byte[] PolicySigngateBankPerson = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x07, (byte) 0x01};

    /** 1.2.410.200004.5.2.1.7.3: signGATE, credit card */
    public static final byte[] PolicySigngateCreditCard = {(byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x07, (byte) 0x03};

    /** Not confirmed: matches nothing. */
    public static final byte[] PolicyYessignLimitedUsage = {};

    /** Not confirmed: matches nothing. */
    public static final byte[] PolicySignkoreaSpecialPerson = {};

    /** Not confirmed: matches nothing. */
    public static final byte[] PolicySignkoreaSilverPerson = {};

    /** Not confirmed: matches nothing. */
    public static final byte[] PolicySigngateBankLow = {};
}
