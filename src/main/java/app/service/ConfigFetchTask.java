/*
 * Fetches a key from a server over HTTP or HTTPS, derives a cipher key from the response body, and
 * uses it to encrypt the stored passwords before the next login step. The constructor normalizes
 * the URL and fixes the port. run() performs the GET, derives the key, shuts down the connection
 * manager, and then picks one of three branches. Mode other than 0 drives the main service's
 * login, password change or forced login. Mode 0 starts a login thread on whichever VPN service
 * was supplied. abort() may be called from another thread to cancel the request and detach every
 * service, so no branch runs afterwards.
 */
package app.service;

import android.util.Base64;

import com.welvovio.sslvpncservice.service.AxMainService;
import com.welvovio.sslvpncservice.service.DcubeVpnService;
import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import app.net.util.AppUtil;
import app.net.util.CryptoUtils;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;
import crypto.CipherEngine;
import cipher.CipherSpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public final class ConfigFetchTask implements Runnable {
    /**
     * Created fresh in run() and shut down and nulled before the result is handled; it is only
     * non-null while the fetch is in flight.
     */
    public ClientConnectionManager connManager;
    /**
     * Assigned when the GET is created so abort() can cancel it from another thread; reset to null
     * after a completed fetch.
     */
    public HttpGet request;
    /**
     * Selects the post-fetch path: 0 means login on a VPN service, 1 and 2 mean login via the main
     * service, 3 means a password change, 4 means a forced login.
     */
    public final int mode;
    public String url;
    public final int port;
    public AxMainService mainService;
    public DcubeVpnService dcubeService;
    public DcubeVpnTlsService tlsService;

    public ConfigFetchTask(String configUrl, int fetchType, AxMainService service, DcubeVpnService vpnService, DcubeVpnTlsService tlsService) throws MalformedURLException {
        this.connManager = null;
        this.url = configUrl;
        this.mode = fetchType;
        this.mainService = service;
        this.dcubeService = vpnService;
        this.tlsService = tlsService;
        // indexOf is used instead of startsWith, so a scheme appearing anywhere in the string
        // counts as present.
        if (configUrl.indexOf("http://") < 0 && configUrl.indexOf("https://") < 0) {
            this.url = "http://" + this.url;
        }
        if (this.url.indexOf("install_files.cgi") < 0) {
            // Checks the last character so the path separator is added only when it is missing,
            // which avoids "//key.cgi".
            if (this.url.substring(this.url.length() - 1, this.url.length()).equals("/")) {
                StringBuilder sb = new StringBuilder();
                sb.append(this.url);
                sb.append("key.cgi");
                this.url = sb.toString();
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(this.url);
                sb2.append("/key.cgi");
                this.url = sb2.toString();
            }
        }
        // getPort() returns -1 when the URL has no explicit port, so the scheme default is filled
        // in below.
        int urlPort = new URL(this.url).getPort();
        if (urlPort < 0) {
            urlPort = this.url.startsWith("https://") ? 443 : 80;
        }
        this.port = urlPort;
    }

    /**
     * A request that was never created, or was already cleared, makes abort() throw
     * NullPointerException, and that is swallowed here. Nulling the three services makes every
     * branch after the fetch in run() fail its null check, so an aborted task notifies no one.
     */
    public final void abort() {
        try {
            this.request.abort();
        } catch (Exception unused) {
        }
        this.mainService = null;
        this.dcubeService = null;
        this.tlsService = null;
    }

    @Override
    public final void run() {
        byte[] aesKey = null;
        try {
            // Both client variants share these params; the value is passed to NetUtils, which
            // interprets it.
            HttpParams createHttpParams = NetUtils.createHttpParams(8000);
            String str = this.url;
            HttpClient defaultHttpClient2;
            if (str.startsWith("https")) {
                // If no SSL manager can be built, a default client is used, and this.connManager
                // stays null, so no shutdown is attempted later.
                this.connManager = NetUtils.createSslConnManager();
                if (this.connManager == null) {
                    defaultHttpClient2 = new DefaultHttpClient();
                } else {
                    defaultHttpClient2 = new DefaultHttpClient(this.connManager, createHttpParams);
                }
            } else {
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), this.port));
                this.connManager = new ThreadSafeClientConnManager(createHttpParams, schemeRegistry);
                defaultHttpClient2 = new DefaultHttpClient(this.connManager, createHttpParams);
            }
            HttpResponse execute = defaultHttpClient2.execute(this.request = NetUtils.createGetRequest(this.url));
            if (execute.getStatusLine().getStatusCode() == 200) {
                InputStream content = execute.getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(content);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String str2 = "";
                // Lines are joined without separators, so a multi-line body becomes one string
                // before the checks below.
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(str2);
                    sb.append(readLine);
                    str2 = sb.toString();
                }
                // An empty body, or one that contains "html" or "eof" in any letter case, is
                // treated as an error page or end marker and yields no key.
                if (str2.length() <= 0 || str2.toLowerCase().contains("html") || str2.toLowerCase().contains("eof")) {
                    aesKey = null;
                } else {
                    // the first 8 characters of the response are passed along as the second argument
                    aesKey = AppUtil.bytesToHex(CryptoUtils.deriveKey(str2.getBytes(), str2.substring(0, 8).getBytes())).getBytes();
                }
            } else {
                aesKey = null;
            }
            // Clearing the request before shutdown means a late abort() only hits the swallowed
            // NullPointerException.
            this.request = null;
            if (this.connManager != null) {
                this.connManager.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.connManager != null) {
                this.connManager.shutdown();
            }
        } catch (Throwable th) {
            if (this.connManager != null) {
                ((ThreadSafeClientConnManager) this.connManager).shutdown();
            }
            this.connManager = null;
            // Errors are rethrown only after the manager is released, so no connection pool
            // outlives the task.
            throw th;
        }
        this.connManager = null;
        CipherSpec cipherKeySize = CipherSpec.KEY_256;
        CipherSpec cipherAlgorithm = CipherSpec.AES;
        // mainService is null once abort() has run, so this branch is skipped after cancellation.
        if (this.mode != 0 && this.mainService != null) {
            AxMainService axMainService = this.mainService;
            // Detaching the task from the main service first lets a later requestConfig start a
            // new task.
            axMainService.configFetchTask = null;
            axMainService.altPassword = null;
            boolean z = false;
            if (aesKey != null && aesKey.length > 0) {
                try {
                    CipherEngine cipherEngine = new CipherEngine();
                    cipherEngine.initWithKey(cipherAlgorithm, cipherKeySize, aesKey);
                    if (axMainService.password != null && axMainService.password.length() > 0) {
                        // Base64 flag 2 is NO_WRAP, so the cipher text becomes one line with no
                        // line breaks. A null or empty password leaves altPassword null.
                        axMainService.altPassword = Base64.encodeToString(cipherEngine.encryptCbc(axMainService.password.getBytes(), null, false), 2);
                    }
                    if (this.mode == 3) {
                        // In mode 3 both passwords are replaced in place by their encrypted form.
                        // A null value throws here, which sets z and sends the flow to the failure
                        // path.
                        axMainService.newPassword = Base64.encodeToString(cipherEngine.encryptCbc(axMainService.newPassword.getBytes(), null, false), 2);
                        axMainService.oldPassword = Base64.encodeToString(cipherEngine.encryptCbc(axMainService.oldPassword.getBytes(), null, false), 2);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    z = true;
                }
                // The next request is dispatched only when every encryption succeeded; otherwise
                // the failure handling below runs.
                if (!z) {
                    switch (this.mode) {
                        case 1:
                            axMainService.requestLogin(VpnSettings.getDecryptedPref("jsonurl"));
                            break;
                        case 2:
                            String decryptedPref = VpnSettings.getDecryptedPref("jsonurl");
                            VpnSettings.getDecryptedPref("redirectAddress");
                            axMainService.requestLogin(decryptedPref);
                            break;
                        case 3:
                            axMainService.requestChangePassword();
                            break;
                        case 4:
                            axMainService.requestForceLogin();
                            break;
                    }
                }
            } else if (axMainService.retryAttempts > 6) {
                z = true;
            } else {
                // Shows a toast, waits 3 seconds, then asks for a fresh config unless the service
                // state is 0 or 4. The early return skips the clearing of password fields below.
                axMainService.showToast(axMainService.getString(2131820697), false);
                try {
                    Thread.sleep(3000);
                } catch (Exception unused) {
                }
                if (AxMainService.state != 0 && AxMainService.state != 4) {
                    axMainService.requestConfig(this.mode);
                }
                return;
            }
            if (z) {
                // Modes 1, 2 and 4 stop with an error message. Mode 3 still calls
                // requestChangePassword, which then sees whatever password values are in place.
                if (this.mode == 1 || this.mode == 2) {
                    axMainService.failAndStop(axMainService.getString(2131820780));
                } else if (this.mode == 3) {
                    axMainService.requestChangePassword();
                } else if (this.mode == 4) {
                    axMainService.failAndStop(axMainService.getString(2131820780));
                }
            }
            // The encrypted passwords are dropped once the request has been dispatched or the task
            // has failed.
            axMainService.altPassword = null;
            axMainService.newPassword = null;
            axMainService.oldPassword = null;
        } else if (this.mode == 0 && this.dcubeService != null) {
            // Missing credentials are filled from decrypted preferences before encryption; the
            // same rule applies to the TLS service below.
            if (this.dcubeService.userId == null || this.dcubeService.userId.length() == 0) {
                this.dcubeService.userId = VpnSettings.getDecryptedPref("userId");
            }
            if (this.dcubeService.password == null || this.dcubeService.password.length() == 0) {
                this.dcubeService.password = VpnSettings.getDecryptedPref("password");
            }
            if (aesKey == null || aesKey.length <= 0) {
                String decryptedPref4 = VpnSettings.getDecryptedPref("jsonurl");
                // Gives up by reporting an empty login result when there is no jsonurl, more than
                // 6 retries have run, the service is stopping, or retries are disabled. Otherwise
                // it posts message 20000, waits 2 seconds and retries the login.
                if (decryptedPref4.length() <= 0 || this.dcubeService.retryCount > 6 || this.dcubeService.stopping || !this.dcubeService.retryEnabled) {
                    this.dcubeService.handleLoginResult("", null);
                    return;
                }
                this.dcubeService.handler.sendEmptyMessage(20000);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException unused2) {
                }
                this.dcubeService.retryLogin();
                return;
            }
            CipherEngine cipherEngine2 = new CipherEngine();
            cipherEngine2.initWithKey(cipherAlgorithm, cipherKeySize, aesKey);
            String encodeToString = Base64.encodeToString(cipherEngine2.encryptCbc(this.dcubeService.password.getBytes(), null, false), 2);
            try {
                // A still-running login is shut down and interrupted before it is replaced, so two
                // login threads for one service never run at once.
                if (this.dcubeService.loginThread != null && this.dcubeService.loginThread.isAlive()) {
                    this.dcubeService.loginTask.shutdownConnection();
                    this.dcubeService.loginThread.interrupt();
                    this.dcubeService.loginThread = null;
                }
                String deviceInfo = UrlBuilder.buildDeviceInfo(this.dcubeService.appContext, AxMainService.clientIp, DcubeVpnService.clientType).toString();
                // When encryption produced a non-empty string, LoginTask2 receives the cipher text
                // and the flag true; otherwise it receives the plain password and false.
                boolean z2 = encodeToString != null && encodeToString.length() > 0;
                Boolean forceLogin;
                try {
                    // A failure reading the preference falls back to false rather than aborting
                    // the login.
                    forceLogin = VpnSettings.prefs.getBoolean("forceLogin", false);
                } catch (Exception prefError) {
                    forceLogin = Boolean.FALSE;
                }
                // The plain service is passed and the TLS slot is null. A non-numeric port
                // preference throws NumberFormatException, the empty catch swallows it, and no
                // login thread starts.
                this.dcubeService.loginTask = new LoginTask2(VpnSettings.getDecryptedPref("authServerAddr"), Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue(), VpnSettings.isDevicePortSsl(), this.dcubeService.userId, !z2 ? this.dcubeService.password : encodeToString, forceLogin, z2, deviceInfo, this.dcubeService, null);
                this.dcubeService.loginThread = new Thread(this.dcubeService.loginTask);
                this.dcubeService.loginThread.start();
            } catch (Exception e3) {
            }
        } else if (this.mode == 0 && this.tlsService != null) {
            // Same sequence as the branch above, applied to the TLS service, which is passed in
            // the last LoginTask2 slot.
            if (this.tlsService.userId == null || this.tlsService.userId.length() == 0) {
                this.tlsService.userId = VpnSettings.getDecryptedPref("userId");
            }
            if (this.tlsService.password == null || this.tlsService.password.length() == 0) {
                this.tlsService.password = VpnSettings.getDecryptedPref("password");
            }
            if (aesKey == null || aesKey.length <= 0) {
                String decryptedPref5 = VpnSettings.getDecryptedPref("jsonurl");
                if (decryptedPref5.length() <= 0 || this.tlsService.retryCount > 6 || this.tlsService.stopping || !this.tlsService.retryEnabled) {
                    this.tlsService.handleLoginResult("", null);
                    return;
                }
                this.tlsService.handler.sendEmptyMessage(20000);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException unused3) {
                }
                this.tlsService.retryLogin();
                return;
            }
            CipherEngine cipherEngine3 = new CipherEngine();
            cipherEngine3.initWithKey(cipherAlgorithm, cipherKeySize, aesKey);
            String encodeToString2 = Base64.encodeToString(cipherEngine3.encryptCbc(this.tlsService.password.getBytes(), null, false), 2);
            try {
                if (this.tlsService.loginThread != null && this.tlsService.loginThread.isAlive()) {
                    this.tlsService.loginTask.shutdownConnection();
                    this.tlsService.loginThread.interrupt();
                    this.tlsService.loginThread = null;
                }
                String deviceInfo2 = UrlBuilder.buildDeviceInfo(this.tlsService.appContext, AxMainService.clientIp, DcubeVpnTlsService.clientType).toString();
                boolean z3 = encodeToString2 != null && encodeToString2.length() > 0;
                Boolean forceLogin2;
                try {
                    forceLogin2 = VpnSettings.prefs.getBoolean("forceLogin", false);
                } catch (Exception prefError) {
                    forceLogin2 = Boolean.FALSE;
                }
                this.tlsService.loginTask = new LoginTask2(VpnSettings.getDecryptedPref("authServerAddr"), Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue(), VpnSettings.isDevicePortSsl(), this.tlsService.userId, !z3 ? this.tlsService.password : encodeToString2, forceLogin2, z3, deviceInfo2, null, this.tlsService);
                this.tlsService.loginThread = new Thread(this.tlsService.loginTask);
                this.tlsService.loginThread.start();
            } catch (Exception e4) {
            }
        }
    }
}
