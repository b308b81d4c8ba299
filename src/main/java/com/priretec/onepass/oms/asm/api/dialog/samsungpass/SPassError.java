/*
 * Holds integer status codes grouped into numeric ranges, plus a character-transform helper and
 * two pass-through string helpers. Common codes are 1000 plus an offset, and the iris code is
 * built on a 3000 base. A few codes, such as NO_ENABLE_DEVICE and NO_SUPPORT_AUTHENTICATOR, are
 * plain values outside any base. NO_ERROR is zero.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

public class SPassError {

    public static final int NO_ERROR = 0;

    /* 공통 에러 */
    public static final int COMMON_ERROR_CODE = 1000;
    public static final int NO_EVENT_ID = COMMON_ERROR_CODE + 1;
    public static final int NO_USER_ID = COMMON_ERROR_CODE + 2;
    public static final int NO_APP_ID  = COMMON_ERROR_CODE + 3;
    public static final int NO_WRAPED_DATA = COMMON_ERROR_CODE + 4;
    public static final int NO_AUTHTOKEN = COMMON_ERROR_CODE + 5;
    public static final int INVALID_SUBJOB = COMMON_ERROR_CODE + 6;
    public static final int WRAPKEY_CREATE_FAIL = COMMON_ERROR_CODE + 7;
    public static final int NO_IRIS_CHANGE = COMMON_ERROR_CODE +8 ;
    public static final int NO_CERT_DATA = COMMON_ERROR_CODE +11;
    public static final int INITAILZE_FAIL = COMMON_ERROR_CODE +12;
    public static final int KEYSTORE_FAIL = COMMON_ERROR_CODE +13;
    public static final int FINGERPRINT_FAIL = COMMON_ERROR_CODE +14;
    public static final int IRIS_FAIL = COMMON_ERROR_CODE +15;
    public static final int DELETE_CERT_FAIL = COMMON_ERROR_CODE +16;
    public static final int NOT_SUPPORTED_VERSION = COMMON_ERROR_CODE +17;
    public static final int TOO_MANY_CERT = COMMON_ERROR_CODE +18;
    public static final int NOT_FOUND_CERT = COMMON_ERROR_CODE +19;
    public static final int NOT_FOUND_ISSUECERT_SUBJECTDN = COMMON_ERROR_CODE +20;
    public static final int NO_CERT_INFO = COMMON_ERROR_CODE +21;
    public static final int NO_ACTIVATE_PASS_LICENSE = COMMON_ERROR_CODE +22;
    public static final int SAMSUNGACCOUNT_FAIL = COMMON_ERROR_CODE +23;
    public static final int NO_ACTIVATE_PASS_SERVICE = COMMON_ERROR_CODE +24;
    public static final int NO_SUPPORTEED_DEVICE = COMMON_ERROR_CODE +25;
    public static final int NOT_REGISTRATED_SPASS = COMMON_ERROR_CODE +26;
    public static final int NO_PLAIN_INFO = COMMON_ERROR_CODE +27;
    public static final int NO_ADDITIONAL_INFO = COMMON_ERROR_CODE +28;
    public static final int NOT_INSTALLED_FW = COMMON_ERROR_CODE +29;
    /**
     * 1000 + 10 = 1010, so this code sits numerically between NO_IRIS_CHANGE (1008) and
     * NO_CERT_DATA (1011), even though it is declared last.
     */
    public static final int P7SIGN_FAIL = COMMON_ERROR_CODE + 10;

    /* 지문 에러 */
    public static final int FINGER_ERROR_CODE = 2000;
    /**
     * Plain value 2, not an offset from FINGER_ERROR_CODE, so it does not fall in the 2000 range.
     */
    public static final int NO_ENABLE_DEVICE = 2;

    /* 홍채 에러 */
    public static final int IRIS_ERROR_CODE = 3000;
    /**
     * 3000 + 9 = 3009.
     */
    public static final int IRIS_AUTHENTICATE_FAIL = IRIS_ERROR_CODE + 9;

    /**
     * Plain value 1. FINGER_NEW_ERROR_CODE on the next line is a separate base of 10000.
     */
    public static final int NO_SUPPORT_AUTHENTICATOR = 1;
    public static final int FINGER_NEW_ERROR_CODE = 10000;

    /**
     * Walks backward from the last character in pairs: the character at the current index is XORed
     * with 0x30, the one before it with 0x6A, and the index steps back by two. For three
     * characters, index 2 takes 0x30, index 1 takes 0x6A and index 0 takes 0x30. The output length
     * equals the input length, and a null input throws at str.length().
     */
    public static String decode(String str) {
        int i = str.length() - 1;
        char[] buf = new char[str.length()];
        while (i >= 0) {
            buf[i] = (char) (str.charAt(i) ^ 0x30);
            int j = i - 1;
            if (j >= 0) {
                buf[j] = (char) (str.charAt(j) ^ 0x6A);
                i = j - 1;
            } else {
                // Reached only for odd-length input, once the first character has taken 0x30 and
                // has no partner left.
                return new String(buf);
            }
        }
        return new String(buf);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeLiteral(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String text(String value) {
        return value;
    }
}
