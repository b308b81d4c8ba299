/*
 * Fetches the body of a URL as text on a background thread, following a bounded chain of
 * redirects, and reports the outcome either to an IHTTPCallback or as a Bundle-carrying Message
 * sent through an Android Handler. Both fetch methods take the same path: open an HTTP or HTTPS
 * connection, apply timeouts, connect, require an expected content type, follow redirect status
 * codes, then read the body line by line. Each hop stores its URL in the shared static serverURL.
 * Failures are reported as numeric codes: 206019 for connection, stream or exception failures,
 * 209010 for content type, 209011 for redirects and 209013 for an empty body.
 */
package com.priretec.onepass.fido.client.https;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.http.RaonHttpManager;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.LogStrings;
import com.priretec.onepass.HttpStrings;
import com.priretec.onepass.token.TokenStrings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * All members are static, so concurrent fetches share serverURL and the timeout values rather than
 * holding per-request state.
 */
public class HTTPRequest {
	private static final String CLASS_NAME = "HTTPRequest";
    /**
     * These four keys are the Bundle keys that buildResultMessage writes, so a Handler receiving a
     * result reads them back under the same names.
     */
    public  static final String RESULT       = "RESULT";
    public  static final String ERRORCODE    = "ERRORCODE";
    public  static final String ERRORMSG     = "ERRORMSG";
    public  static final String DATA         = "DATA";
    
    /**
     * Converted from seconds to milliseconds once, when the class is initialised; a later change
     * to the RaonHttpManager setting does not reach these fields.
     */
    private static int TIMEOUT_CONN = RaonHttpManager.getConnectionTimeoutSec() * 1000;
    
    private static int TIMEOUT_READ = RaonHttpManager.getReadTimeoutSec() * 1000;
    
    /**
     * Overwritten on every redirect hop of every fetch, so after concurrent calls it holds
     * whichever URL was assigned last, not necessarily the one belonging to a given request.
     */
    private static String serverURL = null;
    public static int timeout = 0;
    public static String facetexpired = null;
    
    public static int getConnectTimeout() {
        return TIMEOUT_CONN;
    }
    
    public static int getReadTimeout() {
        return TIMEOUT_READ;
    }
    
    /**
     * Public entry to buildResultMessage so other classes can build a Message with the same Bundle
     * layout the fetch methods send.
     */
    public static Message newResultMessage( boolean result, String strData, int nErrorCode, String strErrorMsg, Handler sendMsgHandler ) {
        return buildResultMessage(result,strData,nErrorCode,strErrorMsg,sendMsgHandler);
    }
    
    /**
     * Returns its argument unchanged, so callers can store and use the URL in one expression.
     */
    public  static String setServerURL( String StrURL ) {
        serverURL = StrURL;
        return StrURL;
    }
    
    /**
     * Returns as soon as the worker thread is started; onResult or onResponse is later invoked on
     * that worker thread, not on the caller's thread, so a callback that touches UI must switch
     * threads itself.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fetchWithCallback(final String strURL, final IHTTPCallback callback) {
        OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode("") + strURL);

        Thread thread = new Thread() {
            public void run() {
                HttpURLConnection conn      = null;
                BufferedReader    reader    = null;
                InputStreamReader in        = null;
                URL               url       = null;
                // redirect holds the URL for the next hop, encounter caps the number of redirects
                // followed and count records how many have been followed so far.
                String            redirect  = strURL;
                final int         encounter = 5;
                int               count     = 0;
                
                OnePassLogger.d(CLASS_NAME, RpContext.decode(""), MetadataTOCJwt.decode(""));
                try {
                    OnePassLogger.d(CLASS_NAME, RpContext.decode(""), MetadataTOCJwt.decode(""));
                    RaonUtil.startTiming(RpContext.decode(""));
                    // follow redirects, at most encounter times
                    while (true) {
                        setServerURL(redirect);
                        url = new URL(redirect);
                        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode("") + redirect);
                        // Only an https scheme gets the HTTPS path; any other scheme that URL
                        // accepts falls to the plain HttpURLConnection branch.
                        if ((url.getProtocol()).equalsIgnoreCase("https")) {
                            conn = (HttpsURLConnection) url.openConnection();
                            // When trustHosts returns null the connection keeps the platform's
                            // default socket factory.
                            SSLContext sslContext = RaonHttpRequest.trustHosts();
                            if (null!=sslContext) {
                                ((HttpsURLConnection)conn).setSSLSocketFactory( sslContext.getSocketFactory() );
                            }
                        } else {
                            conn = (HttpURLConnection) url.openConnection();
                        }

                        // check instance of the HttpURLConnection.
                        if (conn == null) {
                            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode(""));
                            callback.onResponse(206019, MetadataTOCJwt.decode(""));
                            OnePassLogger.d(CLASS_NAME, RpContext.decode(""), MetadataTOCJwt.decode(""));
                            return;
                        }

                        // set http parameter(timeout, request method, header property, using cache, use caches)
                        conn.setConnectTimeout(getConnectTimeout());
                        // getConnectTimeout and getReadTimeout return milliseconds, matching what
                        // HttpURLConnection expects.
                        conn.setReadTimeout(getReadTimeout());
                        conn.setRequestMethod(RpContext.decode(""));
                        conn.setRequestProperty(MetadataTOCJwt.decode(""), RpContext.decode(""));
                        conn.setRequestProperty(MetadataTOCJwt.decode(""), RpContext.decode(""));
                        conn.setRequestProperty(MetadataTOCJwt.decode(""), RpContext.decode(""));
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setDefaultUseCaches(false);
                        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode(""));
                        // connect is followed immediately by getContentType, which reads the
                        // response headers, so the content type check runs before the status code
                        // is ever examined.
                        conn.connect();

                        String responseType = conn.getContentType();
                        // Because this check comes first, a redirect response whose content type
                        // lacks the expected marker fails with 209010 instead of being followed.
                        if (responseType == null || (!responseType.contains(MetadataTOCJwt.decode("")))) {
                            OnePassLogger.e(CLASS_NAME, RpContext.decode(""), MetadataTOCJwt.decode(""));
                            callback.onResponse(209010, RpContext.decode("") + responseType);
                            OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode(""));
                            return;
                        }
                        int responseCode = conn.getResponseCode();
                        OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode("") + responseCode);
                        // Treats 300 to 303, 305 and 307 as redirects; 304, 306 and every code
                        // outside that range leave the loop and go on to read the body.
                        if (responseCode >= 300 && responseCode <= 307 && responseCode != 306 && responseCode != 304) {
                            String strTest = conn.getHeaderField(MetadataTOCJwt.decode(""));
                            if (strTest == null || (!strTest.contains(RpContext.decode("")))) {
                                OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode(""));
                                // A redirect whose header does not pass the check ends the loop,
                                // and the body of that redirect response itself is then read as
                                // the result.
                                break;
                            } else {
                                redirect = conn.getHeaderField(MetadataTOCJwt.decode(""));
                                // The cap is tested before count is incremented. With encounter 5,
                                // redirects are followed at counts 0 through 4, count reaches 5,
                                // and a sixth redirect response fails with 209011, so at most six
                                // requests are made.
                                if (redirect == null || count >= encounter) {
                                    callback.onResponse(209011, RpContext.decode(""));
                                    return;
                                }
                                count++;
                            }
                        } else {
                            OnePassLogger.i(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode(""));
                            break;
                        }
                    }
                    // HttpURLConnection.getInputStream throws for status codes of 400 and above,
                    // so such responses reach the catch block and are reported as 206019 with the
                    // exception message.
                    InputStream is = conn.getInputStream();
                    if (is == null) {
                        OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode(""));
                        callback.onResponse(206019, MetadataTOCJwt.decode(""));
                        OnePassLogger.d(CLASS_NAME, RpContext.decode(""), MetadataTOCJwt.decode(""));
                        return;
                    }

                    // result data
                    in = new InputStreamReader(is, "UTF-8");
                    // The body is decoded as UTF-8 regardless of any charset named in the response
                    // headers.
                    reader = new BufferedReader(in);
                    OnePassLogger.i(CLASS_NAME, RpContext.decode(""), MetadataTOCJwt.decode(""));
                    String line;
                    StringBuilder builder = new StringBuilder();
                    // readLine strips line terminators, so each line gets a decoded suffix
                    // appended; the result therefore always ends with that suffix after its last
                    // line.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + RpContext.decode(""));
                    }
                    // reader and in are set to null after closing so the finally block does not
                    // close them again on the success path.
                    reader.close();
                    reader = null;
                    in = null;
                    RaonUtil.endTiming(MetadataTOCJwt.decode(""));
                    // A response with no lines yields an empty builder and is reported as 209013
                    // rather than passed to onResult.
                    if(builder.toString()==null || builder.toString().equals("") ) {
                        OnePassLogger.e(CLASS_NAME, RpContext.decode(""), MetadataTOCJwt.decode(""));
                        callback.onResponse(209013, RpContext.decode(""));
                        OnePassLogger.d(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode(""));
                        return;
                    }
                    // onResult receives the whole body including the suffix appended to each line.
                    callback.onResult(builder.toString());
                    
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.decode(""), RpContext.decode("") + e.getMessage());
                    // getMessage can be null, in which case onResponse receives a null message
                    // alongside 206019.
                    callback.onResponse(206019, e.getMessage());
                } finally {
                    // Runs on every exit path, including the early returns inside the loop, so the
                    // final connection is always disconnected.
                    if (conn != null)
                        conn.disconnect();
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        // The thread is not joined or kept, so the caller has no handle to cancel or wait for the
        // request.
        thread.start();
        OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode(""));
    }

    /**
     * Same request sequence as fetchWithCallback, but every outcome is delivered by sending a
     * Message to sendMsgHandler, which runs it on that Handler's looper thread.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fetchWithHandler(final String strURL, final Handler sendMsgHandler) {
        OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode("") + strURL);
        
        Thread thread = new Thread() {

            public void run() {
                HttpURLConnection conn      = null;
                BufferedReader    reader    = null; 
                InputStreamReader in        = null;
                URL               url       = null; 
                
                String            redirect  = strURL;
                final int         encounter = 5;
                int               count     = 0;
                boolean           loop      = false;
                
                try {
                    OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), HttpStrings.decode(""));
                    RaonUtil.startTiming(TokenStrings.decode(""));
                    // follow redirects, at most encounter times
                    loop = true;
                    // loop is cleared at the start of each pass and set again only when a redirect
                    // is to be followed, so any other outcome ends the loop after one pass.
                    while (loop) {
                        loop = false;
                        setServerURL(redirect);
                        url = new URL(redirect);
                        OnePassLogger.i(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode("") + redirect);
                        if ((url.getProtocol()).equalsIgnoreCase("https")) {
                            conn = (HttpsURLConnection) url.openConnection();
                            SSLContext sslContext = RaonHttpRequest.trustHosts();
                            if (null!=sslContext) {
                                ((HttpsURLConnection)conn).setSSLSocketFactory( sslContext.getSocketFactory() );
                            }
                        } else {
                            conn = (HttpURLConnection) url.openConnection();
                        }
                        // check instance of the HttpURLConnection
                        if (conn == null) {
                            OnePassLogger.e(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode(""));
                            // Every failure path sends a Message with RESULT false, DATA null and
                            // the error code in ERRORCODE.
                            sendMsgHandler.sendMessage(newResultMessage(false, null, 206019, HttpStrings.decode(""), sendMsgHandler));
                            OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), HttpStrings.decode(""));
                            return;
                        }

                        // set http parameter(timeout, request method, header property, using cache, use caches)
                        conn.setConnectTimeout(getConnectTimeout());
                        conn.setReadTimeout(getReadTimeout());
                        conn.setRequestMethod(TokenStrings.decode(""));
                        conn.setRequestProperty(HttpStrings.decode(""), TokenStrings.decode(""));
                        conn.setRequestProperty(HttpStrings.decode(""), TokenStrings.decode(""));
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setDefaultUseCaches(false);
                        conn.setRequestProperty(HttpStrings.decode(""),TokenStrings.decode(""));

                        OnePassLogger.i(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode(""));
                        conn.connect();
                        
                        String responseType = conn.getContentType();
                        if (responseType == null || (!responseType.contains(HttpStrings.decode("")))) {
                            OnePassLogger.e(CLASS_NAME, TokenStrings.decode(""), HttpStrings.decode(""));
                            sendMsgHandler.sendMessage(newResultMessage(false, null, 209010, TokenStrings.decode("") + responseType, sendMsgHandler));
                            OnePassLogger.d(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode(""));
                            return;
                        }
                        int responseCode = conn.getResponseCode();
                        OnePassLogger.i(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode("") + responseCode);
                        if (responseCode >= 300 && responseCode <= 307 && responseCode != 306 && responseCode != 304) {
                            String strTest = conn.getHeaderField(HttpStrings.decode(""));
                            // When the header check fails, loop stays false and the body of this
                            // redirect response is read, matching the break in fetchWithCallback.
                            if (strTest == null || (!strTest.contains(TokenStrings.decode("")))) {
                                OnePassLogger.i(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode(""));
                            } else {
                                redirect = conn.getHeaderField(HttpStrings.decode(""));
                                if (redirect == null || count >= encounter) {
                                    OnePassLogger.e(CLASS_NAME, TokenStrings.decode(""), HttpStrings.decode(""));
                                    sendMsgHandler.sendMessage(newResultMessage(false, null, 209011, TokenStrings.decode(""), sendMsgHandler));
                                    OnePassLogger.d(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode(""));
                                    return;
                                }
                                count++;
                                // Requesting another pass is what follows the redirect; count
                                // still limits this to five redirects as in fetchWithCallback.
                                loop = true;
                            }
                        } else {
                            OnePassLogger.i(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode(""));
                        }
                    }
                    // As in fetchWithCallback, an error status makes getInputStream throw, so the
                    // failure is reported from the catch block with code 206019.
                    InputStream is = conn.getInputStream();
                    if (is == null) {
                        OnePassLogger.e(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode(""));
                        sendMsgHandler.sendMessage(newResultMessage(false, null, 206019, HttpStrings.decode(""), sendMsgHandler));
                        OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), HttpStrings.decode(""));
                        return;
                    }
                    // result data
                    in = new InputStreamReader(is, "UTF-8");
                    OnePassLogger.i(CLASS_NAME, TokenStrings.decode(""), HttpStrings.decode(""));
                    reader = new BufferedReader(in);
                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + TokenStrings.decode(""));
                    }
                    reader.close();
                    reader = null;
                    in = null;
                    RaonUtil.endTiming(HttpStrings.decode(""));
                    if(builder.toString()==null || builder.toString().equals("") ) {
                        OnePassLogger.e(CLASS_NAME, TokenStrings.decode(""), HttpStrings.decode(""));
                        sendMsgHandler.sendMessage(newResultMessage(false, null, 209013, TokenStrings.decode(""), sendMsgHandler));
                        OnePassLogger.d(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode(""));
                        return;
                    }
                    Message msg = sendMsgHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(RESULT, true);
                    bundle.putString(DATA, builder.toString());
                    msg.setData(bundle);
                    // The success Message carries RESULT true, the body in DATA, ERRORCODE 0 and a
                    // null ERRORMSG.
                    sendMsgHandler.sendMessage(newResultMessage(true, builder.toString(), 0, null, sendMsgHandler));
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, HttpStrings.decode(""), TokenStrings.decode("") + e.getMessage());
                    // e.getMessage may be null, so ERRORMSG can be null even on failure; receivers
                    // should rely on RESULT and ERRORCODE.
                    sendMsgHandler.sendMessage(newResultMessage(false, null, 206019, e.getMessage(), sendMsgHandler));
                } finally {
                    if (conn != null)
                        conn.disconnect();
                    // On the success path in and reader were already set to null after closing, so
                    // these closes only run when an exception or early return left them open.
                    if (in!= null) {
                        try { in.close(); } catch (Exception e) {}
                    }
                    if (reader!= null) {
                        try { reader.close(); } catch (Exception e) {}
                    }
                }
            }
        };
        thread.start();
        OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode(""));
    }
    
    /**
     * Logs every field before packing it, so on success the full response body passes through the
     * logger.
     */
    private static Message buildResultMessage( boolean result, String data, int errorCode, String errorMsg, Handler sendMsgHandler) {
        OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode("") + result);
        OnePassLogger.i(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode("") + data);
        OnePassLogger.i(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode("") + errorCode);
        OnePassLogger.i(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode("") + errorMsg);
        
        // obtainMessage takes the Message from the Handler, so its target is already that Handler
        // and sendMessage on the same Handler delivers it there.
        Message msg = sendMsgHandler.obtainMessage();
        Bundle bundle = new Bundle();   
        bundle.putBoolean   (RESULT,    result);
        bundle.putInt       (ERRORCODE, errorCode);
        bundle.putString    (ERRORMSG,  errorMsg);
        bundle.putString    (DATA,      data);
        msg.setData(bundle);
        
        OnePassLogger.d(CLASS_NAME, TokenStrings.decode(""), LogStrings.decode(""));
        return msg;
    }
}
