package app.net.util;

import app.keypad.KeepAliveTask;

import app.service.JsonPostTask;
import app.service.TlsSocketFactory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;

import com.welvovio.sslvpncservice.service.DcubeVpnService;
import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers for the VPN service: netmask and address conversion, interface inspection,
 * connectivity-change detection, and building HTTP requests and connection managers for the Apache
 * client. Several methods read settings through VpnSettings, whose prefs and editor must be ready
 * before isNetworkStateChanged, startRedirectPosts, openWelcomePages or isAccessibleAddress run.
 * Network work for redirect posts and keep-alive is handed to new threads, while the other methods
 * run on the caller's thread and swallow most errors, reporting them as null, "" or false.
 */
public abstract class NetUtils {

    public static int prefixLength(InetAddress addr) {
        int prefixLength = 0;
        boolean lookingForZero = false;
        for (byte b : addr.getAddress()) {
            int mask = 0x80;
            for (int i = 0; i < 8; i++) {
                int result = b & mask;
                if (result == 0) {
                    lookingForZero = true;
                } else {
                    if (lookingForZero) {
                        throw new IllegalArgumentException("Invalid netmask.");
                    }
                    ++prefixLength;
                }
                mask >>>= 1;
            }
        }
        return prefixLength;
    }

    /**
     * Returns the first non-loopback IPv4 address found on an interface whose display name does
     * not contain "v4-", scanning interfaces in enumeration order; null if none matches or
     * enumeration fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                         .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && !intf.getDisplayName().contains("v4-")) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Wrong-length arrays (not 4 or 16 bytes) or other failures give "" instead of throwing.
     */
    public static String toHostAddress(byte[] bytes) {
        try {
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Headers are added inside the same try block, so if the form entity cannot be built the
     * request is still returned but without body or headers.
     */
    public static HttpPost createPostRequest(String addr, ArrayList<NameValuePair> params) {
        HttpPost request = new HttpPost(addr);
        try {
            request.setEntity(new UrlEncodedFormEntity(params));
            request.addHeader("user-agent", "UpdateAgent");
            request.addHeader("content-type", "application/x-www-form-urlencoded; charset=utf-8");
            request.addHeader("connection", "Keep-Alive");
            request.addHeader("pragma", "no-cache");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    public static void startRedirectPosts(int index, DcubeVpnService mainService, DcubeVpnTlsService udpService) {
        String url = VpnSettings.getDecryptedPref("redirect_url_post");
        String data = VpnSettings.getDecryptedPref("redirect_url_postdata");

        if(url.length() == 0 || data.length() == 0) return;

        String[] urlArray = url.split("#-#");
        String[] dataArray = data.split("#-#");

        for(int i=0; i<urlArray.length; i++) {
            // post only the entry at the given index
            if(i != index || urlArray[i].length() <= 0 || dataArray[i].length() <= 0) continue;
            try {
                String url1 = urlArray[i];
                if(!url1.contains("://")) url1 = "http://" + url1;

                JSONArray data1 = new JSONArray(dataArray[i]);

                new Thread(new JsonPostTask(url1, data1, index, mainService, udpService)).start();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Each call starts a new, untracked thread, so repeated calls run several KeepAliveTask
     * instances at once.
     */
    public static void startKeepAliveTask(VpnService service) {
        Thread t = new Thread(new KeepAliveTask(10, service));
        t.start();
    }

    public static void openWelcomePages(VpnService mContext, JSONArray welcomePageList) {
        try {
            String host;
            int size = welcomePageList.length();
            String protocol;
            for(int i=0; i<size; i++) {
                host = welcomePageList.getString(i);
                if(host != null && host.length() > 0) {
                     protocol = (VpnSettings.isUseSsl()) ? "https" : "http";
                     String serverAddr = VpnSettings.getDecryptedPref("authServerAddr");
                     String serverPort = VpnSettings.getDecryptedPref("authServerAddrPort");
                     String welcomeUrl = protocol +"://"+ serverAddr +":"+ serverPort +"/welcome/"+ URLEncoder.encode(host, "utf-8") +"/index.html";

                     try {
                         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(welcomeUrl));
                         // NEW_TASK is required because the activity is started from a service
                         // context rather than from an activity.
                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                         mContext.startActivity(intent);
                     } catch(Exception e) {
                         e.printStackTrace();
                     }
                }
            }
            VpnSettings.putEncryptedString("welcome_url", "");
        } catch(JSONException | UnsupportedEncodingException e) {
            return;
        }
    }

    /**
     * An interface counts only if removing every "tun" from its display name leaves an integer:
     * "tun0" qualifies, while "tun" (empty remainder) and "mytun1" ("my1") do not. The result is
     * true if any qualifying interface has a non-loopback IPv4 address; the scan does not stop at
     * the first match.
     */
    public static boolean hasTunInterface() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            boolean tun = false;

            // check if any interface is "tun" and has an IPv4 address
            while(networkInterfaceEnumeration.hasMoreElements()) {
                boolean isTun;
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                if(networkInterface.getDisplayName().contains("tun")) {
                    try {
                        Integer.valueOf(networkInterface.getDisplayName().replace("tun",""));
                        isTun = true;
                    } catch (Exception ee) {
                        isTun = false;
                    }

                    if(isTun) {
                        Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().length() > 0) {
                                if (inetAddress instanceof Inet4Address) {
                                    tun = true;
                                }
                            }
                        }
                    }
                }
            }

            return tun;
        } catch (SocketException e) {
            return false;
        }
    }

    public static HttpGet createGetRequest(String addr) {
        HttpGet request = new HttpGet(addr);
        try {
            request.addHeader("user-agent", "UpdateAgent");
            request.addHeader("content-type", "text/html");
            request.addHeader("connection", "Keep-Alive");
            request.addHeader("pragma", "no-cache");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }


    /**
     * The timeout, in milliseconds, is used for both connect and socket read. Redirects are not
     * followed automatically, Expect: 100-continue is disabled, and stale-connection checks are
     * skipped, with a 1 MiB socket buffer.
     */
    public static HttpParams createHttpParams(int timeout) {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpConnectionParams.setSocketBufferSize(httpParams, 1024 * 1024);
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpClientParams.setRedirecting(httpParams, false);
        httpParams.setParameter("http.protocol.expect-continue", false);
        return httpParams;
    }

    /**
     * Encodes connectivity as three flags "wifi mobile ethernet", e.g. "101", and stores it before
     * comparing, so each call compares with the previous call's state. A previous state of "" or
     * "000" never reports a change.
     */
    public static boolean isNetworkStateChanged(VpnService mContext) {
        boolean changed = false;
        String netState = "";
        ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo ethernet = cManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        try {
            SharedPreferences pref = VpnSettings.prefs;
            String prefState = pref.getString("currentNetwork", "");

            netState += (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) ? "1" : "0";
            netState += (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ? "1" : "0";
            netState += (ethernet != null && ethernet.getState() == NetworkInfo.State.CONNECTED) ? "1" : "0";

            VpnSettings.editor.putString("currentNetwork", netState);
            VpnSettings.editor.commit();

            if(!prefState.equals("") && !prefState.equals("000")) {
                // Change means the ethernet flag flipped; or ethernet was off and wifi flipped; or
                // now both ethernet and wifi are off and mobile flipped. "100" to "010" is a
                // change through the wifi rule, while "001" to "101" is not, because ethernet
                // stayed up.
                if(prefState.charAt(2) != netState.charAt(2) ||
                   (prefState.charAt(2) == '0' && prefState.charAt(0) != netState.charAt(0)) ||
                   (netState.charAt(2) == '0' && netState.charAt(0) == '0' && prefState.charAt(1) != netState.charAt(1))) {
                    changed = true;
                }
            }
        } catch (Exception e) {
        }

        return changed;
    }

    /**
     * Matches interfaces whose name contains "eth" case-insensitively and returns the first
     * address that is neither loopback nor link-local, which may be IPv4 or IPv6; "" when none is
     * found or enumeration fails.
     */
    public static String getEthernetAddress() {
        String firstWithIp = "";

        try {
            // first non-loopback, non-link-local address of an "eth" interface
            for (NetworkInterface intf: Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if(!intf.getName().toLowerCase().contains("eth".toLowerCase())) {
                    continue;
                }

                for (InetAddress inetAddr: Collections.list(intf.getInetAddresses())) {
                    if (inetAddr.isLoopbackAddress() || inetAddr.isLinkLocalAddress()) {
                        continue;
                    }
                    return inetAddr.getHostAddress();
                }
            }
        } catch(Exception e) {
        }

        return firstWithIp;
    }

    /**
     * The key store is empty but loaded, as KeyStore requires before use. Passing null managers to
     * SSLContext.init selects the platform default key and trust managers. Registers plain http on
     * 80 and the TLS factory on 443, and returns null if any step fails, for example when TLSv1.3
     * is not available.
     */
    public static ClientConnectionManager createSslConnManager() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            TlsSocketFactory sslFactory = new TlsSocketFactory(trustStore);
            sslFactory.sslContext = SSLContext.getInstance("TLSv1.3");
            sslFactory.sslContext.init(null, null, null);
            sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sslFactory, 443));

            ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, registry);
            return mgr;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Parses a dotted quad into 4 bytes; values above 127 wrap into negative bytes with the same
     * bit pattern (192 becomes -64). Parts beyond the fourth are ignored. On a parse error the
     * bytes already set are kept and the rest stay 0, so "10.0.x.1" yields {10, 0, 0, 0}, and a
     * null input yields all zeros.
     */
    public static byte[] parseIpBytes(String ip) {
        byte[] byte_result = { 0, 0, 0, 0 };
        try {
            String[] bytes = ip.split("\\.");
            byte_result = new byte[4];
            byte_result[0] = (byte)Integer.valueOf(bytes[0]).intValue();
            byte_result[1] = (byte)Integer.valueOf(bytes[1]).intValue();
            byte_result[2] = (byte)Integer.valueOf(bytes[2]).intValue();
            byte_result[3] = (byte)Integer.valueOf(bytes[3]).intValue();
        } catch(Exception e) {
        }
        return  byte_result;
    }

    /**
     * Matches addr exactly, case and format included, against the "#-#"-separated list stored
     * under accessibleAddrBefoeLogin; an empty setting means no address is accessible.
     */
    public static boolean isAccessibleAddress(String addr) {
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences pref = VpnSettings.prefs;

        String release_addr = VpnSettings.getDecryptedPref("accessibleAddrBefoeLogin");

        if(release_addr.length() > 0) {
            String[] release_addrs = release_addr.split("#-#");

            if (release_addrs != null && release_addrs.length > 0) {
                for (int i = 0; i < release_addrs.length; i++) {
                    list.add(release_addrs[i]);
                }
            }
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(addr))
                return true;
        }

        return false;
    }
}
