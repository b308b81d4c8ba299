/*
 * Mutable holder for a payload byte array, an int counter and three short fields named type, flags
 * and status. The setter keeps the caller's array reference, so the stored payload is shared with
 * the caller. toString interleaves the fields with separator strings, alternating between
 * KeyMaterial.decodeString and Request.decode.
 */
package com.priretec.onepass.oms.model;

import com.priretec.onepass.oms.asm.command.Request;
import com.priretec.onepass.oms.asm.storage.KeyMaterial;

import java.util.Arrays;

public class DeviceRecord {
    private byte[] payload;

    private int counter;

    private short type;

    private short flags;

    private short status;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public short getFlags() {
        return flags;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Starts with a separator, then payload, counter, type, flags and status, each followed by
        // a separator. Arrays.toString prints a null payload as "null".
        return builder.insert(0, KeyMaterial.decodeString(""))
                .append(Arrays.toString(payload))
                .append(Request.decode(""))
                .append(counter)
                .append(KeyMaterial.decodeString(""))
                .append(type)
                .append(Request.decode(""))
                .append(flags)
                .append(KeyMaterial.decodeString(""))
                .append(status)
                .append(Request.decode(""))
                .toString();
    }
}
