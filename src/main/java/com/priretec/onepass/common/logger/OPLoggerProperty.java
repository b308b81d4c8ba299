/*
 * Shared string constants for the device log protocol: key names, the code values those keys
 * carry, and preference keys.
 */
package com.priretec.onepass.common.logger;

public class OPLoggerProperty {

    // name of logger
    public static final String LOGGER_NAME = "OnePassLogger";

    /**
     * The collect, logFilePwd, maxSize, sendConstraint, sendMode and sendInfo keys match the field
     * names of OPDeviceLogConfingContext.
     */
    public static final String PROTOCOL_CONFIG = "deviceLogConf";
    public static final String PROTOCOL_DEVICEID = "deviceId";
    public static final String PROTOCOL_USERID = "userId";
    public static final String PROTOCOL_COLLECT = "deviceLogCollect";
    public static final String PROTOCOL_LOGFILE = "logFile";
    public static final String PROTOCOL_LOGFILEPWD = "logFilePwd";
    public static final String PROTOCOL_MAXSIZE = "maxSize";
    public static final String PROTOCOL_SENDCONST = "sendConstraint";
    public static final String PROTOCOL_SENDMODE = "sendMode";
    public static final String PROTOCOL_SENDINFO = "sendInfo";
    public static final String PROTOCOL_PKGNAME = "packageName";
    public static final String PROTOCOL_SVCID = "";
    public static final String PROTOCOL_SITEID = "siteId";
    public static final String PROTOCOL_RESULTCODE = "resultCode";

    // protocol value
    public static final String CONST_COLLECTLOG = "1";
    public static final String CONST_NO_COLLECTLOG = "0";
    /**
     * Values of sendConstraint; these reuse "0" and "1" from the deviceLogCollect codes, so
     * compare each value only against the field it belongs to.
     */
    public static final String CONST_NOTSEND = "0";
    public static final String CONST_AFTERAGREE = "1";
    public static final String CONST_SEND = "2";
    public static final String CONST_SENDSUCCESS = "";
    public static final String CONST_PUBKEY = "";

    /**
     * Values of sendMode: server send or e-mail send.
     */
    public static final String MODE_SERVER = "1";
    public static final String MODE_EMAIL = "2";

    public static final String PREF_SENDSUCCESS = "isSendSuccess";
    public static final String PREF_SENDDISAGREE = "isDisagree";
    public static final String KEY_SENDRESULT = "sendResult";
}
