/*
 * Sends a password change form to the VPN gateway and reports the outcome as a broadcast. A caller
 * fills the public fields first and then calls run, which blocks on the network request. run
 * builds an HTTPS or plain HTTP client and posts to pass_v2.cgi or pass.cgi depending on
 * useV2Endpoint. It reads the whole reply into a string and shuts the connection manager down on
 * every path. The service then gets a success or failure status; on success the stored password is
 * also cleared and the VPN is disconnected.
 */
package app.service;

import android.content.Intent;

import com.welvovio.sslvpncservice.service.AxMainService;

import app.status.Logger2;
import app.net.util.AppUtil;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

public final class ChangePasswordTask implements Runnable
{
    /**
     * Receives the result; when null the request is still sent, but nothing is broadcast and the
     * service is not touched.
     */
    public AxMainService service;
    public boolean useV2Endpoint;
    public String host;
    public int port;
    public String username;
    public String password;
    public String newPassword;
    /**
     * Created anew inside run, then shut down and set to null in its finally block, so it is
     * non-null only while a request is running.
     */
    public ClientConnectionManager connectionManager;

    @Override
    public final void run() {
        String body = null;
        int statusCode = 0;
        try {

            HttpParams params = NetUtils.createHttpParams(10000);
            // The scheme comes from the global VPN settings at run time, not from a field, so the
            // same task posts over HTTPS or plain HTTP depending on the current setting.
            boolean useSsl = VpnSettings.isUseSsl();
            final boolean useV2Endpoint = this.useV2Endpoint;
            final String host = this.host;
            final int port = this.port;
            String requestUrl;
            HttpClient httpClient = null;
            if (useSsl) {
                if (useV2Endpoint) {
                    requestUrl = "https://" + host + ":" + String.valueOf(port) + "/pass_v2.cgi";
                }
                else {
                    requestUrl = "https://" + host + ":" + String.valueOf(port) + "/pass.cgi";
                }
                this.connectionManager = NetUtils.createSslConnManager();
                if (this.connectionManager == null) {
                    // When no SSL connection manager can be built, the client falls back to a
                    // default DefaultHttpClient, which does not receive the params built above.
                    httpClient = new DefaultHttpClient();
                } else {
                    httpClient = new DefaultHttpClient(this.connectionManager, params);
                }
            } else {
                final SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Plain sockets are registered for the target port only, which lets the client
                // reach host:port over HTTP.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
                if (useV2Endpoint) {
                    requestUrl = "http://" + host + ":" + String.valueOf(port) + "/pass_v2.cgi";
                }
                else {
                    requestUrl = "http://" + host + ":" + String.valueOf(port) + "/pass.cgi";
                }
                this.connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
                httpClient = new DefaultHttpClient(this.connectionManager, params);
            }

            final HttpPost httpPost = new HttpPost(requestUrl);
            final ArrayList list = new ArrayList<Object>(2);
            // Only the user name goes through the Latin-1 conversion; the passwords are sent as
            // they are, and the new password fills both the new and the confirm field.
            list.add(new BasicNameValuePair("username", AppUtil.convertToLatin1(this.username)));
            list.add(new BasicNameValuePair("password", this.password));
            list.add(new BasicNameValuePair("new", this.newPassword));
            list.add(new BasicNameValuePair("confirm", this.newPassword));
            httpPost.setEntity(new UrlEncodedFormEntity(list));
            final HttpResponse response = httpClient.execute(httpPost);
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            statusCode = response.getStatusLine().getStatusCode();
            body = "";
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line gets a newline appended, so any non-empty reply gives a non-empty
                    // body, while an empty entity leaves body as "" and counts as a failure below.
                    body = body + line + "\n";
                }

                // The credentials are dropped from the fields and the request entity once the
                // reply is read; this runs only when reading succeeded.
                this.username = null;
                this.password = null;
                this.newPassword = null;
                list.set(0, new BasicNameValuePair("username", ""));
                list.set(0, new BasicNameValuePair("password", ""));
                list.set(0, new BasicNameValuePair("new", ""));
                list.set(0, new BasicNameValuePair("confirm", ""));
                list.clear();
                httpPost.setEntity(new UrlEncodedFormEntity(list));
            } catch (Exception ex) {
                ex.printStackTrace();
                // A read error keeps the status code but nulls the body, which forces the failure
                // branch.
                body = null;
            }
        } catch (Exception ex) {
            // Any failure while building or sending the request reports status 0 and no body, so
            // the outcome is a failure.
            statusCode = 0;
            ex.printStackTrace();
            body = null;
        } finally {
            if (this.connectionManager != null) {
                this.connectionManager.shutdown();
            }
            this.connectionManager = null;
        }
        if (this.service != null) {
            final Intent intent = new Intent(Logger2.ACTION);
            // All four checks must pass: status 200 with body "OK\n" succeeds, while status 200
            // with a body containing "Failed to change password", or status 500, fails.
            if (statusCode == 200 && body != null && body.length() != 0 && !body.contains("Failed to change password")) {
                // Clears the saved password so the old one is not offered at the next login.
                VpnSettings.putEncryptedString("password", "");
                intent.putExtra("connectedStatus", "success_change_password");
                this.service.cancelPreLoginTimer();
                this.service.showToast(AppUtil.applyCustomUserId(this.service.getString(2131821045)), false);
                this.service.disconnectVpn();
            } else {
                intent.putExtra("connectedStatus", "fail_change_password");
            }
            intent.addFlags(1073741824);
            this.service.sendBroadcast(intent);
        }
    }
}
