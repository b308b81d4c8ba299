/*
 * Sends one request body over an HttpURLConnection and collects the text reply. There are two ways
 * to call it. The callback form of response does the exchange on its own thread and reports
 * through IRaonHTTPCallback. The Handler form goes through responseToAsync to responseToSync,
 * which packs the outcome into a Bundle posted to the Handler. Both paths read their timeouts and
 * extra headers from RaonHttpManager. Secure connections get their SSLContext from trustHosts.
 * getServerCert pulls the server's leaf certificate so it can be attached as channel-binding data.
 */
package com.priretec.onepass.common.http;

import app.util.GeneralUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;
import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPCommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.security.cert.X509Certificate;

/**
 * Every member is static, so requests share no per-instance state; each call opens, reads and
 * disconnects its own connection.
 */
public class RaonHttpRequest {
	
	private static final String TAG = "RaonHTTPRequest";
	
	public static int timeout;
	
	/**
	 * Operation codes for the callback form of response; they choose what goes in the second
	 * argument of onSuccess.
	 */
	public static final int UAF_Operation = 1;
	public static final int UAF_Operation_Completion = 2;
	
	/**
	 * Bundle keys filled by responseToSync. RESULT is true only for a 200 or 201 reply with a
	 * non-empty body, and COMMAND_ID echoes the caller's command on every outcome.
	 */
	public static final String RESULT = "RESULT";
	public static final String COMMAND_ID = "COMMAND_ID";
	public static final String DATA = "DATA";
	
	/**
	 * ERRORCODE holds the HTTP status for a non-200/201 reply, or 206019 when an exception was
	 * thrown. ERRORMSG holds the status message or the exception message.
	 */
	public static final String ERRORCODE = "ERRORCODE";
	public static final String ERRORMSG = "ERRORMSG";
	
	/**
	 * Key under which responseToSync stores the header field read after a successful reply.
	 */
	public static final String JWT = "";
	
	public static final String SESSIONKEY = "sessionKey";
	
	/**
	 * Returns the encoded form of the first certificate the server presented, or null when the
	 * certificates cannot be read; the failure is only logged.
	 */
	public static byte[] getServerCert(HttpsURLConnection urlConnection) {
		OnePassLogger.d(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
		
		Certificate[] certs = null;
		byte[] encodedCert = null;
		try {
			// getServerCertificates throws when the connection has no established secure session;
			// the catch then leaves the result null.
			certs = urlConnection.getServerCertificates();
			// Index 0 is the peer's own certificate; the rest of the chain is ignored.
			encodedCert = certs[0].getEncoded();
		} catch (Exception e) {
			OnePassLogger.d(TAG, CertInfo.decode(""), e.getMessage());
		}
		
		OnePassLogger.d(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
		return encodedCert;
	}
	
	/**
	 * Returns at once; the exchange runs on a new thread, so onSuccess and onError fire on that
	 * thread, not the caller's. Code 206019 covers SSL setup failure, a non-200/201 status and any
	 * exception; 206021 means an empty body. If the operation matches neither constant, a
	 * successful reply only logs an error and no callback fires.
	 */
	public static void response(final String _url, final int _operation, final String _data, final IRaonHTTPCallback _callback) {
		final StringBuilder sb = new StringBuilder();
		final String url = _url;
		final int operation = _operation;
		
		final Thread responseThread = new Thread() {
			@Override
			public void run() {
				OnePassLogger.d(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
				OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble("") + url);
				OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble("") + operation);
				OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble("") + _data);
				
				String checkTimeTag = AcceptedAaidInfo.unscramble("");
				OPCommonUtil.checkTimeStart(checkTimeTag);
				
				HttpURLConnection urlConnection = null;
				OutputStream out = null;
				InputStreamReader in = null;
				BufferedReader reader = null;
				
				try {
					URL connectUrl = new URL(url);
					
					// When the protocol equals the decoded constant, the connection is treated as
					// an HttpsURLConnection; any other protocol takes the plain branch.
					if (AcceptedAaidInfo.unscramble("").equalsIgnoreCase(connectUrl.getProtocol())) {
						OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
						
						// trustHosts returns null if the SSLContext cannot be built. The request
						// is then dropped with 206019 before any connection opens, and finally has
						// nothing to close.
						SSLContext sslContext = RaonHttpRequest.trustHosts();
						if (sslContext == null) {
							_callback.onError(206019, AcceptedAaidInfo.unscramble(""));
							return;
						}
						
						HttpsURLConnection tempUrlConnection = null;
						OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
						tempUrlConnection = (HttpsURLConnection) connectUrl.openConnection();
						urlConnection = tempUrlConnection;
						
						// A socket factory registered on RaonHttpManager takes precedence; the
						// trustHosts context, which must still be non-null above, is only the
						// fallback.
						if (RaonHttpManager.getSSLSocketFactory() != null) {
							tempUrlConnection.setSSLSocketFactory(RaonHttpManager.getSSLSocketFactory());
						} else {
							tempUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
						}
					} else {
						OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
						urlConnection = (HttpURLConnection) connectUrl.openConnection();
					}
					
					if (urlConnection != null) {
						String data = _data;
						
						// Timeouts come from RaonHttpManager in seconds, scaled here; a setting of
						// 10 seconds gives 10000 ms.
						urlConnection.setConnectTimeout(getConnectTimeout());
						urlConnection.setReadTimeout(getReadTimeout());
						urlConnection.setRequestMethod(AcceptedAaidInfo.unscramble(""));
						urlConnection.setDoInput(true);
						// Output must be enabled before getOutputStream is called, or that call
						// throws.
						urlConnection.setDoOutput(true);
						urlConnection.setUseCaches(false);
						urlConnection.setDefaultUseCaches(false);
						
						urlConnection.setRequestProperty(AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
						urlConnection.setRequestProperty(AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
						
						// Manager headers are applied after the defaults, and setRequestProperty
						// replaces an existing value, so a manager key with the same name
						// overrides a default header.
						HashMap<String, String> propertyMap = RaonHttpManager.getRequestProperty();
						if (propertyMap != null) {
							Set<String> set = propertyMap.keySet();
							for (String key: set) {
								OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
								String value = propertyMap.get(key);
								OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble("") + key + AcceptedAaidInfo.unscramble("") + value);
								urlConnection.setRequestProperty(key, value);
							}
						}
						
						OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
						// A null _data throws here and ends as onError 206019. The body is encoded
						// with the platform default charset.
						out = urlConnection.getOutputStream();
						out.write(data.getBytes());
						out.flush();
						out.close();
						
						// Nulling the stream after closing it leaves finally to close it only when
						// writing failed partway.
						out = null;
						
						OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
						
						// getResponseCode sends the request and reads the status; only 200 and 201
						// are treated as success.
						int resCode = urlConnection.getResponseCode();
						if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_CREATED) {
							OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
							in = new InputStreamReader(urlConnection.getInputStream(), AcceptedAaidInfo.unscramble(""));
							OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
							reader = new BufferedReader(in);
							
							// readLine strips line terminators, so each line is re-appended with
							// the decoded separator; "a\r\nb" becomes "a", separator, "b",
							// separator.
							while (true) {
								String line = reader.readLine();
								if (line == null) {
									break;
								}
								sb.append(line + AcceptedAaidInfo.unscramble(""));
							}
							
							reader.close();
							reader = null;
							in = null;
							
							OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
							OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
							OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
							
							// The header is read before disconnect, since the connection is
							// unusable afterwards.
							String responseMessage = urlConnection.getHeaderField(AcceptedAaidInfo.unscramble(""));
							OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble("") + responseMessage);
							
							urlConnection.disconnect();
							
							OPCommonUtil.checkTimeEnd(AcceptedAaidInfo.unscramble(""));
							
							// sb.toString() is never null, so this test reduces to checking that
							// the body is non-empty.
							if (sb.toString() != null && !sb.toString().equals("")) {
								OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble("") + sb.toString());
								
								// For UAF_Operation the second argument is the channel-binding
								// JSON. The certificate is added only on the secure branch and
								// only when getServerCert returned non-null.
								if (operation == UAF_Operation) {
									RaonChannelBinding cb = new RaonChannelBinding();
									if (AcceptedAaidInfo.unscramble("").equalsIgnoreCase(connectUrl.getProtocol())) {
										byte[] tlsServerCertificate = getServerCert((HttpsURLConnection) urlConnection);
										if (tlsServerCertificate != null)
											cb.setTLSServerCertificate(tlsServerCertificate);
									}
									
									_callback.onSuccess(sb.toString(), cb.toJSON(), responseMessage);
								} else if (operation == UAF_Operation_Completion) {
									// For completion the original request body is passed back
									// unchanged in place of channel-binding data.
									_callback.onSuccess(sb.toString(), _data, responseMessage);
								} else {
									OnePassLogger.e(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
								}
							} else {
								OnePassLogger.i(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
								_callback.onError(206021, AcceptedAaidInfo.unscramble(""));
							}
						} else {
							// Any other status becomes 206019, with the status code appended to
							// the message.
							_callback.onError(206019, AcceptedAaidInfo.unscramble("") + resCode);
						}
					}
				} catch (Exception e) {
					// Malformed URLs, timeouts and I/O errors all land here. So does an exception
					// thrown from inside onSuccess, which means a caller can receive onError after
					// onSuccess. The message may be null.
					OnePassLogger.e(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble("") + e.getMessage());
					_callback.onError(206019, e.getMessage());
				} finally {
					// Streams still non-null here were left open by an exception; close failures
					// are swallowed so the callback outcome stands.
					if (in != null) {
						try {
							in.close();
						} catch (Exception ignored) {}
					}
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
						}
					}
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (Exception e) {
						}
					}
				}
				OnePassLogger.d(TAG, AcceptedAaidInfo.unscramble(""), AcceptedAaidInfo.unscramble(""));
			}
		};
		responseThread.start();
	}
	
	/**
	 * Handler variant: delegates to responseToAsync, and the result arrives as a Message whose
	 * data is the Bundle from responseToSync.
	 */
	public static void response(final String _url, final String _command, final String _data, final Handler _handler) {
		OnePassLogger.d(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
		
		responseToAsync(_url, _command, _data, _handler);
		
		OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
	}
	
	/**
	 * Reads the leaf certificate from the first session ID the client session cache enumerates.
	 * The chosen session therefore depends on enumeration order when several are cached. It
	 * returns null for a null context, an empty cache or any exception.
	 */
	public static byte[] getServerCert(SSLContext sslContext) {
		OnePassLogger.d(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
		
		byte[] encodedCert = null;
		
		if (sslContext != null) {
			SSLSessionContext sessionContext = sslContext.getClientSessionContext();
			Enumeration<byte[]> enums = sessionContext.getIds();
			
			if (enums != null && enums.hasMoreElements()) {
				byte[] sessionId = enums.nextElement();
				try {
					SSLSession ss = sessionContext.getSession(sessionId);
					// getPeerCertificateChain returns the javax.security.cert types, which is why
					// that X509Certificate import is used instead of the java.security.cert one.
					X509Certificate[] certs = ss.getPeerCertificateChain();
					encodedCert = certs[0].getEncoded();
					
					OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
					OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode("") + certs[0].getIssuerDN());
					OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode("") + certs[0].getSubjectDN());
				} catch (Exception e) {
					String message = KSHsm.decryptString("");
					GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, CertInfo.decode("")), TAG, message);
				}
				OnePassLogger.d(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
				return encodedCert;
			}
			
		}
		OnePassLogger.d(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
		return encodedCert;
	}
	
	/**
	 * 응답의 connection timeout 시간을 체크한다.
	 * 
	 * @return connection timeout 시간(밀리초)
	 */
	public static int getConnectTimeout() {
		return connectTimeoutMillis();
	}
	
	/**
	 * 응답의 read timeout 시간을 체크한다.
	 * 
	 * @return read timeout 시간(밀리초)
	 */
	public static int getReadTimeout() {
		return readTimeoutMillis();
	}
	
	private static int readTimeoutMillis() {
		// Seconds to milliseconds in int arithmetic; settings up to 2147483 seconds fit after
		// scaling by 1000.
		return (RaonHttpManager.getReadTimeoutSec() * 1000);
	}
	
	private static int connectTimeoutMillis() {
		return (RaonHttpManager.getConnectionTimeoutSec() * 1000);
	}
	
	/**
	 * Runs responseToSync on a new thread and posts the resulting Bundle to the handler, whose
	 * handleMessage then runs on that handler's looper thread.
	 */
	public static void responseToAsync(final String url, final String command, final String data, final Handler handler) {
		OnePassLogger.d(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
		
		Thread responseThread = new Thread() {
			@Override
			public void run() {
				Bundle response = responseToSync(url, command, data);
				Message message = new Message();
				message.setData(response);
				handler.sendMessage(message);
			}
		};
		responseThread.start();
		
		OnePassLogger.e(TAG, CertInfo.decode(""), "");
	}
	
	/**
	 * Blocks until the exchange finishes, so it belongs off the Android main thread. Failures are
	 * reported inside the returned Bundle rather than thrown, and COMMAND_ID is set on every path
	 * inside the try.
	 */
	public static Bundle responseToSync(String _url, String _command, String _data) {
		StringBuilder sb = null;
		final String url = _url;
		final String command = _command;
		final String data = _data;
		
		OnePassLogger.d(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
		OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString("") + url);
		OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString("") + command);
		OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString("") + data);
		
		Bundle bundle = new Bundle();
		
		String checkTimeTag = CertInfo.decode("") + command + KSHsm.decryptString("");
		OPCommonUtil.checkTimeStart(checkTimeTag);
		
		HttpURLConnection urlConnection = null;
		OutputStream out = null;
		InputStreamReader in = null;
		BufferedReader reader = null;
		
		try {
			URL connectUrl = new URL(url);
			
			OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
			
			// Unlike the callback path, a null trustHosts result does not stop the request. The
			// connection keeps its default socket factory, and RaonHttpManager's socket factory is
			// not consulted.
			if (CertInfo.decode("").equalsIgnoreCase(connectUrl.getProtocol())) {
				SSLContext sslContext = trustHosts();
				
				OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
				
				HttpsURLConnection tempUrlConnection = null;
				tempUrlConnection = (HttpsURLConnection) connectUrl.openConnection();
				urlConnection = tempUrlConnection;
				if (sslContext != null) {
					tempUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				}
			} else {
				OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
				urlConnection = (HttpURLConnection) connectUrl.openConnection();
			}
			
			if (urlConnection != null) {
				urlConnection.setConnectTimeout(connectTimeoutMillis());
				urlConnection.setReadTimeout(readTimeoutMillis());
				urlConnection.setRequestMethod(KSHsm.decryptString(""));
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.setDefaultUseCaches(false);
				
				urlConnection.setRequestProperty(CertInfo.decode(""), KSHsm.decryptString(""));
				
				HashMap<String, String> propertyMap = RaonHttpManager.getRequestProperty();
				if (propertyMap != null) {
					Set<String> set = propertyMap.keySet();
					for (String key: set) {
						OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
						String value = propertyMap.get(key);
						OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString("") + key + CertInfo.decode("") + value);
						urlConnection.setRequestProperty(key, value);
					}
				}
				
				OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
				out = urlConnection.getOutputStream();
				out.write(data.getBytes());
				out.flush();
				out.close();
				
				out = null;
				
				OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
				int resCode = urlConnection.getResponseCode();
				
				OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode("") + resCode);
				
				// Only 200 and 201 read the body; any other status fills ERRORCODE and ERRORMSG
				// instead.
				if (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_CREATED) {
					OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
					in = new InputStreamReader(urlConnection.getInputStream(), KSHsm.decryptString(""));
					OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
					reader = new BufferedReader(in);
					// The builder exists only on the success path; finally clears it whenever it
					// was created.
					sb = new StringBuilder();
					
					while (true) {
						String line = reader.readLine();
						if (line == null) {
							break;
						}
						sb.append(line + CertInfo.decode(""));
					}
					
					reader.close();
					reader = null;
					in = null;
					
					OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
					OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
					OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
					
					// The header is read before disconnect; the connection is nulled afterwards so
					// nothing later touches it.
					String responseMessage = urlConnection.getHeaderField(KSHsm.decryptString(""));
					
					urlConnection.disconnect();
					urlConnection = null;
					
					OPCommonUtil.checkTimeEnd(CertInfo.decode("") + command + KSHsm.decryptString(""));
					
					// An empty body yields RESULT false with no ERRORCODE, which tells it apart
					// from an HTTP failure.
					if (sb.toString() != null && !sb.toString().equals("")) {
						OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString("") + sb.toString());
						
						bundle.putBoolean(RESULT, true);
						bundle.putString(COMMAND_ID, command);
						bundle.putString(DATA, sb.toString());
						// responseMessage is null when the header is absent; the Bundle stores
						// that null under the key.
						bundle.putString(JWT, responseMessage);
						sb.setLength(0);
					} else {
						OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
						bundle.putBoolean(RESULT, false);
						bundle.putString(COMMAND_ID, command);
						sb.setLength(0);
					}
				} else {
					OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
					// For failed statuses the reason phrase from the status line is reported; it
					// may be null.
					String responseMessage = urlConnection.getResponseMessage();
					OnePassLogger.i(TAG, CertInfo.decode(""), KSHsm.decryptString("") + responseMessage);
					
					bundle.putBoolean(RESULT, false);
					bundle.putString(COMMAND_ID, command);
					bundle.putInt(ERRORCODE, resCode);
					bundle.putString(ERRORMSG, responseMessage);
				}
			}
		} catch (Exception e) {
			OnePassLogger.e(TAG, CertInfo.decode(""), KSHsm.decryptString("") + e.getMessage());
			
			// An exception maps to error code 206019, with the exception's message, which may be
			// null.
			bundle.putBoolean(RESULT, false);
			bundle.putString(COMMAND_ID, command);
			bundle.putInt(ERRORCODE, 206019);
			bundle.putString(ERRORMSG, e.getMessage());
		} finally {
			// Streams still open after an exception are closed quietly here; close errors are
			// ignored.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e2) {
				}
			}
			if (sb != null) {
				sb.setLength(0);
			}
		}
		OnePassLogger.d(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
		
		return bundle;
	}
	
	/**
	 * Builds a new SSLContext on each call, using the protocol named by a decoded constant. Trust
	 * decisions go to RaonExtendedTrustManager, null key managers fall back to provider defaults,
	 * and any failure returns null.
	 */
	public static SSLContext trustHosts() {
		OnePassLogger.d(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
		
		SSLContext sslContext = null;
		
		try {
			OnePassLogger.i(TAG, KSHsm.decryptString(""), CertInfo.decode(""));
			
			sslContext = SSLContext.getInstance(KSHsm.decryptString(""));
			sslContext.init(null, new TrustManager[] { new RaonExtendedTrustManager() }, new SecureRandom());
		} catch (Exception e) {
			String message = CertInfo.decode("");
			GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, KSHsm.decryptString("")), TAG, message);
		}
		
		OnePassLogger.d(TAG, CertInfo.decode(""), KSHsm.decryptString(""));
		
		return sslContext;
	}
}
