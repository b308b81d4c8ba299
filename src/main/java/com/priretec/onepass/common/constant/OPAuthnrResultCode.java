/*
 * Defines authenticator error codes as strings made of a four-letter prefix plus a three-digit
 * number. There are two parallel families, EPAT and EPIN, and both use the same numeric suffixes.
 */
package com.priretec.onepass.common.constant;

public class OPAuthnrResultCode {
    /**
     * Each code is its prefix with a suffix appended, e.g. PAT_ERR_AUTHFAIL is "EPAT100" and
     * PIN_ERR_AUTHFAIL is "EPIN100", so a code's family is fixed by its first four characters.
     */
    private static final String PAT_PREFIX = "EPAT";
    private static final String PIN_PREFIX = "EPIN";
    public static final String PAT_ERR_HIDEMSG = PAT_PREFIX + "199";
    public static final String PAT_ERR_REGINPUT = PAT_PREFIX + "104";
    public static final String PAT_ERR_REGREINPUT = PAT_PREFIX + "105";
    public static final String PAT_ERR_AUTHINPUT = PAT_PREFIX + "106";
    public static final String PAT_ERR_AUTHSTART = PAT_PREFIX + "107";
    public static final String PAT_ERR_AUTHFINISH = PAT_PREFIX + "108";
    public static final String PAT_ERR_COMPARE = PAT_PREFIX + "101";
    /**
     * Suffixes 100 to 108 name specific failures, 199 is the HIDEMSG code, and 999 is the
     * catch-all for unknown errors.
     */
    public static final String PAT_ERR_AUTHFAIL = PAT_PREFIX + "100";
    public static final String PAT_ERR_TOOSHORT = PAT_PREFIX + "102";
    public static final String PAT_ERR_TOOSIMPLE = PAT_PREFIX + "103";
    public static final String PAT_ERR_UNKNOWN = PAT_PREFIX + "999";
    public static final String PIN_ERR_HIDEMSG = PIN_PREFIX + "199";
    public static final String PIN_ERR_REGINPUT = PIN_PREFIX + "104";
    public static final String PIN_ERR_REGREINPUT = PIN_PREFIX + "105";
    public static final String PIN_ERR_AUTHINPUT = PIN_PREFIX + "106";
    public static final String PIN_ERR_AUTHSTART = PIN_PREFIX + "107";
    public static final String PIN_ERR_AUTHFINISH = PIN_PREFIX + "108";
    public static final String PIN_ERR_COMPARE = PIN_PREFIX + "101";
    public static final String PIN_ERR_AUTHFAIL = PIN_PREFIX + "100";
    /**
     * In EPIN, suffixes 102 and 103 stand for consecutive and repeated numbers, while EPAT uses
     * the same suffixes for TOOSHORT and TOOSIMPLE.
     */
    public static final String PIN_ERR_CONSECUTIVENUMBER = PIN_PREFIX + "102";
    public static final String PIN_ERR_REPEATEDNUMBER = PIN_PREFIX + "103";
    public static final String PIN_ERR_UNKNOWN = PIN_PREFIX + "999";

}
