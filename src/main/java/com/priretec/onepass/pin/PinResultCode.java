/*
 * Defines short result codes for the PIN helper; verifyBiometric maps the changeBioInfo failures
 * -1 and -2 onto 257 and 256, and any other failure onto 2.
 */
package com.priretec.onepass.pin;

public class PinResultCode
{
    public static final short PINHELPER_SUCCESS = 0;
    public static final short PINHELPER_CANCEL = 1;
    public static final short PINHELPER_FAIL = 2;
    public static final short PINHELPER_NOTFOUNDKEYID = 256;
    public static final short PINHELPER_FAIL_DBUPDATE = 257;
    public static final short PINHELPER_FAIL_DECRYPT = 258;
}
