/*
 * The constructor builds the login URL and port once, and run() posts the account form on a worker
 * thread, then reports back to the service. run() builds an HttpClient that fits the scheme and
 * sends six form fields, among them a fresh random key. It then reads the whole reply, wipes the
 * credentials and calls back. cancel() may run on another thread: it clears the service first so
 * that no callback fires, then aborts the post and shuts down the connection manager.
 */
package app.service;

import com.welvovio.sslvpncservice.service.AxMainService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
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
import app.net.util.CryptoUtils;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

/**
 * AxMainService's login to the config server: posts the account to user.cgi (user_v2.cgi for the
 * alternative password) and hands body, status, cookies and the signature inputs (the random key
 * sent, SHA-1 of the body) to {@link AxMainService#onLoginResult}; a failed request goes to
 * {@link AxMainService#onLoginRequestFailed}. {@link #cancel()} aborts it without a callback.
 */
public final class LoginTask3 implements Runnable {

	/**
	 * cancel() sets this to null, and run() copies it into a local before each callback.
	 */
	public AxMainService service;
	public String url;
	/**
	 * Only the plain-http branch of run() registers this port; the https branch does not read it.
	 */
	public final int port;
	public String userId;
	public String password;
	public final String devInfo;
	/**
	 * The request and the manager are kept in fields so that cancel() can reach them while run()
	 * is blocked in execute.
	 */
	public HttpPost post = null;
	public ClientConnectionManager connManager = null;

	/**
	 * Thirty seconds, passed to NetUtils.createHttpParams for the client.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;

	public LoginTask3(AxMainService service, String url, String id, String password, String devInfo, boolean useV2) throws MalformedURLException {
		this.service = service;
		this.url = url;
		this.userId = id;
		this.password = password;
		this.devInfo = devInfo;

		if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) {
			this.url = "http://" + url;
		}
		// An address that already names either script is kept as it is, whatever useV2 says.
		if (this.url.indexOf("user.cgi") < 0 && this.url.indexOf("user_v2.cgi") < 0) {
			if (this.url.endsWith("/")) {
				this.url = this.url + (useV2 ? "user_v2.cgi" : "user.cgi");
			} else {
				this.url = this.url + "/" + (useV2 ? "user_v2.cgi" : "user.cgi");
			}
		}

		URL uri = new URL(this.url);
		int port = uri.getPort();
		// URL.getPort returns -1 when no port is written, so the scheme default is used: 443 for
		// https, 80 for anything else.
		if (port < 0) {
			port = (this.url.startsWith("https://") ? 443 : 80);
		}
		this.port = port;
	}

	public final void cancel() {
		this.service = null;
		try {
			if (post != null) {
				post.abort();
			}
			if (connManager != null) {
				connManager.shutdown();
				connManager = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		DefaultHttpClient client;
		try {
			final HttpParams params = NetUtils.createHttpParams(CONNECTION_TIMEOUT);
			if (url.startsWith("https")) {
				connManager = NetUtils.createSslConnManager();
				// If no SSL manager could be built, a default client is used, and that client does
				// not get the timeout params.
				client = connManager == null ? new DefaultHttpClient() : new DefaultHttpClient(connManager, params);
			} else {
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
				connManager = new ThreadSafeClientConnManager(params, registry);
				client = new DefaultHttpClient(connManager, params);
			}

			// The same key is sent as "key" and later passed to onLoginResult together with the
			// SHA-1 of the reply.
			String signKey = CryptoUtils.randomDigits();
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>(6);
			data.add(new BasicNameValuePair("username", AppUtil.convertToLatin1(userId)));
			data.add(new BasicNameValuePair("password", password));
			// forcelogin is "Y" only when the stored forceLogin preference is true.
			data.add(new BasicNameValuePair("forcelogin", VpnSettings.prefs.getBoolean("forceLogin", false) ? "Y" : "N"));
			data.add(new BasicNameValuePair("isiphone", "N"));
			data.add(new BasicNameValuePair("dev_info", devInfo));
			data.add(new BasicNameValuePair("key", signKey));

			post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(data));
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			Header[] headers = response.getHeaders("set-cookie");

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = response.getEntity().getContent();
			byte[] buffer = new byte[2048];
			int read;
			// The loop reads until end of stream (-1); a zero-length read just loops again.
			while ((read = in.read(buffer)) >= 0) {
				body.write(buffer, 0, read);
			}
			in.close();
			byte[] bytes = body.toByteArray();
			// The text is decoded as UTF-8, but the SHA-1 passed on is computed over the raw
			// bytes.
			String content = new String(bytes, "utf-8");
			List<Cookie> cookies = client.getCookieStore().getCookies();

			// Once the reply is in, the task drops the credentials and replaces the request entity
			// with an empty form.
			userId = null;
			password = null;
			data.clear();
			post.setEntity(new UrlEncodedFormEntity(data));
			post = null;

			// The local copy keeps a cancel() that lands between the null check and the call from
			// causing a null dereference.
			AxMainService target = service;
			if (target != null) {
				target.onLoginResult(content, statusCode, cookies, signKey, CryptoUtils.sha1(bytes), headers);
			}
		} catch (Exception e) {
			// This path is also reached when cancel() aborts the post; service is null then, so no
			// failure callback is sent.
			e.printStackTrace();
			AxMainService target = service;
			if (target != null) {
				target.onLoginRequestFailed();
			}
		} finally {
			// This runs on success, failure and cancel alike; cancel() may already have shut the
			// manager down and set it to null.
			if (connManager != null) {
				connManager.shutdown();
			}
			connManager = null;
		}
	}
}
