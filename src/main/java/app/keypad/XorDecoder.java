/*
 * Holds a public byte array and a static decoder that, like DeviceInfo2.decodeString, XORs
 * characters from the end in pairs, using 0x47 for the last of each pair and 0x7D for the one
 * before.
 */
package app.keypad;

import java.io.Serializable;

/**
 * Serializable byte holder with a two-key XOR string decoder.
 */
public final class XorDecoder implements Serializable {
    public byte[] data;
    public static String decode(String s) {
        char[] value = new char[s.length()];
        for (int i = s.length() - 1; i >= 0; i -= 2) {
            value[i] = (char) (s.charAt(i) ^ 0x47);
            if (i - 1 < 0)
                break;
            value[i-1] = (char) (s.charAt(i - 1) ^ 0x7D);
        }
        return new String(value);
    }
}
