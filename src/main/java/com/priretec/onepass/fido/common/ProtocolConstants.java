/*
 * Collects numeric protocol codes as short and int constants and offers a small reversible string
 * transform, xorDecode, plus two pass-through helpers. Several names share one value, so a value
 * alone doesn't tell which constant was meant.
 */
package com.priretec.onepass.fido.common;

public class ProtocolConstants {
    /**
     * Values repeat under different names: 4 appears as CODE_4_SB, CODE_4_DA, CODE_4_WB and
     * CODE_4_M, and again among the int constants. Two such names therefore cannot both be case
     * labels in one switch.
     */
    public static final short CODE_11786_N = 11786;
    public static final short CODE_11781_RA = 11781;
    public static final short CODE_11782_ZB = 11782;
    public static final short CODE_15873_Z = 15873;
    public static final short CODE_15880_QA = 15880;
    public static final short CODE_5_YA = 5;
    public static final short CODE_11785_W = 11785;
    public static final short CODE_15890_LA = 15890;
    public static final short CODE_1_XA = 1;
    public static final short CODE_15879_Q = 15879;
    public static final short CODE_3_OA = 3;
    public static final short CODE_15889_WA = 15889;
    public static final short CODE_4_SB = 4;
    public static final short CODE_8_U = 8;
    public static final short CODE_11795_HA = 11795;
    public static final short CODE_4_DA = 4;
    public static final short CODE_4_WB = 4;
    public static final short CODE_16_KA = 16;
    public static final short CODE_11787_K = 11787;
    public static final short CODE_15876_G = 15876;
    public static final short CODE_2_UA = 2;
    public static final short CODE_11790_E = 11790;
    public static final short CODE_2_X = 2;
    public static final short CODE_16_MA = 16;
    public static final short CODE_259_XB = 259;
    public static final short CODE_260_CA = 260;
    public static final short CODE_11791_LB = 11791;
    public static final short CODE_11792_P = 11792;
    public static final short CODE_11789_NA = 11789;
    public static final short CODE_11788_EA = 11788;
    public static final short CODE_6_BA = 6;
    public static final short CODE_8_OB = 8;
    public static final short CODE_1_O = 1;
    public static final short CODE_2_T = 2;
    public static final short CODE_1_J = 1;
    public static final short CODE_15874_ZA = 15874;
    public static final short CODE_257_A = 257;
    public static final short CODE_2_JA = 2;
    public static final short CODE_11796_MB = 11796;
    public static final short CODE_1_C = 1;
    public static final short CODE_15875_V = 15875;
    public static final short CODE_4_M = 4;
    /**
     * From here on most constants are int; CODE_256_R and CODE_258_I are short again, and
     * comparing short with int widens without loss.
     */
    public static final int CODE_128_AA = 128;
    public static final int CODE_32_F = 32;
    public static final int CODE_2_AB = 2;
    public static final int CODE_4_HB = 4;
    public static final int CODE_4_FA = 4;
    public static final int CODE_128_TA = 128;
    public static final int CODE_16_VB = 16;
    public static final int CODE_16_JB = 16;
    public static final int CODE_512_L = 512;
    public static final int CODE_64_NB = 64;
    public static final int CODE_1_SA = 1;
    public static final int CODE_1_IB = 1;
    public static final int CODE_256_Y = 256;
    public static final int CODE_8_H = 8;
    public static final short CODE_256_R = 256;
    public static final int CODE_8_IA = 8;
    public static final int CODE_64_D = 64;
    public static final int CODE_1024_VA = 1024;
    public static final int CODE_256_GA = 256;
    public static final int CODE_2_PA = 2;
    public static final int CODE_32_S = 32;
    public static final String EMPTY_TEXT_B = "";
    public static final short CODE_258_I = 258;

    public ProtocolConstants() {
    }

    // Walks the text from the end, XOR-ing characters alternately with 0x42 and 0x3d.
    public static String xorDecode(String str) {
        // Null input fails here with NullPointerException; an empty string skips the loop and
        // comes back empty.
        int length = str.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = str.charAt(index);
            int previous = index - 1;
            // The key depends on the distance from the end. For length 3, indices 2 and 0 get 0x42
            // and index 1 gets 0x3d; for length 2, index 1 gets 0x42 and index 0 gets 0x3d.
            chars[index] = (char) (current ^ 'B');
            // For an odd length the last pass reaches index 0 with no partner, so the loop stops
            // here.
            if (previous < 0) {
                break;
            }
            index -= 2;
            // previous was captured before index moved, so this write still hits the right slot.
            // XOR is its own inverse, so a second run restores the input: 0x41 in last position
            // becomes 0x03 and then 0x41 again.
            chars[previous] = (char) (str.charAt(previous) ^ '=');
        }
        return new String(chars);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeLiteral(String value) {
        // A null argument comes back as null.
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeString(String value) {
        return value;
    }
}
