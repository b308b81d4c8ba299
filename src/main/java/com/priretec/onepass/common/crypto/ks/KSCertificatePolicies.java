/*
 * Decodes a DER-encoded certificate policies structure: a SEQUENCE of policy information entries,
 * each a SEQUENCE holding a policy OID and an optional SEQUENCE of qualifiers. Each d-prefixed
 * method takes a start index into the same buffer and returns how many bytes it consumed, and its
 * caller advances by that count, so the calls nest the way the structure does. policyId,
 * qualifierId and ia5Value are overwritten by each entry, so after construction they hold the last
 * entry's values.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;

public class KSCertificatePolicies
{
    public KSDer der = new KSDer();
    byte[] policyId = null;
    byte[] qualifierId = null;
    byte[] ia5Value = null;
    /**
     * Bytes consumed by the whole structure, counted from index 0.
     */
    int len;

    public KSCertificatePolicies(byte[] dat) throws KSException
    {
        len = dCertificatePolicies(dat, 0);
    }

    /**
     * Copies the OID content bytes into policyId and returns the step reported by the DER decoder.
     */
    public int dCertPolicyId(byte[] src, int index) throws KSException
    {
        KSDerType derType = der.dOBJECTIDENTIFIER(src, index);
        policyId = new byte[derType.len];
        System.arraycopy(derType.dest, 0, policyId, 0, derType.len);

        return derType.ret;
    }

    /**
     * Steps past the outer SEQUENCE header, then decodes entries until the bytes consumed since
     * the start reach header plus content length; the do-while always reads at least one entry.
     */
    public int dCertificatePolicies(byte[] src, int index) throws KSException
    {
        KSDerType derType;
        int total = 0;

        derType = der.dSEQUENCE(src, index);
        total = index;
        index += derType.ret;
        do
        {
            index += dPolicyInformation(src, index);
            if (index < 0)
                throw new KSException(KSHsm.decryptString(""));
        }
        while ((index - total) < (derType.len + derType.ret));

        return index - total;
    }

    public int dPolicyInformation(byte[] src, int index) throws KSException
    {
        KSDerType derType;
        int total = 0;
        int temp = 0;
        int infoLen = 0;

        derType = der.dSEQUENCE(src, index);
        infoLen = derType.len;
        total = index;
        index += derType.ret;
        index += dCertPolicyId(src, index);
        temp = index - total;
        // When the OID already fills the policy information, the entry has no qualifiers and ends
        // here.
        if (temp >= (derType.len + derType.ret))
            return temp;

        derType = der.dSEQUENCE(src, index);
        index += derType.ret;
        do
        {
            index += dPolicyQualifierInfo(src, index);
            if (index < 0)
                throw new KSException(CertInfo.unscramble(""));
            temp = index - total;
        }
        // bounded by the policy information's length and the qualifier sequence header
        while (temp < (infoLen + derType.ret));

        return temp;
    }

    public int dPolicyQualifierId(byte[] src, int index) throws KSException
    {
        KSDerType derType = der.dOBJECTIDENTIFIER(src, index);
        qualifierId = new byte[derType.len];
        System.arraycopy(derType.dest, 0, qualifierId, 0, derType.len);

        return derType.ret;
    }

    public int dPolicyQualifierInfo(byte[] src, int index) throws KSException
    {
        KSDerType derType;
        int total = 0;

        total = index;
        derType = der.dSEQUENCE(src, index);
        index += derType.ret;
        index += dPolicyQualifierId(src, index);
        index += dQualifier(src, index);
        return index - total;
    }

    public int dQualifier(byte[] src, int index) throws KSException
    {
        KSDerType derType;
        int temp = 0;
        int start = index;

        // The first byte is the DER tag. 22 (IA5String) is kept in ia5Value, 48 (SEQUENCE) is
        // skipped by its header plus content length without decoding, and any other tag is
        // rejected.
        temp = der.cint(src[index]);
        if (temp == 22)
        {
            derType = der.dIA5STRING(src, index);
            ia5Value = new byte[derType.len];
            System.arraycopy(derType.dest, 0, ia5Value, 0, derType.len);
            index += derType.ret;
        }
        else
        if (temp == 48)
        {
            derType = der.dSEQUENCE(src, index);
            index += derType.ret;
            index += derType.len;
        }
        else
        {
            throw new KSException(CertInfo.unscramble(""));
        }

        return index - start;
    }
}
