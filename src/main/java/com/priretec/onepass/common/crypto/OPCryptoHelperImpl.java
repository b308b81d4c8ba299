package com.priretec.onepass.common.crypto;

import com.priretec.onepass.common.error.OPException;

/**
 * The SDK's key derivation and hash, implemented by OPCryptoHelper (software) or by a certified
 * module loaded by name.
 */
public abstract class OPCryptoHelperImpl {

    public abstract byte[] pbkdf2(byte[] password, byte[] salt, int iterCount, int keySize) throws OPException;

    public abstract byte[] sha256(byte[] data) throws OPException;
}
