package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * The Samsung Pass part of a UAF response: the auth tokens of the registrations. The Samsung Pass
 * app ID and certificate hash are set once for the process by OPSPassManager.
 */
public class AdditionalSPassResponseContext implements CommonContext {
    private static String appId;
    private static String appCertHash;
    private String[] authToken;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static String getAppCertHash() {
        return appCertHash;
    }

    public static void setAppCertHash(String value) {
        appCertHash = value;
    }

    public String[] getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String[] authToken) {
        this.authToken = authToken;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
