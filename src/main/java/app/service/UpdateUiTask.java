/*
 * The constructor sets the address and port, and run() posts only a fresh random key to the config
 * URL. It reads the whole reply and passes status, body, cookies, the key and the SHA-1 of the
 * body to the service. The client is built the same way as in the login task, but with a
 * ten-second timeout and no cancel path. Any exception is printed and turned into an
 * "updateUIResult" status with null values. The connection manager is shut down in finally on both
 * paths.
 */
package app.service;

import com.welvovio.sslvpncservice.service.AxMainService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

import app.net.util.CryptoUtils;
import app.net.util.NetUtils;

/**
 * Fetches the config JSON at jsonurl before a connect ("requestUpdateUI") and hands it to
 * {@link AxMainService#onUpdateUiResult}, with the random key sent and the SHA-1 of the body for
 * the server's "sign" cookie. When the request fails the service is sent "updateUIResult" without
 * an error code, which lets the activity go on to the VPN permission step.
 */
public final class UpdateUiTask implements Runnable {

	public final String url;
	public final int port;
	public final AxMainService service;
	/**
	 * run() sets this and the finally block resets it to null; nothing else shuts it down.
	 */
	public ClientConnectionManager connManager = null;

	private static final int CONNECTION_TIMEOUT = 10000;

	public UpdateUiTask(String url, AxMainService service) throws MalformedURLException {
		// Only the scheme is added here; unlike the login address, no script name is appended.
		this.url = (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) ? "http://" + url : url;
		this.service = service;
		int port = new URL(this.url).getPort();
		if (port < 0) {
			port = (this.url.startsWith("https://") ? 443 : 80);
		}
		this.port = port;
	}

	@Override
	public void run() {
		try {
			final HttpParams params = NetUtils.createHttpParams(CONNECTION_TIMEOUT);
			DefaultHttpClient client;
			if (url.startsWith("https")) {
				connManager = NetUtils.createSslConnManager();
				// The fallback client built without params does not get the ten-second timeout.
				client = connManager == null ? new DefaultHttpClient() : new DefaultHttpClient(connManager, params);
			} else {
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
				connManager = new ThreadSafeClientConnManager(params, registry);
				client = new DefaultHttpClient(connManager, params);
			}

			String signKey = CryptoUtils.randomDigits();
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>(1);
			data.add(new BasicNameValuePair("key", signKey));
			// The form body holds just the "key" field.
			HttpPost post = NetUtils.createPostRequest(url, data);
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = response.getEntity().getContent();
			byte[] buffer = new byte[2048];
			int read;
			while ((read = in.read(buffer)) >= 0) {
				body.write(buffer, 0, read);
			}
			in.close();
			byte[] bytes = body.toByteArray();
			List<Cookie> cookies = client.getCookieStore().getCookies();

			// The hash is taken over the raw bytes, not the decoded string; the service is final
			// and is called with no null check.
			service.onUpdateUiResult(statusCode, new String(bytes, "utf-8"), cookies, signKey, CryptoUtils.sha1(bytes), false);
		} catch (Exception e) {
			e.printStackTrace();
			// Both status values are null, and that is the signal the service receives for a
			// failed request.
			service.sendLocalStatus("updateUIResult", (String) null, (String) null);
		} finally {
			if (connManager != null) {
				connManager.shutdown();
			}
			connManager = null;
		}
	}
}
