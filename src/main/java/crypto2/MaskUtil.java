/*
 * Holds one XOR unmasking routine and two identity methods, and no state, so implementing
 * Serializable brings no fields with it.
 */
package crypto2;

import java.io.Serializable;

public abstract class MaskUtil implements Serializable {
    /**
     * Both alternating keys are 0x6a, so every character is XORed with 0x6a whatever its position;
     * applying it twice restores the input.
     */
    public static String unmaskSerial(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 0x6a);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 0x6a);
        }
        return new String(chars);
    }

    // Hidden-string holder: returns what it is given.
    public static String decode(String value) {
        return value;
    }

    // Hidden-string holder: returns what it is given.
    public static String unmask(String value) {
        return value;
    }
}
