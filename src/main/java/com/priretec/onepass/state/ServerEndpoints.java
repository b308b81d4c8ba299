/*
 * Builds the server URLs used for business, token and UAF request and response calls. Each one is
 * the base URL joined to a path held in a static field. The joining happens on every getter call,
 * so changing the base URL or a path affects all URLs built after that. Until setBaseUrl is called
 * the base is empty, so each getter returns only its path.
 */
package com.priretec.onepass.state;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.protocol.AuthCriteria;

public class ServerEndpoints {
    public static int port;
    /**
     * Starts as true and can be switched off only through setSecureMode.
     */
    private static boolean secureMode = true;
    private static boolean verifyCert = true;
    private static String lastUrl;
    private static String baseUrl = "";
    private static String bizRequestPath = "/interfBiz/processRequest.do";
    private static String tokenRequestPath = "/interfToken/processRequest.do";
    private static String uafResponsePath = "/fido/deviceUaf/processUafResponse.do";
    private static String deviceBizPath = "/interfDeviceBiz/processRequest.do";
    private static String uafRequestPath = "/fido/deviceUaf/processUafRequest.do";
    private static String alternateHost = "";
    private static boolean debugFlag;
    private static boolean enabled;

    /**
     * Plain concatenation with no separator check, so the base should not end in a slash, because
     * each default path starts with one.
     */
    public static String getUafResponseUrl() {
        // String.valueOf turns a null base into the text "null", which then begins the URL.
        return String.valueOf(baseUrl) + uafResponsePath;
    }

    public static void setUafResponsePath(String path) {
        uafResponsePath = path;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static String getUafRequestUrl() {
        return String.valueOf(baseUrl) + uafRequestPath;
    }

    public static void setUafRequestPath(String path) {
        uafRequestPath = path;
    }

    public static String getTokenUrl() {
        return String.valueOf(baseUrl) + tokenRequestPath;
    }

    public static String getBizRequestUrl() {
        return String.valueOf(baseUrl) + bizRequestPath;
    }

    public static String getDeviceBizUrl() {
        return String.valueOf(baseUrl) + deviceBizPath;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Logs the new base before storing it. The new value applies to every URL getter at once.
     */
    public static void setBaseUrl(String url) {
        OnePassLogger.i(RpContext.decodeXorString(""), AuthCriteria.decodeString(""), String.valueOf(RpContext.decodeXorString("")) + url);
        baseUrl = url;
    }

    public static String getDeviceBizPath() {
        return deviceBizPath;
    }

    public static void setDeviceBizPath(String path) {
        deviceBizPath = path;
    }

    public static void setAlternateHost(String host) {
        alternateHost = host;
    }

    public static boolean isSecureMode() {
        return secureMode;
    }

    public static void setTokenRequestPath(String path) {
        tokenRequestPath = path;
    }

    public static void setBizRequestPath(String path) {
        bizRequestPath = path;
    }

    public static void setSecureMode(boolean secure) {
        secureMode = secure;
    }
}
