/*
 * Performs one login POST to the server's user script and passes the raw reply, the cookies and
 * the Set-Cookie headers to the service that should receive them. The constructor only stores its
 * arguments. run() picks https or http from VpnSettings and builds a client with a 30-second
 * timeout. It adds Origin and Referer headers when a JSON URL is stored, then posts the user name,
 * password, force flag, a fixed phone flag and the device info. After the reply is read, the
 * credentials are cleared; the TLS service receives the result when useTls is set and that service
 * exists, otherwise the VPN service does, and any exception reports onLoginFailure to the same
 * choice.
 */
package app.service;

import com.welvovio.sslvpncservice.service.DcubeVpnService;
import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

/**
 * 로그인 태스크.
 *
 */
public final class LoginTask2 implements Runnable {

	/**
	 * Kept as a field so shutdownConnection() can stop a request in progress; run() sets it back
	 * to null when done.
	 */
	public ClientConnectionManager connManager = null;

	public final DcubeVpnService vpnService;
	public final DcubeVpnTlsService tlsService;
	public final boolean useTls;

	/**
	 * Not final because run() clears both after the reply arrives.
	 */
	public String userId;
	public String password;

	public final String host;
	public final int port;
	public final boolean forceLogin;
	public final boolean useV2;
	public final String devInfo;

	/**
	 * 연결 타임아웃 간주 시간
	 */
	private static final int CONNECTION_TIMEOUT = 30000;

	public LoginTask2(String host, int port, boolean useTls, String userId, String password, boolean forcedLogin, boolean useV2, String devInfo, DcubeVpnService vpnService, DcubeVpnTlsService tlsService) {
		this.host = host;
		this.port = port;
		this.useTls = useTls;
		this.userId = userId;
		this.password = password;
		this.forceLogin = forcedLogin;
		this.devInfo = devInfo;
		this.useV2 = useV2;

		this.vpnService = vpnService;
		this.tlsService = tlsService;
	}

	/**
	 * 연결 관리자를 중지함.
	 */
	public final void shutdownConnection() {
		// Does nothing while no manager is set, either before run() starts or after it ends. Any
		// exception from shutdown is swallowed.
		try {
			if (connManager != null) {
				connManager.shutdown();
			}
		}
		catch (Exception e) {
			// Ignore
		}
	}

	@Override
	public void run() {
		final String targetUrl;

		final ArrayList<NameValuePair> postData;

		DefaultHttpClient client = null;

		DcubeVpnService vpnService = this.vpnService;
		DcubeVpnTlsService tlsService = this.tlsService;

		final boolean useTls = this.useTls;

		try {
			final HttpParams params = NetUtils.createHttpParams(CONNECTION_TIMEOUT);
			// The scheme comes from the global setting, not from useTls; useTls only decides which
			// service gets the result.
			if (VpnSettings.isUseSsl()) {
				targetUrl = "https://" + host + ":" + String.valueOf(port) + "/" + (useV2 ? "user_v2.cgi" : "user.cgi");

				connManager = NetUtils.createSslConnManager();
				// With no SSL manager the client uses default settings and so skips the 30-second
				// timeout.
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

				targetUrl = "http://" + host + ":" + String.valueOf(port) + "/" + (useV2 ? "user_v2.cgi" : "user.cgi");

				connManager = new ThreadSafeClientConnManager(params, registry);
				client = new DefaultHttpClient(connManager, params);
			}

			HttpPost httpRequest = new HttpPost(targetUrl);
			// The extra headers use the same scheme, host and port as the target, and the Referer
			// appends the stored JSON URL path.
			if (VpnSettings.getDecryptedPref("jsonurl").length() > 0) {
				String origin = "http://" ;
				if(VpnSettings.isUseSsl()) {
					origin = "https://";
				}
				origin = origin + host + ":" + String.valueOf(port);
				httpRequest.addHeader("Origin", origin);
				httpRequest.addHeader("Referer", origin + "/" + VpnSettings.getJsonUrlPath());
			}
			// The capacity of 4 is only a hint; five pairs are added.
			postData = new ArrayList<NameValuePair>(4);

			// 아이디 입력
			postData.add(new BasicNameValuePair("username", AppUtil.convertToLatin1(userId)));
			// 패스워드 입력
			postData.add(new BasicNameValuePair("password", password));

			// 중복 로그인을 표시
			postData.add(new BasicNameValuePair("forcelogin", forceLogin ? "Y" : "N"));
			postData.add(new BasicNameValuePair("isiphone", "N"));
			postData.add(new BasicNameValuePair("dev_info",devInfo));

			// UrlEncodedFormEntity form-encodes the pairs as the POST body.
			httpRequest.setEntity(new UrlEncodedFormEntity(postData));

			// 3. 연결 수립
			HttpResponse response = client.execute(httpRequest);

			// 4. 응답 내용 읽기
			InputStream is = response.getEntity().getContent();
			// Each line read gets a trailing newline, so line breaks are kept and the last line
			// also ends in one.
			String result = "";

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				result += line + "\n";
			}

			// 5. 쿠키 추출
			final List<Cookie> cookies = client.getCookieStore().getCookies();
			final Header[] endpoints = response.getHeaders("set-cookie");

			// 6. 결과 처리
			userId = null;
			password = null;
			postData.set(0, new BasicNameValuePair("username", ""));
			postData.set(0, new BasicNameValuePair("password", ""));
			postData.set(0, new BasicNameValuePair("dev_info", ""));			
			postData.clear();
			httpRequest.setEntity(new UrlEncodedFormEntity(postData));

			// The TLS service is used only when useTls is true and it is non-null; otherwise the
			// VPN service is used if present. With neither, the result is discarded.
			if (useTls && tlsService != null) {
				tlsService.onLoginResponse(result, cookies, endpoints);
			}
			else if (vpnService != null) {
				vpnService.onLoginResponse(result, cookies, endpoints);
			}
		}
		catch (Exception e) {
			// A failure while building, sending or reading, including a reply with no entity, is
			// reported to the same service as a success would be.
			e.printStackTrace();

			if (useTls && tlsService != null) {
				tlsService.onLoginFailure();
			}
			else if (vpnService != null) {
				vpnService.onLoginFailure();
			}
		}
		finally {
			if (connManager != null) {
				connManager.shutdown();
			}
			connManager = null;
		}
	}
}
