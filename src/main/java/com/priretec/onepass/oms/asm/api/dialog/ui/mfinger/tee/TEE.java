/*
 * Key-management and signing contract in which every key is addressed by a byte-array ID. A key is
 * created, looked up, or removed by that ID. readyToSign must prepare a key before Sign, because
 * Sign receives only the data and not a key ID.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import com.priretec.onepass.fido.protocol.StatusException;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface TEE {
    public abstract void createKey(byte[] keyId) throws StatusException;

    public abstract byte[] getLastKey();

    public abstract void removeKey(byte[] keyId);

    public abstract PrivateKey getPrivateKey(byte[] keyId)
            throws StatusException;

    public abstract PublicKey getPublicKey(byte[] keyId);

    public abstract void readyToSign(byte[] keyId) throws StatusException;

    public abstract byte[] Sign(byte[] data) throws StatusException;
}
