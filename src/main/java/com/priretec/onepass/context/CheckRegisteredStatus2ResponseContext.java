/*
 * Holds a server response made of a result code, a message and nested result data, filled from
 * JSON through the shared Gson instance, and finds a certificate list inside that data. The lookup
 * walks the registered entries of the result data to find one whose login ID equals the given user
 * ID. It then walks that entry's devices to find one whose device ID equals the given key, and
 * returns that device's certificate array.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.context.struct.DeviceInfo;
import com.priretec.onepass.common.context.struct.RegisteredInfo;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacet;

import java.util.Iterator;

public class CheckRegisteredStatus2ResponseContext implements CommonContext {
    private final String CLASS_NAME = "CheckRegisteredStatus2ResponseContext";
    private String resultCode;
    private ResultDataContext resultData;
    private String resultMsg;

    public CheckRegisteredStatus2ResponseContext() {
    }

    /**
     * Parsing is left entirely to the shared Gson instance, so its field-naming rules decide which
     * JSON keys fill resultCode, resultData and resultMsg.
     */
    public static CheckRegisteredStatus2ResponseContext fromJSON(String json) {
        CheckRegisteredStatus2ResponseContext context = OPGson.gson.fromJson(json, CheckRegisteredStatus2ResponseContext.class);
        return context;
    }

    /**
     * Returns null when either argument is empty or when no login and device pair matches; the
     * first matching device ends the search.
     */
    public CertInfo[] getCertificateInfo(String userId, String userPk) {
        if (OPByteUtils.isEmpty(userId)) {
            OnePassLogger.e(this.CLASS_NAME, ErrorCode.xorDecode(""), TrustedFacet.xorDecode(""));
            return null;
        } else if (OPByteUtils.isEmpty(userPk)) {
            OnePassLogger.e(this.CLASS_NAME, ErrorCode.xorDecode(""), TrustedFacet.xorDecode(""));
            return null;
        } else {
            Iterator registeredIterator = this.getResultData().getRegisteredList().iterator();

            while (true) {
                RegisteredInfo registeredInfo;
                // The inner loop skips null registered entries, and running out of entries ends
                // the whole search with null.
                do {
                    if (!registeredIterator.hasNext()) {
                        return null;
                    }

                    registeredInfo = (RegisteredInfo) registeredIterator.next();
                } while (registeredInfo == null);

                String id = registeredInfo.getLoginId();
                // A login match with no matching device falls through to the next registered entry
                // instead of returning, so a later entry with the same login ID can still supply
                // the certificates.
                if (id.equals(userId)) {
                    Iterator deviceIterator = registeredInfo.getDeviceList().iterator();

                    while (deviceIterator.hasNext()) {
                        DeviceInfo deviceInfo = (DeviceInfo) deviceIterator.next();
                        String deviceId = deviceInfo.getDeviceId();
                        if (deviceId.equals(userPk)) {
                            return deviceInfo.getCertList();
                        }
                    }
                }
            }
        }
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public ResultDataContext getResultData() {
        return this.resultData;
    }

    public String getResultMsg() {
        return this.resultMsg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(ResultDataContext resultData) {
        this.resultData = resultData;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
