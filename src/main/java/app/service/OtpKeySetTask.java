/*
 * Registers a one-time-password value for the user by posting the username and that value to
 * /gotp_key_set.cgi on host:port, over https or http as VpnSettings.isUseSsl() decides. A stored
 * preference picks the form field name for the value. Once the connection manager is shut down,
 * the body text decides the outcome. A body containing "success" in any case clears the stored
 * "twofactor_otp_option" and sends a success status. Anything else, including an empty body after
 * an exception, sends the fail status.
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

import app.net.util.AppUtil;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

public final class OtpKeySetTask implements Runnable {
    public String host;
    public int port;
    public AxMainService service;
    public String username;
    public ClientConnectionManager connManager;
    public String otpValue;

    @Override
    public void run() {
        DefaultHttpClient client = null;

        String jsonString = "";

        BufferedReader in = null;

        try {
            HttpParams params = NetUtils.createHttpParams(10000);

            // Any exception from reading this preference is caught below, leaving jsonString
            // empty, so the run ends with the fail status.
            boolean isGotp = VpnSettings.getDecryptedPref("twofactor_otp_option2").equals("gotp");
            boolean deviceHasSsl = VpnSettings.isUseSsl();

            String url = this.host;
            int port = this.port;

            String requestUrl;
            HttpPost post;

            if (deviceHasSsl) {
                requestUrl = "https://" + url + ":" + String.valueOf(port) + "/gotp_key_set.cgi";

                connManager = NetUtils.createSslConnManager();

                // A null SSL manager falls back to a default client without the params above.
                if (connManager == null) {
                    client = new DefaultHttpClient();
                } else {
                    client = new DefaultHttpClient(connManager, params);
                }
            } else {
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                SocketFactory sf = PlainSocketFactory.getSocketFactory();
                schemeRegistry.register(new Scheme("http", sf, port));
                requestUrl = "http://" + url + ":" + String.valueOf(port) + "/gotp_key_set.cgi";

                connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
                client = new DefaultHttpClient(connManager, params);
            }

            post = new HttpPost(requestUrl);

            List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
            nvps.add(new BasicNameValuePair("username", AppUtil.convertToLatin1(username)));
            // Under "gotp" the value is sent as authkey, and otherwise as authnum, so the server
            // receives exactly one of the two.
            if (isGotp) {
                nvps.add(new BasicNameValuePair("authkey", otpValue));
            } else {
                nvps.add(new BasicNameValuePair("authnum", otpValue));
            }
            post.setEntity(new UrlEncodedFormEntity(nvps));

            // A network or HTTP-client failure here skips the read and the clearing below, jumping
            // to catch.
            HttpResponse response = client.execute(post);

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            // Each line is kept with a trailing "\n"; only substring matching is applied to the
            // result later.
            while ((line = in.readLine()) != null) {
                jsonString += line + "\n";
            }

            // The username and OTP fields are nulled once the response is read, so the task no
            // longer holds them.
            this.username = null;
            this.otpValue = null;

            nvps.set(0, new BasicNameValuePair("username", ""));

            if (isGotp) {
                nvps.set(0, new BasicNameValuePair("authkey", ""));
            } else {
                nvps.set(0, new BasicNameValuePair("authnum", ""));
            }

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

        if (this.service != null) {
            // The match is case-insensitive: a body of {"result":"SUCCESS"} counts as success.
            if (jsonString != null && jsonString.toLowerCase().contains("success")) {
                // Clearing this preference happens only on success, before the success status is
                // sent.
                VpnSettings.putEncryptedString("twofactor_otp_option", "");
                service.sendStatus("twofactor_reg_otp_success");
            } else {
                service.sendStatus("twofactor_reg_otp_fail");
            }
        }
    }
}
