/*
 * Sends a two-factor login as a URL-encoded form POST to /multi_auth.cgi on the given host and
 * port, then passes the response body and the client's cookies to the service. The caller fills
 * the public fields before the task runs. run picks HTTPS or HTTP from VpnSettings, builds a
 * matching connection manager and client, posts the form and reads the reply line by line. In
 * finally it shuts down whatever manager it created. The credential fields are nulled after a
 * successful read, so one instance serves one login attempt.
 */
package app.service;

import com.welvovio.sslvpncservice.service.AxMainService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

import app.net.util.AppUtil;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

public final class LoginTask implements Runnable {

    /**
     * Receives the result callback; when null the response is read and then dropped.
     */
    public AxMainService service;
    public String user;
    public String authCode, authType, forceLogin, deviceInfo;
    public String host;
    public int port;
    /**
     * Replaced on every run and set to null in finally, so it never outlives one request.
     */
    public ClientConnectionManager connManager;

    public LoginTask() {

    }

    @Override
    public final void run() {

        // These stay null and empty if the request fails early, so the service then gets an empty
        // string and null cookies.
        DefaultHttpClient httpclient = null;
        List<Cookie> cookies = null;
        String res = "";

        try {
            final HttpParams httpParams = NetUtils.createHttpParams(10000);
            final boolean ssl = VpnSettings.isUseSsl();
            final String tmp_host = host;
            final int tmp_port = port;
            final String URL;
            if (ssl) {
                URL = "https://" + tmp_host + ":" + String.valueOf(tmp_port) + "/multi_auth.cgi";
                // createSslConnManager may return null; the fallback client is built without
                // httpParams, so the 10000 timeout setting is not applied to it.
                connManager = NetUtils.createSslConnManager();
                if (connManager == null) {
                    httpclient = new DefaultHttpClient();
                } else {
                    httpclient = new DefaultHttpClient(connManager, httpParams);
                }
            } else {
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // The plain scheme is registered with the target port as its default port.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), tmp_port));
                URL = "http://" + tmp_host + ":" + String.valueOf(tmp_port) + "/multi_auth.cgi";
                connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                httpclient = new DefaultHttpClient(connManager, httpParams);
            }
            final HttpPost httpPost = new HttpPost(URL);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            // Index 0 holds the username, converted by AppUtil.convertToLatin1 before the form is
            // encoded.
            nameValuePairs.add(new BasicNameValuePair("username", AppUtil.convertToLatin1(user)));

            // A null or empty authCode leaves authnum out of the form entirely.
            if (authCode != null && authCode.length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("authnum", authCode));
            }

            nameValuePairs.add(new BasicNameValuePair("authtype", authType));
            nameValuePairs.add(new BasicNameValuePair("forcelogin", forceLogin));
            nameValuePairs.add(new BasicNameValuePair("isiphone", "N"));

            // trid is sent only when the decrypted twofactor_trid preference is non-empty; the
            // preference is read a second time to get the value.
            if (VpnSettings.getDecryptedPref("twofactor_trid").length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("trid", VpnSettings.getDecryptedPref("twofactor_trid")));
            }

            nameValuePairs.add(new BasicNameValuePair("dev_info", deviceInfo));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            final HttpResponse response = httpclient.execute(httpPost);
            final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Cookies are read after execute, so they include any cookies this response set.
            cookies = httpclient.getCookieStore().getCookies();

            String line = "";
            while ((line = rd.readLine()) != null) {
                // A '\n' is appended to every line, so a body of "OK" becomes "OK\n".
                res += line + '\n';
            }

            // clear credentials after use
            user = authCode = authType = forceLogin = deviceInfo = null;
            // These clearing steps run only after the body was read; an exception skips them and
            // the fields keep their values.
            nameValuePairs.set(0, new BasicNameValuePair("username", ""));
            nameValuePairs.set(0, new BasicNameValuePair("authnum", ""));
            nameValuePairs.set(0, new BasicNameValuePair("authtype", ""));
            nameValuePairs.set(0, new BasicNameValuePair("forcelogin", ""));
            nameValuePairs.set(0, new BasicNameValuePair("dev_info", ""));
            nameValuePairs.clear();
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        } catch (Exception ex) {
            // Any failure is printed and swallowed; the callback below still runs.
            ex.printStackTrace();
        } finally {
            if (connManager != null) {
                connManager.shutdown();
            }
            connManager = null;
        }

        // Runs after finally with whatever res holds, which can be a partial body if reading
        // failed midway.
        if (service != null) {
            service.onTwoFactorResult(res, cookies);
        }
    }
}
