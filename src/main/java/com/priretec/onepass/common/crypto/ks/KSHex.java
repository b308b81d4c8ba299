/*
 * Converts between bytes and hexadecimal text. decode turns pairs of hex characters into bytes.
 * The encode variants write two digits per byte in lower or upper case, optionally with a
 * separator between bytes.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSHex {
    public static byte[] decode(String in) {
        return decode(in.getBytes());
    }

    public static byte[] decode(byte[] in) {
        int i;
        // Odd-length input returns null instead of throwing.
        if ((in.length % 2) == 1) {
            return null;
        }
        byte[] out = new byte[(in.length / 2)];
        int i2 = 0;
        while (i2 < in.length) {
            // Characters are mapped by range alone, with no digit check: in "3F" the high nibble 3
            // shifts to 48 and 'F' adds 15, giving 63.
            if (in[i2] >= 97) {
                i = (in[i2] - 97) + 10;
            } else if (in[i2] >= 65) {
                i = (in[i2] - 65) + 10;
            } else {
                i = in[i2] - 48;
            }
            int start = (i << 4) & 240;
            if (in[i2 + 1] >= 97) {
                start += (in[i2 + 1] - 97) + 10;
            } else if (in[i2 + 1] >= 65) {
                start += (in[i2 + 1] - 65) + 10;
            } else {
                start += in[i2 + 1] - 48;
            }
            out[i2 / 2] = (byte) (start & 255);
            i2 += 2;
        }
        return out;
    }

    public static String encodeLower(byte[] in) {
        return encode(in, 0, 0);
    }

    public static String encodeUpper(byte[] in) {
        return encode(in, 1, 0);
    }

    public static String encodeLowerSpace(byte[] in) {
        return encode(in, 0, 1);
    }

    public static String encodeUpperSpace(byte[] in) {
        return encode(in, 1, 1);
    }

    public static String encode(byte[] in, int upper, int blank) {
        // Bytes are written in rows of 16 and the loop runs count+1 times, so when the length is a
        // multiple of 16 the last pass has zero bytes and adds nothing.
        int count = in.length / 16;
        StringBuffer sb = new StringBuffer(256);
        int j = 0;
        while (j <= count) {
            StringBuffer tmp = new StringBuffer(83);
            int loopCount = Math.min(16, in.length - (j * 16));
            for (int k = 0; k < loopCount; k++) {
                int k1 = KSUtil.forDigit((in[(j * 16) + k] >> 4) & 15, 16);
                int k2 = KSUtil.forDigit(in[(j * 16) + k] & 15, 16);
                if (upper == 0) {
                    tmp.append(Character.toLowerCase((char) k1));
                    tmp.append(Character.toLowerCase((char) k2));
                } else {
                    tmp.append(Character.toUpperCase((char) k1));
                    tmp.append(Character.toUpperCase((char) k2));
                }
                // With blank set to 1, the separator follows every byte except the final one;
                // without blanks, the two bytes 0x0A and 0xFF in lower case give "0aff".
                if (!(blank != 1 || (j == count && k == loopCount - 1))) {
                    tmp.append(KSCms.xorDecode(""));
                }
            }
            sb.append(tmp.toString());
            j++;
        }
        return sb.toString();
    }
}
