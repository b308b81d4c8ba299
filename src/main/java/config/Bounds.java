/*
 * Holds a width, height and hidden flag as mutable public fields, compared and hashed by value
 * over all three. Its toString joins the fields between separators from CryptoUtils, and the two
 * static string helpers use no instance state.
 */
package config;

import crypto2.CryptoUtils;

public final class Bounds {

    public int width;
    public int height;
    public boolean hidden;

    // Hidden-string holder: returns what it is given.
    public static String decode(String value) {
        return value;
    }

    // XOR with two alternating keys, walking from the last char towards the first
    public static String unscramble(String s) {
        int n = s.length();
        char[] buf = new char[n];
        // Indices are paired from the end. For a 3-char string, indices 2 and 0 are XORed with
        // 0x1e and index 1 with 0x24. An empty string skips the loop and gives an empty result.
        int i = n - 1;
        while (i >= 0) {
            buf[i] = (char) (s.charAt(i) ^ 0x1e);
            int j = i - 1;
            if (j < 0) break;
            i -= 2;
            buf[j] = (char) (s.charAt(j) ^ 0x24);
        }
        return new String(buf);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bounds)) return false;
        Bounds bounds = (Bounds) o;
        return width == bounds.width && height == bounds.height && hidden == bounds.hidden;
    }

    @Override
    public final int hashCode() {
        // Example: width 2, height 3, hidden true gives (2*31+3)*31+1 = 2016.
        int result = Integer.hashCode(width);
        result = result * 31 + Integer.hashCode(height);
        result = result * 31 + (hidden ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return CryptoUtils.decodeBoundsLead("") + width
                + CryptoUtils.decodeBoundsTrail("") + height
                + CryptoUtils.decodeBoundsLead("") + hidden + CryptoUtils.decodeBoundsTrail("");
    }
}
