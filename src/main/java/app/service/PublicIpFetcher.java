/*
 * Looks up the device's public address with a plain HTTP GET to a fixed text endpoint on port 80
 * and stores the body in the static AxMainService.clientIp. ConfigFetchTask later reads that field
 * when building device info. The connection manager is created in run() and shut down before the
 * result is stored.
 */
package app.service;

import com.welvovio.sslvpncservice.service.AxMainService;

import app.net.util.NetUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class PublicIpFetcher implements Runnable {
    public ClientConnectionManager connManager;
    /**
     * Only gates the final store; the task never calls it, and when it is null the static field is
     * left unchanged.
     */
    public AxMainService mainService;

    @Override
    public final void run() {
        HttpEntity entity;
        String str = "";
        // Stays 0 when the request throws, which selects the empty result below.
        int statusCode = 0;
        try {
            HttpParams createHttpParams = NetUtils.createHttpParams(5000);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            this.connManager = new ThreadSafeClientConnManager(createHttpParams, schemeRegistry);
            HttpResponse execute = new DefaultHttpClient(this.connManager, createHttpParams).execute(new HttpGet("http://ipecho.net/plain"));
            statusCode = execute.getStatusLine().getStatusCode();
            entity = execute.getEntity();
            if (entity != null) {
                long contentLength = entity.getContentLength();
                // The body is read only when its length is declared and below 1024 bytes; for
                // example a 14-byte body is kept, while a chunked response with length -1 leaves
                // the result empty.
                if (contentLength != -1 && contentLength < 1024) {
                    str = EntityUtils.toString(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
        } catch (Throwable th) {
            if (this.connManager != null) {
                this.connManager.shutdown();
            }
            this.connManager = null;
            throw th;
        }
        if (this.connManager != null) {
            this.connManager.shutdown();
        }
        this.connManager = null;
        if (this.mainService != null) {
            // Anything but a 200 status with a non-empty body clears the address instead of
            // keeping an old one.
            if (statusCode != 200 || str == null || str.length() <= 0) {
                AxMainService.clientIp = "";
            } else {
                AxMainService.clientIp = str;
            }
        }
    }
}
