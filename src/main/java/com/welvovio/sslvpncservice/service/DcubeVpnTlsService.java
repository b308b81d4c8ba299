package com.welvovio.sslvpncservice.service;

import java.util.List;

import org.apache.http.cookie.Cookie;

/** The tunnel service for a TLS gateway (DevicePortSSL on); see {@link DcubeTunnelService}. */
public class DcubeVpnTlsService extends DcubeTunnelService {

    /** Tunnel address the gateway gave this client ("" before). */
    public static String instance = "";
    /** Tunnel address sent in the login's device info. */
    public static String deviceInfoExtra = "";
    public static String clientType = "";
    /** Cookies of this service's own login (LoginTask2), sent with the logout request. */
    public static List<Cookie> connectionInfo;
    /** Cookies of AxMainService's login to the config server, set before the service starts. */
    public static List<Cookie> loginCookies;
    public static int reconnectCount = 0;

    @Override
    protected int type() {
        return 1;
    }

    @Override
    protected void storeCookies(List<Cookie> cookies) {
        connectionInfo = cookies;
    }
}
