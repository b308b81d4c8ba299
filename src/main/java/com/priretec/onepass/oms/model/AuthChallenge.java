/*
 * Holds a challenge byte array, an int timestamp and a response byte array as a plain mutable
 * value object, alongside a static XOR string transform and two pass-through string helpers. The
 * setters store the caller's arrays by reference and the getters hand back those same references,
 * so changing an array after a set changes what the object holds. toString joins the three fields
 * with strings produced by helpers in RegisterIn and RawKeyHandle.
 */
package com.priretec.onepass.oms.model;

import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.util.Arrays;

public class AuthChallenge {
    private byte[] challenge;

    private int timestamp;

    private byte[] response;

    /**
     * Fills the output from the last character backwards, XOR-ing characters alternately with 0x3f
     * and 0x54. The last index always gets 0x3f, so the key a position uses depends on the
     * length's parity: for a length-3 input, indices 2 and 0 use 0x3f and index 1 uses 0x54. A
     * null param throws NullPointerException at length().
     */
    public static String decode(String param) {
        CharSequence encoded = param;

        int changed = 0x3f;

        char[] chars = new char[encoded.length()];

        int nextPosition = chars.length - 1;

        while (nextPosition >= 0) {
            int currentPosition = nextPosition;
            chars[currentPosition] = (char) (encoded.charAt(currentPosition) ^ changed);
            if ((nextPosition = currentPosition - 1) >= 0) {
                chars[nextPosition] =
                        (char) (encoded.charAt(nextPosition) ^ 0x54);
                nextPosition--;
                continue;
            }
            // Reached only for an odd-length input, after index 0 was handled by the 0x3f step.
            break;
        }

        return new String(chars);
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public int getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // insert(0, ...) on an empty builder acts like append, so the output runs: separator,
        // challenge, separator, timestamp, separator, response, separator. Arrays.toString prints
        // a null array as "null".
        return builder.insert(0, RegisterIn.decodeString(""))
                .append(Arrays.toString(challenge))
                .append(RawKeyHandle.decodeLiteral(""))
                .append(timestamp)
                .append(RegisterIn.decodeString(""))
                .append(Arrays.toString(response))
                .append(RawKeyHandle.decodeLiteral(""))
                .toString();
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeLiteral(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeString(String value) {
        return value;
    }
}
