/*
 * Groups protocol string constants into three nested interfaces: command names, the keys of result
 * fields, and the keys of request and response items.
 */
package com.priretec.onepass.common.constant;

public class OPProtocol {

    /**
     * Interface fields are implicitly public static final, so each one is a compile-time constant
     * copied into callers; changing a value needs callers recompiled.
     */
    public interface Command {
        String IDENTITYCONFIRMATION = "identityConfirmation";
        String ISSUECERT = "issueCert";
        String UPDATECERT = "updateCert";
        String REVOKECERT = "revokeCert";
        String P7SIGN = "p7Sign";
        String BIOTOKENSELECT = "bioTokenSelect";
        String BIOTOKENSAVE = "bioTokenSave";
        String TOKENSELECT = "tokenSelect";
        String TOKENSAVE = "tokenSave";
        String DEVICEINFOREG = "deviceInfoReg";
        String REGPUSH = "bizRegPush";
        String SIMPLEAUTH = "simpleAuth";
        String FAILAUTH = "reportLocalAuthFail";
        String JOBLIST = "bizReqCheck";
        /**
         * These are joined at compile time, e.g. JOBLIST_GET_PLAIN becomes "bizReqCheckGetPlain",
         * so changing JOBLIST changes both derived commands.
         */
        String JOBLIST_GET_PLAIN = JOBLIST + "GetPlain";
        String JOBLIST_GET_TC = JOBLIST + "GetTC";
    }

    /**
     * Keys under which a response carries its code, message, detailed code and data.
     */
    public interface Result {
        String RESULT_CODE = "resultCode";
        String RESULT_MSG = "resultMsg";
        String RESULT_DETAILCODE = "detailResultCode";
        String RESULT_DATA = "resultData";

        String OK = "";
    }

    /**
     * Field names for message items such as device, site, lock state, token status and local
     * failure counters.
     */
    public interface Item {
        String SVCID = "";
        String APPID = "appid";
        String SVRID = "";
        String DEVICEID = "deviceId";
        String SITEID = "siteId";
        String TRID = "";
        String SVCTRID = "";
        String LOCKSTATUS = "lockStatus";
        String LOCKDT = "lockDt";
        String TOKENSTATUS = "tokenStatus";
        String LIMITTARGET = "limitTarget";
        String LOCALFAILCNT = "localFailCnt";
        String LOCALFAILALLOWCNT = "localFailAllowCnt";
        String LOCALFAILLOCKTIME = "localFailLockTime";
        String LOCALFAILTYPE = "localFailType";
        String AAID = "aaid";
        String BIZREQTYPE = "bizReqType";
        String FACETIDS = "facetIds";
        String LOGINID = "loginId";

        String TRANDATA = "tranData";
    }
}
