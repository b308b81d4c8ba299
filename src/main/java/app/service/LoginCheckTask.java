/*
 * Posts a username to login_check.cgi on the given host and port and hands the full response text
 * to one VPN service. The client, scheme and connection manager are built the same way as in the
 * other HTTP tasks: an SSL manager for HTTPS, or a plain socket scheme on the given port. The
 * username and form entity are cleared after the request, and the manager is shut down on every
 * exit. The result always goes to exactly one service: the TLS one when forwardToTls is set and it
 * is present, otherwise the plain one if it is not null.
 */
package app.service;

import com.welvovio.sslvpncservice.service.DcubeVpnService;
import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.net.util.AppUtil;
import app.net.util.NetUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

public final class LoginCheckTask implements Runnable {
    public ClientConnectionManager connManager;
    public final String host;
    public final int port;
    /**
     * Not final, because run() nulls it after the request.
     */
    public String username;
    public final boolean useHttps;
    /**
     * Selects which service receives the result; it has no effect when tlsService is null.
     */
    public final boolean forwardToTls;
    public final DcubeVpnService vpnService;
    public final DcubeVpnTlsService tlsService;

    public LoginCheckTask(String host, int port, boolean useHttps, boolean forwardToTls, String username, DcubeVpnService service, DcubeVpnTlsService tlsService) {
        this.connManager = null;
        this.host = host;
        this.port = port;
        this.username = username;
        this.useHttps = useHttps;
        this.forwardToTls = forwardToTls;
        this.vpnService = service;
        this.tlsService = tlsService;
    }

    @Override
    public final void run() {
        HttpPost loginRequest;
        List<NameValuePair> credentials;
        DefaultHttpClient httpClient;
        String str = this.host;
        String responseHtml = "";
        try {
            // The timeout argument is half the value ConfigFetchTask uses.
            HttpParams createHttpParams = NetUtils.createHttpParams(5000);
            if (this.useHttps) {
                StringBuilder sb = new StringBuilder("https://");
                sb.append(str);
                sb.append(":");
                sb.append(String.valueOf(this.port));
                sb.append("/");
                loginRequest = new HttpPost(sb.append("login_check.cgi").toString());
                this.connManager = NetUtils.createSslConnManager();
                if (this.connManager == null) {
                    httpClient = new DefaultHttpClient();
                } else {
                    httpClient = new DefaultHttpClient(this.connManager, createHttpParams);
                }
            } else {
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), this.port));
                StringBuilder sb2 = new StringBuilder("http://");
                sb2.append(str);
                sb2.append(":");
                sb2.append(String.valueOf(this.port));
                sb2.append("/");
                loginRequest = new HttpPost(sb2.append("login_check.cgi").toString());
                this.connManager = new ThreadSafeClientConnManager(createHttpParams, schemeRegistry);
                httpClient = new DefaultHttpClient(this.connManager, createHttpParams);
            }
            credentials = new ArrayList<>(1);
            // The username is converted to Latin-1 before form encoding, and it is the only field
            // sent.
            credentials.add(new BasicNameValuePair("username", AppUtil.convertToLatin1(this.username)));
            loginRequest.setEntity(new UrlEncodedFormEntity(credentials));
            HttpResponse execute = httpClient.execute(loginRequest);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(execute.getEntity().getContent()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Unlike ConfigFetchTask, each line keeps a trailing newline, so "a" and "b"
                // become "a\nb\n".
                responseHtml = responseHtml + readLine + "\n";
            }
            // The username is overwritten in the field, in the list and in the request entity so
            // the request keeps no copy of it after use.
            this.username = null;
            credentials.set(0, new BasicNameValuePair("username", ""));
            credentials.clear();
            loginRequest.setEntity(new UrlEncodedFormEntity(credentials));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (this.connManager != null) {
                this.connManager.shutdown();
            }
            this.connManager = null;
            throw th;
        }
        // Normal and exception paths both reach this shutdown; only a thrown Error takes the
        // rethrow path above.
        if (this.connManager != null) {
            this.connManager.shutdown();
        }
        this.connManager = null;
        if (!this.forwardToTls || this.tlsService == null) {
            if (this.vpnService != null) {
                // The second argument is always false from this task.
                this.vpnService.onLoginCheckResult(responseHtml, false);
            }
        } else {
            this.tlsService.onLoginCheckResult(responseHtml, false);
        }
    }
}
