/*
 * Sends one form-encoded HTTP POST whose fields come from a JSON array, then reports the request
 * id to whichever service callback is set. The constructor fixes the URL and port once. Each run()
 * builds its own connection manager and client, maps the JSON objects to form pairs, and executes
 * the post. It shuts the manager down in finally. The completion callback goes to dcubeTlsService
 * ahead of dcubeService, and it fires on the normal path and from the outer catch.
 */
package app.service;

import com.welvovio.sslvpncservice.service.DcubeVpnService;
import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
import org.json.JSONArray;
import org.json.JSONObject;

import app.net.util.NetUtils;

public final class JsonPostTask implements Runnable {
    /**
     * Assigned by run() for each execution and reset to null in its finally block, so it only
     * holds a manager while a post is in flight.
     */
    public ClientConnectionManager connManager = null;
    /**
     * Each element is read as a JSONObject, and its first key names one form field.
     */
    public final JSONArray params;
    public String url;
    public final int port;
    public final int requestId;
    public final DcubeVpnService dcubeService;
    public final DcubeVpnTlsService dcubeTlsService;

    public JsonPostTask(String url, JSONArray params, int reqId, DcubeVpnService dcubeService,
                        DcubeVpnTlsService dcubeTlsService) throws MalformedURLException {
        this.url = url;
        this.params = params;
        this.requestId = reqId;
        this.dcubeService = dcubeService;
        this.dcubeTlsService = dcubeTlsService;

        if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) {
            this.url = "http://" + url;
        }

        // A string that still fails to parse throws MalformedURLException out of the constructor,
        // so no task is built.
        URL parsedUrl = new URL(this.url);
        int port = parsedUrl.getPort();

        if (port < 0) {
            if (url.startsWith("https://")) {
                port = 443;
            } else {
                port = 80;
            }
        }

        this.port = port;
    }

    @Override
    public void run() {
        DefaultHttpClient client = null;

        DcubeVpnService dcubeService = this.dcubeService;
        DcubeVpnTlsService dcubeTlsService = this.dcubeTlsService;
        String originalUrl = this.url;
        int requestId = this.requestId;

        try {
            HttpParams params = NetUtils.createHttpParams(5000);

            // With an https URL the SSL manager from NetUtils is used; if that returns null, a
            // default client is built and the params above are not applied to it.
            if (originalUrl.startsWith("https")) {
                connManager = NetUtils.createSslConnManager();

                if (connManager == null) {
                    client = new DefaultHttpClient();
                } else {
                    client = new DefaultHttpClient(connManager, params);
                }
            } else {
                // Plain http registers only the "http" scheme on this.port, so this manager serves
                // just that scheme and port.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                SocketFactory sf = PlainSocketFactory.getSocketFactory();
                schemeRegistry.register(new Scheme("http", sf, this.port));

                connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
                client = new DefaultHttpClient(connManager, params);
            }

            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>(4);

            // Each object adds one pair from its first key, and any further keys are ignored. For
            // example, [{"a":"1"},{"b":"2"}] posts a=1 and b=2. An exception stops the loop but
            // keeps the pairs already added, and the post is still sent.
            if (this.params.length() > 0) {
                JSONObject object = null;

                try {
                    for (int i = 0; i < this.params.length(); i++) {
                        object = this.params.getJSONObject(i);
                        String name = object.keys().next();
                        nvps.add(new BasicNameValuePair(name, object.getString(name)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            HttpPost post = NetUtils.createPostRequest(originalUrl, nvps);

            HttpResponse response = null;

            // A failed execute is printed and leaves response null, and completion is still
            // reported below.
            try {
                response = client.execute(post);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (response != null) {
                response.getStatusLine().getStatusCode();
            }

            nvps.clear();

            // When both services are set only the TLS one is told; when neither is set, no one is
            // notified.
            if (dcubeTlsService != null) {
                dcubeTlsService.onPostComplete(requestId);
            } else if (dcubeService != null) {
                dcubeService.onPostComplete(requestId);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (dcubeTlsService != null) {
                dcubeTlsService.onPostComplete(requestId);
            } else if (dcubeService != null) {
                dcubeService.onPostComplete(requestId);
            }
        } finally {
            // This runs whether the post succeeded or threw, so connections from this run are
            // released before the task ends.
            if (connManager != null) {
                connManager.shutdown();
            }

            connManager = null;
        }
    }
}
