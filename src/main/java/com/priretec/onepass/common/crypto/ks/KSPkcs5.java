/*
 * Implements password-based encryption with SEED-CBC and PKCS#5 padding. A 16-byte key comes from
 * the password and salt, either by iterated SHA-1 (PBKDF1) or by chained HMAC-SHA rounds (PBKDF2).
 * The content is then padded and encrypted, or decrypted, checked and unpadded. The field mIv is
 * shared state: PBKDF1 replaces it with an IV it derives, and every encrypt and decrypt method
 * reads it afterward. PBKDF2 never sets it, so the PBES2 paths rely on the IV given to the
 * constructor. mAlgorithmId selects which PBKDF1 IV rule applies.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.util.OPByteUtils;

public class KSPkcs5 {
    /**
     * PBKDF1 accepts only the two SEED identifiers, 4 and 15, and throws for every other value.
     */
    public static final int PKCS5OID_PBEWithSHA1AndSEED	= 4;
    public static final int PKCS5OID_PBEWithSHA1And3KeyTDES = 3;
    public static final int PKCS5OID_PBEWithSHA1AndSEED1 = 15;
    public static final int PKCS5OID_PBKDF2 = 12;
    public static final int PKCS5OID_PBES2 = 13;

    public int mAlgorithmId;
    /**
     * Holds the IV for every cipher call; it is set by the byte[] constructor or replaced by
     * PBKDF1, and stays null after the no-arg constructor until PBKDF1 runs.
     */
    public byte[] mIv;

    public int getAlgorithmId() {
        return mAlgorithmId;
    }

    public void setAlgorithmId(int algorithmId) {
        mAlgorithmId = algorithmId;
    }

    /**
     * Selects identifier 15, for which PBKDF1 derives the IV from the hash output.
     */
    public KSPkcs5()
    {
        mAlgorithmId = PKCS5OID_PBEWithSHA1AndSEED1;
    }

    /**
     * Copies the first 16 bytes of Iv, so a shorter array makes arraycopy throw
     * IndexOutOfBoundsException. Identifier 4 makes PBKDF1 later replace mIv with a new 16-byte
     * array.
     */
    public KSPkcs5(byte[] Iv)
    {
        mAlgorithmId = PKCS5OID_PBEWithSHA1AndSEED;
        mIv = new byte[16];
        System.arraycopy(Iv, 0, mIv, 0, mIv.length);
    }

    public byte[] Pbes1Encrypt(byte[] content, byte[] password, byte[] salt)
            throws KSException
    {
        // Uses a default of 1024 iterations.
        return(Pbes1Encrypt(content, password, salt, 1024));
    }

    public byte[] Pbes1Encrypt(
            byte[] content,
            byte[] password,
            byte[] salt,
            int iterationCount)
            throws KSException
    {
        // Must run before mIv is read, because PBKDF1 replaces mIv.
        byte[] key = PBKDF1(password, salt, iterationCount, 16);

        byte[] iv = mIv;
        // PKCS#5 PADDING: add [p] bytes of value [p]
        // where p = m - (n % m), so 1 <= p <= m

        int block_size = 16;    // 16: SEED block size
        // For 20 bytes of content, p = 16 - 4 = 12, giving a 32-byte buffer. For 32 bytes, p = 16,
        // so a whole padding block is added.
        int p = block_size - (content.length % block_size);
        byte[] buffer = new byte[content.length + p];
        System.arraycopy(content, 0, buffer, 0, content.length);
        for (int i = 0; i < p; i++)
            buffer[buffer.length - p + i] = (byte) p;

        byte ret[] = new KSSeed().CBCEncrypt(buffer, iv, key);

        KSLogger.printHex(CertInfo.a(""), iv);
        KSLogger.printHex(OPByteUtils.a(""), salt);
        KSLogger.trace(CertInfo.a("") + iterationCount);
        // clear sensitive data
        for (int i = 0; i < key.length; i++)
            key[i] = 0;
        // iv is the same array as mIv, so this zeroes the instance IV; the salt is zeroed in the
        // caller's own array.
        for (int i = 0; i < iv.length; i++)
            iv[i] = 0;
        for (int i = 0; i < salt.length; i++)
            salt[i] = 0;

        KSLogger.printHex(OPByteUtils.a(""), key);
        KSLogger.printHex(CertInfo.a(""), iv);
        KSLogger.printHex(OPByteUtils.a(""), salt);
        KSLogger.trace(CertInfo.a("") + 0);
        return ret;
    }

    public byte[] Pbes2Encrypt(byte[] content, byte[] password, byte[] salt)
            throws KSException
    {
        return(Pbes2Encrypt(content, password, salt, 1024));
    }

    public byte[] Pbes2Encrypt(
            byte[] content,
            byte[] password,
            byte[] salt,
            int iterationCount)
            throws KSException
    {
        // PBKDF2 leaves mIv as it is, so the IV comes only from the byte[] constructor.
        byte[] key = PBKDF2(password, salt, iterationCount, 16);

        byte[] iv = mIv;
        // PKCS#5 PADDING: add [p] bytes of value [p]
        // where p = m - (n % m), so 1 <= p <= m

        int block_size = 16;    // 16: SEED block size
        int p = block_size - (content.length % block_size);
        byte[] buffer = new byte[content.length + p];
        System.arraycopy(content, 0, buffer, 0, content.length);
        for (int i = 0; i < p; i++)
            buffer[buffer.length - p + i] = (byte) p;

        return new KSSeed().CBCEncrypt(buffer, iv, key);
    }

    public byte[] PBKDF1(byte[] password,
                         byte[] salt,
                         int iterationCount,
                         int derivedKeyLength)
            throws KSException
    {
        KSLogger.trace(OPByteUtils.a(""));
        KSLogger.printHex(OPByteUtils.a(""), salt);
        KSLogger.trace(CertInfo.a("") + iterationCount);

        // One SHA-1 digest gives only 20 bytes, so longer keys are rejected for both SEED
        // identifiers.
        if (derivedKeyLength > 20
                && mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED)
        {
            throw new KSException(OPByteUtils.a(""));
        }
        if (derivedKeyLength > 20
                && mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1)
        {
            throw new KSException(OPByteUtils.a(""));
        }
        if (mAlgorithmId != PKCS5OID_PBEWithSHA1AndSEED
            && mAlgorithmId != PKCS5OID_PBEWithSHA1AndSEED1)
        {
            throw new KSException(CertInfo.a(""));
        }

        // The password is hashed, followed by the salt, and the 20-byte result is then re-hashed
        // until iterationCount digests are done in total. An iterationCount of 0 or 1 gives a
        // single digest.
        byte[] result = new byte[password.length + salt.length];
        System.arraycopy(password, 0, result, 0, password.length);
        System.arraycopy(salt, 0, result, password.length, salt.length);

                KSSha1 obj = new KSSha1();
                result = obj.digest(result);
                int nIt = 1;
                while (nIt < iterationCount)
                {
                    nIt++;
                    result = obj.digest(result);
                }

                // Keeps the first derivedKeyLength bytes of the final digest; a length of 16
                // leaves bytes 16 to 19 for the IV rule below.
                byte[] derivedKey = new byte[derivedKeyLength];
                System.arraycopy(result, 0, derivedKey, 0, derivedKeyLength);

                if (mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED)
                {
                    mIv = new byte[16];
                    System.arraycopy(OPByteUtils.a("").getBytes(), 0, mIv, 0, 16);
                }
                else if (mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1)
                {
                    // IV is the SHA-1 digest of the last 4 bytes of the final hash
                    byte[] temp = new byte[4];
                    byte[] ivtemp;

                    // Takes bytes 16 to 19 of the 20-byte digest and hashes them; only the first
                    // 16 bytes of that hash become the IV.
                    System.arraycopy(result, 16, temp, 0, 4);

                    ivtemp = obj.digest(temp);

                    mIv = new byte[16];
                    System.arraycopy(ivtemp, 0, mIv, 0, 16);
                } else {
                    throw new KSException(CertInfo.a(""));
                }

                KSLogger.trace(OPByteUtils.a(""));

                return(derivedKey);
    }

    public byte[] PBKDF2(byte[] password,
                         byte[] salt,
                         int iterationCount,
                         int derivedKeyLength)
            throws KSException
    {
        // Builds the key in 20-byte blocks and truncates the last one. For length 16, one block is
        // made and 16 of its bytes are kept; for 45, the blocks give 20, 20 and 5 bytes.
        byte[] derivedKey = new byte[derivedKeyLength];

        byte[] _xor_digest = new byte[20];
        int r = derivedKeyLength;
        int dpos = 0;

        for (int i = 1; r>0; i++){
            // The block index is encoded as 4 big-endian bytes and appended after the salt for the
            // first HMAC.
            byte[] int_array = { (byte)(i >>> 24), (byte)(i >>> 16), (byte)(i >>> 8), (byte)i };
            KSHmacSha hmac1 = new KSHmacSha(password);
            hmac1.update(salt);
            hmac1.update(int_array);
            byte[] digest = hmac1.doFinal();
            System.arraycopy(digest, 0, _xor_digest, 0, 20);
            // The first HMAC counts as iteration 1, so the loop starts at 2. With iterationCount 1
            // or less, the loop is skipped and the block is that first HMAC alone.
            int j=2;
            while(j<=iterationCount){
                // A fresh HMAC keyed with the password is made each round, and each round's output
                // is XORed into the block.
                KSHmacSha hmac2 = new KSHmacSha(password);
                hmac2.update(digest);
                digest = hmac2.doFinal();
                for(int k=0; k<20; k++)
                    _xor_digest[k] ^= digest[k];
                j++;
            }
            if(r<20){
                System.arraycopy(_xor_digest, 0, derivedKey, dpos, r);
                dpos += r;
                r = 0;
            }else{
                System.arraycopy(_xor_digest, 0, derivedKey, dpos, 20);
                r -= 20;
                dpos += 20;
            }
        }

        return derivedKey;
    }

    public byte[] Pbes1Decrypt(
            byte[] encryptedContent,
            byte[] password,
            byte[] salt,
            int iterationCount)
            throws KSException
    {
        // Uses the same derivation as Pbes1Encrypt, so mIv is replaced before it is used here.
        byte[] key = PBKDF1(password, salt, iterationCount, 16);
        byte[] iv = mIv;
        byte[] paddedData = null;

        paddedData =  new KSSeed().CBCDecrypt(encryptedContent, iv, key);

        // get padding count from last byte
        int padCount = (int)(paddedData[paddedData.length - 1] & 0xFF);

        // The plaintext must begin with 0x30, the DER SEQUENCE tag. Any other first byte returns
        // null, and so does any padding mismatch.
        if(paddedData[0] != 0x30)
            return null;

        // check PKCS#7 padding
        for (int i = 0; i < padCount; i++) {
            // Each of the last padCount bytes must equal padCount; for example, a last byte of 3
            // requires the final three bytes all to be 03.
            if(paddedData[paddedData.length - 1 - i] != (byte) padCount)
                return null;
        }

        // remove padding
        byte[] result = new byte[paddedData.length - padCount];
        // The result keeps the decrypted length minus padCount bytes.
        System.arraycopy(paddedData, 0, result, 0, result.length);
        return result;
    }

    public byte[] Pbes2Decrypt(
            byte[] encryptedContent,
            byte[] password,
            byte[] salt,
            int iterationCount)
            throws KSException
    {
        KSLogger.printHex(OPByteUtils.a(""), encryptedContent);
        KSLogger.printHex(OPByteUtils.a(""), salt);
        KSLogger.trace(CertInfo.a("") + iterationCount);
        // Unlike Pbes1Decrypt, this path does not replace mIv, so mIv must already hold the IV
        // used at encryption.
        byte[] key = PBKDF2(password, salt, iterationCount, 16);
        byte[] iv = mIv;
        byte[] paddedData = null;

        paddedData =  new KSSeed().CBCDecrypt(encryptedContent, iv, key);

        // get padding count from last byte
        int padCount = (int)(paddedData[paddedData.length - 1] & 0xFF);

        // Applies the same tag and padding checks as Pbes1Decrypt, but logs before returning null.
        if(paddedData[0] != 0x30) {
            KSLogger.d(OPByteUtils.a(""), CertInfo.a(""));
            return null;
        }
        // check PKCS#7 padding
        for (int i = 0; i < padCount; i++) {
            if(paddedData[paddedData.length - 1 - i] != (byte) padCount) {
                KSLogger.d(OPByteUtils.a(""), CertInfo.a(""));
                return null;
            }
        }
        // remove padding
        byte[] result = new byte[paddedData.length - padCount];
        System.arraycopy(paddedData, 0, result, 0, result.length);

        return result;
    }
}
