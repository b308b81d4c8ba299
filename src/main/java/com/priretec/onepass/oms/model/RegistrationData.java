/*
 * Mutable value object carrying a key handle, an attestation and a public key as byte arrays, plus
 * an int counter. Arrays are stored and returned by reference, with no copy made in either
 * direction. toString lists the four fields with separators taken alternately from
 * GetInfoOut.decode and RegistrationPacket.decode, starting and ending with GetInfoOut.
 */
package com.priretec.onepass.oms.model;

import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.oms.sign.RegistrationPacket;

import java.util.Arrays;

public class RegistrationData {
    private byte[] keyHandle;

    private byte[] attestation;

    private byte[] publicKey;

    private int counter;

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getAttestation() {
        return attestation;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public int getCounter() {
        return counter;
    }

    public void setAttestation(byte[] attestation) {
        this.attestation = attestation;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Fields appear as keyHandle, attestation, publicKey and counter, each between separators.
        // A null array prints as "null".
        return builder.insert(0, GetInfoOut.decode(""))
                .append(Arrays.toString(keyHandle))
                .append(RegistrationPacket.decode(""))
                .append(Arrays.toString(attestation))
                .append(GetInfoOut.decode(""))
                .append(Arrays.toString(publicKey))
                .append(RegistrationPacket.decode(""))
                .append(counter)
                .append(GetInfoOut.decode(""))
                .toString();
    }
}
