/*
 * Bundles a label with two byte arrays, key data and payload, and formats them for logging. It
 * also carries a two-key XOR string decoder that other classes call, plus a pass-through decode.
 */
package com.priretec.onepass.oms.asm.storage;

import com.priretec.onepass.fido.common.FailureRecord;

import java.util.Arrays;

public class KeyMaterial {

    private String label;
    private byte[] keyData;
    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The array reference is kept as given, so later changes by the caller show through this
     * object.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    @Override
    public String toString() {
        StringBuilder message = new StringBuilder();
        // Arrays.toString prints signed decimal bytes, or "null" for a missing array, and payload
        // is written before keyData.
        message.append(FailureRecord.decodeString("")).append(label).append(decodeString("")).append(Arrays.toString(payload))
                .append(FailureRecord.decodeString("")).append(Arrays.toString(keyData)).append(decodeString(""));
        return message.toString();
    }

    public static String decodeString(String input) {
        int inputLength = input.length();
        char[] resultChars = new char[inputLength];
        // Works down from the last index in pairs: for length 3, indexes 2 and 0 are XORed with
        // 'L' and index 1 with 0x17, and the break stops odd lengths at index 0.
        int i = inputLength - 1;
        while (i >= 0) {
            resultChars[i] = (char) (input.charAt(i) ^ 'L');
            if (i - 1 < 0) break;
            resultChars[i - 1] = (char) (input.charAt(i - 1) ^ '\u0017');
            i -= 2;
        }
        return new String(resultChars);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}
