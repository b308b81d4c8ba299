/*
 * Sends a logout POST with an empty body to the server's logout script, then resets the state of
 * the service that owns the session. run() builds a client with a 20-second timeout for the scheme
 * chosen in VpnSettings. It sends the session cookies given to the constructor or, if there are
 * none, a single user-name cookie, and reads the reply as text. Then the TLS service is updated
 * when useTls is set and that service exists, otherwise the VPN service. A reply that does not
 * mention the user script counts as failure and may start a login retry. Either way the service is
 * marked logged out and its service handler gets message 2.
 */
package app.service;

import android.util.Log;

import com.welvovio.sslvpncservice.service.DcubeVpnService;
import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

import java.io.BufferedReader;
import java.io.InputStream;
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
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpParams;

import app.net.util.AppUtil;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

/**
 * 로그아웃 태스크.
 *
 */
public final class LogoutTask implements Runnable {

	public ClientConnectionManager connManager = null;

	public final DcubeVpnService vpnService;
	public final DcubeVpnTlsService tlsService;
	public final boolean useTls;

	public final String host;
	public final int port;
	/**
	 * A raw list whose elements run() casts to Cookie one by one.
	 */
	public final List cookies;

	/**
	 * 연결 타임아웃 간주 시간
	 */
	private static final int CONNECTION_TIMEOUT = 20000;

	public LogoutTask(String host, int port, boolean useTls, List cookies, DcubeVpnService vpnService, DcubeVpnTlsService tlsService) {
		this.host = host;
		this.port = port;
		this.useTls = useTls;
		this.cookies = cookies;

		this.vpnService = vpnService;
		this.tlsService = tlsService;
	}

	@Override
	public void run() {
		final String targetUrl;

		final ArrayList<NameValuePair> postData;

		DefaultHttpClient client = null;

		DcubeVpnService vpnService = this.vpnService;
		DcubeVpnTlsService tlsService = this.tlsService;

		final boolean useTls = this.useTls;

		// Declared outside the try so the code after it can read the reply even when the request
		// fails, in which case it stays empty.
		String result = "";

		try {
			final HttpParams params = NetUtils.createHttpParams(CONNECTION_TIMEOUT);
			if (VpnSettings.isUseSsl()) {
				targetUrl = "https://" + host + ":" + String.valueOf(port) + "/logout.cgi";

				connManager = NetUtils.createSslConnManager();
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

				targetUrl = "http://" + host + ":" + String.valueOf(port) + "/logout.cgi";

				connManager = new ThreadSafeClientConnManager(params, registry);
				client = new DefaultHttpClient(connManager, params);
			}

			// 1. 쿠키 설정
			if (cookies != null) {
				// An element that is not a Cookie throws ClassCastException; the catch swallows
				// it, result stays empty, and the logout counts as failed.
				for (Object temp : cookies) {
					Cookie cookie = (Cookie)temp;
					client.getCookieStore().addCookie(cookie);
				}
			}
			else {
				// Without saved cookies, only a username cookie built from the stored user ID is
				// sent, scoped to the host and the root path.
				BasicClientCookie userCookie = new BasicClientCookie("username", AppUtil.convertToLatin1(VpnSettings.getDecryptedPref("userId")));
				userCookie.setDomain(host);
				userCookie.setPath("/");
				client.getCookieStore().addCookie(userCookie);
			}

			// 2. POST 요청 준비
			HttpPost httpRequest = new HttpPost(targetUrl);
			// An empty list still gives the POST an encoded, zero-length body.
			postData = new ArrayList<NameValuePair>(0);
			
			httpRequest.setEntity(new UrlEncodedFormEntity(postData));
			
			// 3. 연결 수립
			HttpResponse response = client.execute(httpRequest);
			
			// 4. 응답 내용 읽기
			InputStream is = response.getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				result += line + "\n";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (connManager != null) {
				connManager.shutdown();
			}
			connManager = null;
		}

		if (useTls && tlsService != null) {
			// The state is reset before the reply is checked, so the service is marked
			// disconnected even when the logout failed.
			tlsService.state = 1;
			tlsService.connected = false;
			if (tlsService.idleMonitor != null) {
				tlsService.idleMonitor.secondaryEnabled = false;
			}

			// Success depends only on whether the reply contains "user.cgi". An empty result from
			// an exception always counts as failure.
			if (result.indexOf("user.cgi") < 0) {
				Log.d("WELVOVIO", "Failed to logout");
				tlsService.loginPending = false;
				tlsService.loggedOut = true;

				// A retry starts, and the retry count is reset, only when no retry is already
				// requested.
				if (!tlsService.retryRequested) {
					tlsService.retryLogin();
					tlsService.resetRetry();
				}
			}
			else {
				tlsService.uiHandler.sendEmptyMessage(2131820782);
				Log.i("WELVOVIO", "Succeed to logout");
				tlsService.loginPending = false;
				tlsService.loggedOut = true;
			}

			// Sent on both outcomes, after the flags are set.
			tlsService.serviceHandler.sendEmptyMessage(2);
		}
		else if (vpnService != null) {
			// Same steps as the TLS branch, applied to the VPN service.
			vpnService.state = 1;
			vpnService.connected = false;
			if (vpnService.idleMonitor != null) {
				vpnService.idleMonitor.secondaryEnabled = false;
			}

			if (result.indexOf("user.cgi") < 0) {
				Log.d("WELVOVIO", "Failed to logout");
				vpnService.loginPending = false;
				vpnService.loggedOut = true;

				if (!vpnService.retryRequested) {
					vpnService.retryLogin();
					vpnService.resetRetry();
				}
			}
			else {
				vpnService.uiHandler.sendEmptyMessage(2131820782);
				Log.i("WELVOVIO", "Succeed to logout");
				vpnService.loginPending = false;
				vpnService.loggedOut = true;
			}

			vpnService.serviceHandler.sendEmptyMessage(2);
		}
	}
}
