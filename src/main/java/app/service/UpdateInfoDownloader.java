/*
 * Downloads a group's update info file from the gateway's install_files.cgi and hands the raw
 * result to AxMainService. The constructor turns the given address into a full install_files.cgi
 * URL with an explicit port. run posts the file name and a fresh random key, buffers the whole
 * reply in memory and hashes it with SHA-1. It then passes the body, status, key, hash and
 * set-cookie headers to onGroupInfoResult. cancel may abort the request and detach the service, so
 * the result is not delivered. When the request fails, run clears the service's reference to this
 * downloader and reapplies its last content instead.
 */
package app.service;

import com.welvovio.sslvpncservice.service.AxMainService;

import app.net.util.AppUtil;
import app.net.util.CryptoUtils;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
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

public final class UpdateInfoDownloader implements Runnable
{
    /**
     * Set to null by cancel; run checks it before reporting a result or a failure.
     */
    public AxMainService ux;
    public String url;
    public final int port;
    /**
     * Kept in a field so cancel can abort it; it is null before the request is built and after the
     * reply has been handled.
     */
    public HttpPost post;
    public ClientConnectionManager connectionManager;
    
    public UpdateInfoDownloader(final String url, final AxMainService ux) throws MalformedURLException {
        this.post = null;
        this.connectionManager = null;
        this.url = url;
        this.ux = ux;
        if (this.url.indexOf("http://") < 0 && this.url.indexOf("https://") < 0) {
            this.url = "http://" + this.url;
        }
        if (this.url.indexOf("install_files.cgi") < 0) {
            if (this.url.substring(this.url.length() - 1).equals("/")) {
                this.url = this.url + "install_files.cgi";
            }
            else {
                this.url = this.url + "/install_files.cgi";
            }
        }
        // A malformed address makes the constructor throw MalformedURLException to the caller.
        final URL parsedUrl = new URL(this.url);
        int port = parsedUrl.getPort();
        if (port < 0) {
            if (this.url.startsWith("https://")) {
                port = 443;
            }
            else {
                port = 80;
            }
        }
        this.port = port;
    }
    
    public final void cancel() {
        // Aborting the post releases a run that is waiting in execute or a read; errors are
        // ignored so ux is cleared in any case.
        try {
            if (this.post != null) {
                this.post.abort();
            }
            if (this.connectionManager != null) {
                this.connectionManager.shutdown();
                this.connectionManager = null;
            }
        }
        catch (Exception ex) {}
        this.ux = null;
    }
    
    @Override
    public final void run() {
        HttpClient httpClient = null;
        HttpResponse response = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String body = "";
        // Stays empty when no reply bytes were buffered, and is passed on as it is.
        byte[] hash = new byte[0];
        int statusCode = 0;
        try {
            final HttpParams params = NetUtils.createHttpParams(10000);
            if (this.url.startsWith("https")) {
                this.connectionManager = NetUtils.createSslConnManager();
                if (this.connectionManager == null) {
                    httpClient = new DefaultHttpClient();
                }
                else {
                    httpClient = new DefaultHttpClient(this.connectionManager, params);
                }
            }
            else {
                final SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Plain HTTP is registered only for the port computed in the constructor.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), this.port));
                this.connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
                httpClient = new DefaultHttpClient(this.connectionManager, params);
            }
            // The same key goes into the form and into onGroupInfoResult, so the service gets the
            // value that was sent with this request.
            final String randomDigits = CryptoUtils.randomDigits();
            String prefix = "group/updateInfo_mobile_";
            final String groupName = AppUtil.convertToLatin1(VpnSettings.getDecryptedPref("groupName"));
            // Example: group "sales" asks for "group/updateInfo_mobile_sales.ini".
            final String fileName = prefix + groupName + ".ini";
            final ArrayList list = new ArrayList<Object>(2);
            list.add(new BasicNameValuePair("filename", fileName));
            list.add(new BasicNameValuePair("key", randomDigits));
            this.post = NetUtils.createPostRequest(this.url, list);
            response = httpClient.execute(this.post);
            statusCode = response.getStatusLine().getStatusCode();
            // The set-cookie headers are taken before the body is read and are passed on with the
            // result.
            final Header[] headers = response.getHeaders("set-cookie");
            try {
                final InputStream content = response.getEntity().getContent();
                bufferedInputStream = new BufferedInputStream(content, 2048);
                final byte[] buffer = new byte[2048];
                byteArrayOutputStream = new ByteArrayOutputStream();
                int read;
                // read returns -1 at the end of the stream; an OutOfMemoryError while growing the
                // buffer discards the buffer and stops reading.
                while ((read = bufferedInputStream.read(buffer)) >= 0) {
                    try {
                        byteArrayOutputStream.write(buffer, 0, read);
                        Thread.yield();
                    }
                    catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();
                        byteArrayOutputStream.close();
                        byteArrayOutputStream = null;
                        break;
                    }
                }
                // The buffer is only dropped when reading ran out of memory
                if (byteArrayOutputStream == null) {
                    // The service is told about the memory failure and no result is reported; the
                    // finally blocks still close the stream and shut the connection manager down.
                    this.ux.onOutOfMemory();
                    return;
                }
            }
            catch (Exception ex) {
            }
            finally {
                // Whatever was buffered is decoded even if reading stopped on an exception,
                // because the catch above swallows it; status 200 is decoded as EUC-KR and other
                // statuses as UTF-8, and the hash covers the raw bytes.
                if (byteArrayOutputStream != null) {
                    final byte[] data = byteArrayOutputStream.toByteArray();
                    hash = CryptoUtils.sha1(data);
                    if (statusCode == 200) {
                        body = new String(data, "EUC-KR");
                    }
                    else {
                        body = new String(data, "utf-8");
                    }
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            }
            // The key is removed from the form and the entity is replaced; post is cleared so a
            // later cancel does not abort a finished request.
            list.set(0, new BasicNameValuePair("key", ""));
            list.clear();
            this.post.setEntity(new UrlEncodedFormEntity(list));
            this.post = null;
            if (this.ux != null) {
                this.ux.onGroupInfoResult(body, statusCode, randomDigits, hash, headers);
            }
        }
        catch (Exception ex) {
            // Any failure, such as a refused connection, drops the service's reference to this
            // downloader and reapplies its last content with the flag true; no result callback is
            // made.
            if (this.ux != null) {
                this.ux.updateInfoDownloader = null;
                this.ux.applyConfig(this.ux.lastContent, true);
            }
        }
        finally {
            // Runs on every path, including the out-of-memory return.
            if (this.connectionManager != null) {
                this.connectionManager.shutdown();
            }
            this.connectionManager = null;
        }
    }
}
