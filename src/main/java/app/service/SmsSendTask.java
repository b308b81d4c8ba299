/*
 * Asks the server to send an SMS by posting the username, plus a phone number when one is set, to
 * /sms_send_req.cgi on host:port. It uses https when VpnSettings.isUseSsl() is true and http
 * otherwise. The response body and the client's cookies go to service.onSmsRequestResult. Callers
 * set the public fields before run(). An exception is printed and the callback still fires, with
 * the text read so far and null cookies if the failure came before they were collected.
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
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

import app.net.util.AppUtil;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

public final class SmsSendTask implements Runnable {
    public String host;

    public int port;

    public AxMainService service;

    public String username;

    public String phoneNumber;

    /**
     * Built per run and shut down and nulled in the finally block.
     */
    public ClientConnectionManager connManager;

    @Override
    public void run() {
        DefaultHttpClient client = null;

        List<Cookie> cookies = null;

        String jsonString = "";

        BufferedReader in = null;

        try {
            HttpParams params = NetUtils.createHttpParams(10000);

            boolean deviceHasSsl = VpnSettings.isUseSsl();

            String url = host;
            int port = this.port;

            String requestUrl;
            HttpPost post;

            if (deviceHasSsl) {
                requestUrl = "https://" + url + ":" + String.valueOf(port) + "/sms_send_req.cgi";
                connManager = NetUtils.createSslConnManager();

                // With no SSL manager, a default client is used and the params above are not
                // applied.
                if (connManager == null) {
                    client = new DefaultHttpClient();
                } else {
                    client = new DefaultHttpClient(connManager, params);
                }
            } else {
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                SocketFactory sf = PlainSocketFactory.getSocketFactory();
                // Plain http registers only the "http" scheme on the configured port.
                schemeRegistry.register(new Scheme("http", sf, port));
                requestUrl = "http://" + url + ":" + String.valueOf(port) + "/sms_send_req.cgi";

                connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
                client = new DefaultHttpClient(connManager, params);
            }

            post = new HttpPost(requestUrl);

            List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
            nvps.add(new BasicNameValuePair("username", AppUtil.convertToLatin1(username)));
            // An empty or null phoneNumber sends only username, leaving the server to use whatever
            // number it already has.
            if (phoneNumber != null && phoneNumber.length() > 0) {
                nvps.add(new BasicNameValuePair("phonenum", phoneNumber));
            }
            post.setEntity(new UrlEncodedFormEntity(nvps));

            HttpResponse response = client.execute(post);

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Cookies are taken before the body is read, so they reach the callback even if
            // reading fails.
            cookies = client.getCookieStore().getCookies();

            String line = "";
            // Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
            while ((line = in.readLine()) != null) {
                jsonString += line + "\n";
            }

            // The username and phone number are nulled only after a full read; an exception above
            // leaves them set.
            this.username = null;
            this.phoneNumber = null;

            nvps.set(0, new BasicNameValuePair("username", ""));
            nvps.set(0, new BasicNameValuePair("phonenum", ""));

            nvps.clear();
            post.setEntity(new UrlEncodedFormEntity(nvps));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connManager != null) {
                connManager.shutdown();
            }

            connManager = null;
        }

        // This sits outside the try, so the result is delivered on both success and failure.
        if (this.service != null) {
            this.service.onSmsRequestResult(jsonString, cookies);
        }
    }
}
