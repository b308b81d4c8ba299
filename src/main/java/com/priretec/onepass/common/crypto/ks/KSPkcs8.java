/*
 * Encodes and parses DER EncryptedPrivateKeyInfo structures for a private key protected by a
 * password. Encoding goes through EncryptedPrivateKeyInfo, which first builds the algorithm
 * identifier and then encrypts the encoded PrivateKeyInfo with the salt and iteration count that
 * identifier carries. Building the identifier draws a fresh 8-byte salt into mSalt. Decoding goes
 * through dEncryptedPrivateKeyInfo, whose d-prefixed helpers walk the bytes by offset. Those
 * helpers leave the scheme ids, salt, iteration count and IV in the fields, and dEncryptedData
 * reads them to choose and drive the KSPkcs5 decryption. Because the fields carry state from one
 * call to the next, an encode and a decode should not be interleaved on one instance.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.util.OPByteUtils;

public class KSPkcs8 {
    /**
     * Shared DER encoder and decoder; every build and parse step below goes through it.
     */
    public KSDer der = new KSDer();
    /**
     * Chooses the branch in dEncryptedData and is overwritten by dEncryptionAlgorithmIdentifier;
     * encoding always writes pbeWithSHA1AndSEED1, whatever this holds.
     */
    public int mAlgorithmId = 15;
    /**
     * Written into PBESParameter and used as the encryption count; a decode replaces it with the
     * parsed INTEGER.
     */
    public int mIteration = 1024;
    public byte[] mSalt;

    /**
     * Set only by dEncryptionScheme and handed to KSPkcs5 as the cipher id on the PBES2 path.
     */
    public int mEncryptionSchemeId;
    public int mKdfId;
    /**
     * IV from the PBES2 encryption scheme, passed to the KSPkcs5 constructor only on the PBES2
     * path.
     */
    public byte[]  mIv;

    /**
     * Uses whatever mSalt and mIteration hold now, so PBESParameter must run first, or the
     * ciphertext will not match the salt that was written out.
     */
    public byte[] EncryptedData(byte[] pPlainData, byte[] pPwd) throws KSException {
        KSPkcs5 p5 = new KSPkcs5();
        byte[] lEncryptedData = p5.Pbes1Encrypt(pPlainData, pPwd, mSalt, mIteration);

        return der.OCTETSTRING(lEncryptedData);
    }

    public byte[] EncryptedPrivateKeyInfo(byte[] pPriKey, byte[] pPwd, byte[] pPubKey) throws KSException {

        byte[] EncryptedPrivateKeyInfo;
        byte[] EncryptionAlgorithmIdentifier;
        byte[] KSPrivateKeyInfo;
        byte[] OctetString;
        byte[] Sequence;

        EncryptionAlgorithmIdentifier = EncryptionAlgorithmIdentifier();
        KSPrivateKeyInfo = new KSPrivateKeyInfo().EncodePrivateKeyInfo(pPriKey, pPubKey);
        OctetString = EncryptedData(KSPrivateKeyInfo, pPwd);
        // Both parts are already complete DER elements, so they are joined byte for byte and only
        // then wrapped in the outer SEQUENCE header.
        Sequence = new byte[EncryptionAlgorithmIdentifier.length + OctetString.length];

        System.arraycopy(EncryptionAlgorithmIdentifier, 0, Sequence, 0, EncryptionAlgorithmIdentifier.length);
        System.arraycopy(OctetString, 0, Sequence, EncryptionAlgorithmIdentifier.length, OctetString.length);

        EncryptedPrivateKeyInfo = der.SEQUENCE(Sequence);

        return EncryptedPrivateKeyInfo;
    }

    /**
     * The OID constant is copied in unchanged, next to encoded elements, so it is used as an
     * already encoded element; each call also replaces mSalt through PBESParameter.
     */
    public byte[] EncryptionAlgorithmIdentifier(){
        byte[] EncryptionAlgorithmIdentifier;
        byte[] ORID;
        byte[] PBESParameter;
        byte[] Sequence;

        ORID = KSOid.pbeWithSHA1AndSEED1;
        PBESParameter = PBESParameter();
        Sequence = new byte[ORID.length + PBESParameter.length];

        System.arraycopy(ORID, 0, Sequence, 0, ORID.length);
        System.arraycopy(PBESParameter, 0, Sequence, ORID.length, PBESParameter.length);
        EncryptionAlgorithmIdentifier = der.SEQUENCE(Sequence);
        return EncryptionAlgorithmIdentifier;
    }

    /**
     * Produces SEQUENCE { OCTET STRING salt, INTEGER mIteration }, for example an 8-byte random
     * salt with 1024, and stores the salt for the encryption that follows.
     */
    public byte[] PBESParameter(){
        byte[] INTEGER;
        byte[] OCTETSTRING;
        byte[] PBESParameter;
        byte[] Sequence;

        mSalt = new KSRand().getRandByte(8);
        OCTETSTRING = der.OCTETSTRING(mSalt);
        INTEGER = der.INTEGER(mIteration);
        Sequence = new byte[OCTETSTRING.length + INTEGER.length];

        System.arraycopy(OCTETSTRING, 0, Sequence, 0, OCTETSTRING.length);
        System.arraycopy(INTEGER, 0, Sequence, OCTETSTRING.length, INTEGER.length);
        PBESParameter = der.SEQUENCE(Sequence);

        return PBESParameter;
    }

    /**
     * Reads the OCTET STRING at pIndex and decrypts it by mAlgorithmId, which an earlier
     * dEncryptionAlgorithmIdentifier call must have set; otherwise the default 15 applies.
     */
    public byte[] dEncryptedData(byte[] pData, int pIndex, byte[] pPwd) throws KSException {
        KSDerType lRet = der.dOCTETSTRING(pData, pIndex);
        byte[] EncryptedData = lRet.dest;
        KSPkcs5 ks;

        // 4 and 15 are the PBES1 SEED schemes, 13 is PBES2
        switch (mAlgorithmId){
            case 4:
            case 15:{
                KSLogger.d(KSHsm.decodeText(""), OPByteUtils.decodeText(""));
                ks = new KSPkcs5();
                ks.setAlgorithmId(mAlgorithmId);
                return ks.Pbes1Decrypt(EncryptedData, pPwd, mSalt, mIteration);
            }
            case 13:{
                KSLogger.d(KSHsm.decodeText(""), OPByteUtils.decodeText(""));
                ks = new KSPkcs5(mIv);
                ks.setAlgorithmId(mEncryptionSchemeId);
                return ks.Pbes2Decrypt(EncryptedData, pPwd, mSalt, mIteration);
            }
            default:{
                throw new KSException(KSHsm.decodeText(""));
            }
        }
    }

    /**
     * For a SEQUENCE, ret is only the header length, so adding it steps inside the structure. For
     * example, a 4-byte outer header and a 30-byte algorithm identifier put the encrypted OCTET
     * STRING at offset 34.
     */
    public KSPrivateKeyInfo dEncryptedPrivateKeyInfo(byte[] pData, byte[] pPwd) throws KSException {
        int Index;
        int UsedNumberOfBytes;
        int UsedNumberOfBytes2;
        byte[] DecryptedData;
        UsedNumberOfBytes = der.dSEQUENCE(pData, 0).ret;
        UsedNumberOfBytes2 = dEncryptionAlgorithmIdentifier(pData, UsedNumberOfBytes);
        Index = UsedNumberOfBytes + UsedNumberOfBytes2;
        DecryptedData = dEncryptedData(pData, Index, pPwd);
        // A null result from decryption is passed on as null rather than as an empty key object.
        if (DecryptedData == null){
            KSLogger.d(KSHsm.decodeText(""), OPByteUtils.decodeText(""));
            return null;
        }else {
            return new KSPrivateKeyInfo(DecryptedData);
        }
    }

    /**
     * Returns the bytes consumed, counted as header plus OID element plus parameters, and records
     * the scheme in mAlgorithmId for dEncryptedData.
     */
    public int dEncryptionAlgorithmIdentifier(byte[] pData, int pIndex) throws KSException {
        int Index;
        int Ret;

        Index = pIndex;
        Ret = der.dSEQUENCE(pData, Index).ret;
        Index += Ret;
        KSDerType lRet = der.dOBJECTIDENTIFIER(pData, Index);
        byte[] objectIdentifierTypeDestOID = lRet.dest;
        Index += lRet.ret;

        // Each comparison passes the decoded OID content, offset 2 into the constant and the
        // decoded length, and a result of 0 picks that branch; an OID that matches none of them
        // throws.
        if (der.byteCompare(objectIdentifierTypeDestOID, 0, KSOid.idPBES2, 2, objectIdentifierTypeDestOID.length) == 0){
            mAlgorithmId = 13;
            Ret = dPBES2Param(pData, Index);
        }else if (der.byteCompare(objectIdentifierTypeDestOID, 0, KSOid.pbeWithSHA1AndSEED, 2, objectIdentifierTypeDestOID.length) == 0){
            mAlgorithmId = 4;
            Ret = dPBESParam(pData, Index);
        }else if (der.byteCompare(objectIdentifierTypeDestOID, 0, KSOid.pbeWithSHA1AndSEED1, 2, objectIdentifierTypeDestOID.length) == 0){
            mAlgorithmId = 15;
            Ret = dPBESParam(pData, Index);
        }else {
            throw new KSException(OPByteUtils.decodeText(""));
        }

        Index += Ret;
        return (Index - pIndex);
    }

    /**
     * Parses SEQUENCE { OID, OCTET STRING IV }; only the two SEED OIDs are accepted, mapped to 4
     * and 15.
     */
    public int dEncryptionScheme(byte[] pData, int pIndex) throws KSException {
        int Index;
        int Ret;

        Index = pIndex;
        Ret = der.dSEQUENCE(pData, Index).ret;
        Index += Ret;
        KSDerType lRet = der.dOBJECTIDENTIFIER(pData, Index);
        byte[] objectIdentifierTypeDestOID = lRet.dest;

        Index += lRet.ret;
        if (der.byteCompare(objectIdentifierTypeDestOID, 0, KSOid.pbeWithSHA1AndSEED, 2, objectIdentifierTypeDestOID.length) == 0){
            mEncryptionSchemeId = 4;
        }else if (der.byteCompare(objectIdentifierTypeDestOID, 0, KSOid.pbeWithSHA1AndSEED1, 2, objectIdentifierTypeDestOID.length) == 0){
            mEncryptionSchemeId = 15;
        }else {
            throw new KSException(OPByteUtils.decodeText(""));
        }

        KSDerType lRet2 = der.dOCTETSTRING(pData, Index);
        mIv = lRet2.dest;
        Index += lRet2.ret;

        return (Index - pIndex);
    }

    /**
     * The KDF parameters are read with dPBESParam, so their salt and iteration count land in mSalt
     * and mIteration.
     */
    public int dKeyDerivationFunc(byte[] pData, int pIndex) throws KSException {
        int Index;
        int Ret;

        Index = pIndex;
        Ret = der.dSEQUENCE(pData, Index).ret;
        Index += Ret;

        KSDerType lRet = der.dOBJECTIDENTIFIER(pData, Index);
        byte[] objectIdentifierTypeDestOID = lRet.dest;

        Index += lRet.ret;

        if (der.byteCompare(objectIdentifierTypeDestOID, 0, KSOid.idPBKDF2, 2, objectIdentifierTypeDestOID.length) == 0){

            mKdfId = 12;
        }else {
            throw new KSException(KSHsm.decodeText(""));
        }

        Ret = dPBESParam(pData, Index);
        Index += Ret;

        return (Index - pIndex);
    }

    /**
     * The key derivation function must come before the encryption scheme, since each parse starts
     * where the previous one ended.
     */
    public int dPBES2Param(byte[] pData, int pIndex) throws KSException {
        int Index;
        int Ret;

        Index = pIndex;
        Ret = der.dSEQUENCE(pData, Index).ret;

        Index += Ret;
        Ret = dKeyDerivationFunc(pData, Index);

        Index += Ret;
        Ret = dEncryptionScheme(pData, Index);

        Index += Ret;

        return Index - pIndex;
    }

    /**
     * Mirror of PBESParameter: the salt OCTET STRING is followed by the iteration INTEGER, whose
     * value comes from num.
     */
    public int dPBESParam(byte[] pData, int pIndex) throws KSException {
        int Index;
        int Ret;

        Index = pIndex;
        Ret = der.dSEQUENCE(pData, Index).ret;
        Index += Ret;

        KSDerType ks = der.dOCTETSTRING(pData, Index);
        mSalt = ks.dest;

        Index += ks.ret;
        KSDerType lRet = der.dINTEGER(pData, Index);
        mIteration = lRet.num;
        Index += lRet.ret;

        return Index - pIndex;
    }

    public int getAlgorithmId() {
        return mAlgorithmId;
    }

    /**
     * Changes only which decryption branch runs; it does not change the OID written when encoding.
     */
    public void setAlgorithmId(int aAlgorithmId) {
        mAlgorithmId = aAlgorithmId;
    }
}
