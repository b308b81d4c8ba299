/*
 * Sends a forced-logout POST for a user and then makes the service connect again. The constructor
 * turns the given address into an absolute URL that ends in one of two logout script names, and
 * works out its port. run() builds an HTTP client for that scheme and posts the user name, an
 * optional password, the IP and a colon-separated MAC, ignoring both the reply and any error. The
 * connection manager is always shut down, and then the service, if present, reapplies its last
 * configuration or restarts login from the stored JSON URL.
 */
package app.service;

import com.welvovio.sslvpncservice.R;
import com.welvovio.sslvpncservice.service.AxMainService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

import app.net.util.AppUtil;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

public final class ForceLogoutTask implements Runnable {

	/**
	 * Set in run() and reset to null in the finally block, so it holds a manager only while a
	 * request is in progress.
	 */
	public ClientConnectionManager connManager = null;

	public final String userId;
	public final String password;
	/**
	 * Not final because the constructor rewrites it into the full logout address.
	 */
	public String url;
	public final String ip;
	public final AxMainService service;

	public final int port;

	/**
	 * 연결 타임아웃 간주 시간
	 */
	private static final int CONNECTION_TIMEOUT = 5000;

	public ForceLogoutTask(AxMainService service, String url, String id, String password, String ip, boolean useV2) throws MalformedURLException {
		this.url = url;
		this.userId = id;
		this.password = password;
		this.ip = ip;
		this.service = service;

		if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) {
			this.url = "http://" + url;
		}
		if (this.url.indexOf("logout_force.cgi") < 0 && this.url.indexOf("logout_force_v2.cgi") < 0) {
			String temp = this.url.substring(this.url.length() - 1);
			if (temp.equals("/")) {
				this.url = this.url + (useV2 ? "logout_force_v2.cgi" : "logout_force.cgi");
			}
			else {
				this.url = this.url + "/" + (useV2 ? "logout_force_v2.cgi" : "logout_force.cgi");
			}
		}

		// new URL throws MalformedURLException for an address it cannot parse, so a bad address
		// fails here, at construction.
		URL uri = new URL(this.url);
		int port = uri.getPort();
		// getPort() returns -1 when the URL names no port, so the scheme default is used: 443 for
		// https, otherwise 80.
		if (port < 0) {
			port = (this.url.startsWith("https://") ? 443 : 80);
		}
		this.port = port;
	}

	@Override
	public void run() {
		String targetUrl = url;
		HttpClient client = null;

		try {
			final HttpParams params = NetUtils.createHttpParams(CONNECTION_TIMEOUT);
			boolean useSsl = targetUrl.startsWith("https");
			if (useSsl) {
				connManager = NetUtils.createSslConnManager();
				// With no SSL manager the client uses default settings and so skips the timeout
				// params.
				if (connManager == null) {
					client = new DefaultHttpClient();
				}
				else {
					client = new DefaultHttpClient(connManager, params);
				}
			}
			else {
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
				connManager = new ThreadSafeClientConnManager(params, registry);
				client = new DefaultHttpClient(connManager, params);
			}

			// Takes the first 12 characters of the stored MAC in lower case. A shorter value
			// throws here, and the catch below skips the request.
			String macAddress = VpnSettings.getMacAddress().substring(0, 12).toLowerCase();
			
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>(3);

			data.add(new BasicNameValuePair("username", AppUtil.convertToLatin1(userId)));
			// The password pair is sent only when it is non-null and non-empty.
			if (password != null && password.length() > 0) {
				data.add(new BasicNameValuePair("password", password));
			}
			data.add(new BasicNameValuePair("ip", ip));
			// Splits the 12 characters into six pairs joined by colons, e.g. "a1b2c3d4e5f6" gives
			// "a1:b2:c3:d4:e5:f6".
			data.add(new BasicNameValuePair("virtual_mac",
				macAddress.substring(0, 2) + ":" + //
				macAddress.substring(2, 4) + ":" + //
				macAddress.substring(4, 6) + ":" + //
				macAddress.substring(6, 8) + ":" + //
				macAddress.substring(8, 10) + ":" + //
				macAddress.substring(10, 12)));

			String url = targetUrl;
			HttpUriRequest request = NetUtils.createPostRequest(url, data);
			HttpResponse response = client.execute(request);
			BufferedReader contentBufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			response.getStatusLine().getStatusCode();

			String result = "";
			String line = "";
			while ((line = contentBufferedReader.readLine()) != null) {
				result += line + "\n";
			}

			data.clear();
		}
		catch (Exception e) {
			// Ignore
		}
		finally {
			if (connManager != null) {
				connManager.shutdown();
			}
			connManager = null;
		}

		// This runs even when the logout failed, because the catch above swallows every exception.
		if (service != null) {
			// When the static DHCP setting is "1", a toast is shown and the thread waits five
			// seconds before reconnecting. An interrupt only ends the wait early.
			if (VpnSettings.getStaticDhcp().equals("1")) {
				service.showToast(service.getString(R.string.app_status_acquiring_ip), false);
				try {
					Thread.sleep(5000);
				}
				catch (InterruptedException e) {
					// Ignore
				}
			}

			VpnSettings.putEncryptedString("preLoginIp", "");
			// A cached configuration is reapplied directly; without one, login restarts from the
			// stored JSON URL with mode 1.
			if (service.lastContent != null) {
				service.applyConfig(service.lastContent, true);
			}
			else {
				service.startLogin(VpnSettings.getDecryptedPref("jsonurl"), 1);
			}
		}
	}
}
