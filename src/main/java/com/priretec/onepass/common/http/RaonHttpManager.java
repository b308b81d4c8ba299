/*
 * A process-wide static store of HTTP settings (an SSL socket factory, CA certificate bytes,
 * connection and read timeouts, and extra request properties). The setters fill these settings and
 * the getters return the fields as they are. Timeouts start at 10 and 30 seconds.
 */
package com.priretec.onepass.common.http;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public class RaonHttpManager {

    private static HashMap<String, String> requestProperty;
    private static byte[] certificationCA;
    private static SSLSocketFactory sslSocketFactory;
    private static int connectionTimeoutSec = 10;
    private static int readTimeoutSec = 30;

    public static SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public static byte[] getCertificationCA() {
        return certificationCA;
    }

    public static int getConnectionTimeoutSec() {
        return connectionTimeoutSec;
    }

    public static int getReadTimeoutSec() {
        return readTimeoutSec;
    }

    /**
     * Null until setRequestProperty is first called; after that the live map itself is returned,
     * so changes made by the caller show up in later reads.
     */
    public static HashMap<String, String> getRequestProperty() {
        return requestProperty;
    }

    public static void setSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }

    public static void setCertificationCA(byte[] certificationCA) {
        RaonHttpManager.certificationCA = certificationCA;
    }

    public static void setConnectionTimeoutSec(int connectionTimeoutSec) {
        RaonHttpManager.connectionTimeoutSec = connectionTimeoutSec;
    }

    public static void setReadTimeoutSec(int readTimeoutSec) {
        RaonHttpManager.readTimeoutSec = readTimeoutSec;
    }

    /**
     * Creates the map on first use; a repeated key replaces its earlier value.
     */
    public static void setRequestProperty(String key, String value) {
        if (requestProperty == null) {
            requestProperty = new HashMap<>();
        }
        requestProperty.put(key, value);
    }
}
