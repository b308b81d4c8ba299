/*
 * Converts between lists of PatternCell and compact forms. Each cell becomes one byte, which can
 * be Base64-encoded, or hashed with MessageDigest and then Base64-encoded. Overloads without
 * gridSize use 3.
 */
package com.priretec.onepass.pattern.patternlock;

import com.priretec.onepass.pattern.core.PatternStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * 패턴 인코딩/디코딩 유틸리티.
 */
public class PatternCodec {

    private PatternCodec() {
    }


    /**
     * Hashes the one-byte-per-cell form, so the same cells in the same order always produce the
     * same digest.
     */
    public static byte[] digestPattern(List<PatternCell> pattern, int gridSize) {
        return digest(toBytes(pattern, gridSize));
    }

    public static byte[] digestPattern(List<PatternCell> pattern) {
        return digestPattern(pattern, 3);
    }

    /**
     * Walks from the last character toward the first, XORing characters with 0x47 and 0x17 in
     * turn. The key for each position depends on its distance from the end. For example, 0x41 at
     * the last index becomes 0x06. Applying the method twice returns the input.
     */
    public static String xorString(String input) {
        String value = input;
        char[] chars = new char[value.length()];

        for (int i = chars.length - 1; i >= 0; i -= 2) {
            char chary1 = value.charAt(i);
            char key1 = 0x47;

            chars[i] = (char) (chary1 ^ key1);

            if (i - 1 < 0) {
                break;
            } else {
                char chary2 = value.charAt(i - 1);
                char key2 = 0x17;

                chars[i - 1] = (char) (chary2 ^ key2);
            }
        }
        return new String(chars);
    }

    /**
     * NO_WRAP keeps the output on one line with no trailing newline.
     */
    private static String toBase64(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    private static byte[] fromBase64(String input) {
        return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
    }

    public static byte[] toBytes(List<PatternCell> pattern, int gridSize) {
        // 각 셀을 row * gridSize + column 한 바이트로 변환
        byte[] res = new byte[pattern.size()];
        for (int i = 0; i < res.length; i++) {
            PatternCell p = pattern.get(i);
            int y = p.getRow() * gridSize;
            int x = p.getColumn() + y;
            // Row 2, column 1 with gridSize 3 gives 7. Values above 127 wrap to negative bytes, so
            // a round trip through fromBytes holds only while row × gridSize + column stays within
            // 0 to 127.
            res[i] = (byte) x;
        }
        return res;
    }

    public static byte[] toBytes(List<PatternCell> pattern) {
        return toBytes(pattern, 3);
    }

    public static List<PatternCell> fromBytes(byte[] bytes, int gridSize) {
        List<PatternCell> pattern = new ArrayList<PatternCell>();
        for (byte b : bytes) {
            // Inverts toBytes: 7 with gridSize 3 gives row 7 / 3 = 2 and column 7 % 3 = 1.
            pattern.add(PatternCell.of(b / gridSize, b % gridSize));
        }
        return pattern;
    }

    public static List<PatternCell> fromBytes(byte[] bytes) {
        return fromBytes(bytes, 3);
    }

    /**
     * Expects Base64 of raw cell bytes. It cannot read back the digest string from encodeToBase64.
     */
    public static List<PatternCell> parsePattern(String serialized, int gridSize) {
        byte[] data = fromBase64(serialized);
        return fromBytes(data, gridSize);
    }

    public static List<PatternCell> parsePattern(String serialized) {
        return parsePattern(serialized, 3);
    }

    private static byte[] digest(byte[] data) {
        byte[] bytes = new byte[0];
        try {
            // If the platform lacks the named algorithm, the checked exception is rethrown
            // unchecked.
            java.security.MessageDigest instance = java.security.MessageDigest.getInstance(PatternStrings.decode(""));
            bytes = instance.digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return bytes;
    }

    public static String encodeToBase64(List<PatternCell> pattern, int gridSize) {
        return toBase64(digestPattern(pattern, gridSize));
    }

    public static String encodeToBase64(List<PatternCell> pattern) {
        return encodeToBase64(pattern, 3);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}
