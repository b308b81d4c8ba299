/*
 * Holds the four-digit result codes as public string constants: 0000, groups beginning 11, 21, 31
 * and 91, and 9999.
 */
package com.priretec.onepass.pin;

/**
 * The codes are strings rather than ints so leading zeros survive; "0000" stored as an int would
 * become 0 and lose its four-digit form.
 */
public class PinResultCodes {
    public final static String CODE_0000 = "0000";
    public final static String CODE_1100 = "1100";
    public final static String CODE_1101 = "1101";
    public final static String CODE_1102 = "1102";
    public final static String CODE_1103 = "1103";
    public final static String CODE_1104 = "1104";
    public final static String CODE_2100 = "2100";
    public final static String CODE_2101 = "2101";
    public final static String CODE_2102 = "2102";
    public final static String CODE_2103 = "2103";
    public final static String CODE_2104 = "2104";
    public final static String CODE_2105 = "2105";
    public final static String CODE_2106 = "2106";
    public final static String CODE_2107 = "2107";
    public final static String CODE_2108 = "2108";
    public final static String CODE_3101 = "3101";
    public final static String CODE_3102 = "3102";
    public final static String CODE_3103 = "3103";
    public final static String CODE_9101 = "9101";
    public final static String CODE_9102 = "9102";
    public final static String CODE_9999 = "9999";

}
