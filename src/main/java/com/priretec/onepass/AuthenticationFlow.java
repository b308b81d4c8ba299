/*
 * Runs one FIDO UAF authentication job on Android and reports its outcome to the caller's
 * main-thread Handler. startAuthentication builds a GetUAFRequest and posts it to the UAF request
 * URL, unless a p7Sign transaction must first be shown in OPPlainViewActivity, in which case the
 * request waits in pendingResponse. handleResult takes the UAF client result (3502) or the
 * plain-view result, may start certificate issue or update through responseHandler, and otherwise
 * calls sendAuthenticationResult, which posts the signed response to the UAF response URL. Static
 * accessors let the callback and handler objects built in the field initializers reach private
 * state. Results end in sendResult, which bundles the data into a Message and then nulls the
 * inherited context.
 */
package com.priretec.onepass;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Base64;

import com.priretec.onepass.activity.OPPlainViewActivity;
import com.priretec.onepass.biocertmanager.OPBioCertManager;
import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.biocertmanager.OPPrivateCertManager2;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.OPContextBuilder;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.CustomDataResContext;
import com.priretec.onepass.context.ReportP7SignContext;
import com.priretec.onepass.fido.client.process.UAFFacetID;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.fido.uaf.application.GetUAFRequest;
import com.priretec.onepass.fido.uaf.application.SendUAFResponse;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.state.ServerEndpoints;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.AuthenticatorVendorInfo;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;
import com.priretec.onepass.token.AuthKeyManager;

import app.util.GeneralUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits the context and sessionKey fields from RequestSettings; context is written in the
 * constructor and nulled by clearSensitiveState once any result has been sent.
 */
public class AuthenticationFlow extends RequestSettings {

    private static final String TAG = "OPAuthentication";
    /**
     * Both fields are filled by resolveJobType from the first recognised append job and stay empty
     * strings when none matches; almost every branch in this class tests these two values.
     */
    private String jobType = "";
    private String issueType = "";
    /**
     * Caller-supplied copy of the data to be signed, compared byte for byte with the decoded
     * p7Sign transaction in verifyTransactions; while null, that check always passes.
     */
    private byte[][] expectedTransactions = null;
    /**
     * Only matters for p7Sign jobs that carry a single transaction string; then the request is
     * held until the user confirms the shown text.
     */
    private boolean plainTextEnabled = false;
    private String charset = "UTF-8";
    /**
     * Holds the GetUAFRequest JSON while the plain view is on screen; handleResult sends it on
     * confirmation and sets it to null on either outcome.
     */
    private String pendingResponse = "";
    /**
     * The two certificate request codes go to the certificate managers together with
     * responseHandler; PLAIN_VIEW_REQUEST_CODE goes into the plain-view intent and is matched in
     * handleResult.
     */
    public static final int ISSUE_CERT_REQUEST_CODE = 1000;
    public static final int UPDATE_CERT_REQUEST_CODE = 1001;
    public static final int PLAIN_VIEW_REQUEST_CODE = 10002;

    private String accountId;
    private String appId;
	/**
	 * The UAF client's response message, stored by handleResult and parsed again by
	 * extractAuthenticatorIds in the issue paths; nulled by clearSensitiveState.
	 */
	private String uafMessage;
    /**
     * Set from other classes through the static setters; sendResult copies each into the result
     * bundle once, when non-empty, and then sets it back to null.
     */
    private String jsonWebToken = null;
    private String sessionKey2 = null;
    /**
     * Private certificate bytes, taken from asmResponse in the updateCert path or set through
     * setPrivateCert; sendResult encodes them into the bundle and then zeroes the array in place.
     */
    private byte[] privateCert = null;
    /**
     * Token strings from the UAF client result; when non-empty they travel in the response as the
     * spass context.
     */
    private String[] authTokens = null;
    private Handler mainHandler;
    private InfoJob infoJob;
    /**
     * Parsed ASM data from the UAF client result; it stays at its previous value, possibly null,
     * when the result bundle has no such entry, so every read in sendResult checks for null first.
     */
    private ResponseDataFromASMContext asmResponse;
    /**
     * Generated in buildChallengeContext for one main job or for bioTokenSelect, and used again in
     * sendResult to unwrap the secure token or to seed OPBioAuthKeyManager, so both calls must see
     * the same instance.
     */
    private String randomKey;
    private CustomChallengeContext customChallenge;
    /**
     * Both callbacks are built with this instance; httpCallback is passed whenever the
     * GetUAFRequest is posted, and responseCallback when the signed response is posted.
     */
    private IRaonHTTPCallback httpCallback = new AuthenticationCallback(this);
    private IRaonHTTPCallback responseCallback = new ResponseHttpCallback(this);
    
    /**
     * responseHandler is handed to every certificate issue and update call made here.
     */
    OPHandler certHandler = new BioCertResponseHandler(this);
    OPHandler responseHandler = new ResponseHandler(this);

    /**
     * A copy of this receiver, bound to this flow, is handed to OPPlainViewActivity in
     * launchPlainViewActivity.
     */
    private ResultReceiver resultReceiver = new AuthResultReceiver(this, null);

    /**
     * Read only inside launchPlainViewActivity, so it must be set before startAuthentication to
     * take effect.
     */
    public void setPlainTextEnabled(boolean enabled) {
        this.plainTextEnabled = enabled;
    }

    /**
     * Constructor.
     *
     * @param context Application context
     * @param appId App identifier
     * @param accountId Account identifier
     * @param handler Main thread handler
     */
    public AuthenticationFlow(Context context, String appId, String accountId, Handler handler) {
        OnePassLogger.d(TAG, "OPAuthentication", MetadataTOCPayload.decodeString(""));
        OnePassLogger.i(TAG, "OPAuthentication", UAFDefine.decodeXorString("") + appId);
        OnePassLogger.i(TAG, "OPAuthentication", GeneralUtils.insertMetadataAndAppend(0, "", accountId, new StringBuilder()));
        // The context is used for the facet id, the certificate managers and the plain-view
        // intent, and is set to null after any result is dispatched.
        super.context = context;
        this.appId = appId;
        this.accountId = accountId;
        this.mainHandler = handler;
        this.infoJob = null;
        this.authTokens = null;
        OnePassLogger.d(TAG, "OPAuthentication", UAFDefine.decodeXorString(""));
    }

    /**
     * The static methods below give the helper callback and handler classes access to private
     * fields and methods; each setter returns the value it stored so it can be used inline.
     */
    public static String getJobType(AuthenticationFlow flow) {
        return flow.jobType;
    }

    public static String getPendingResponse(AuthenticationFlow flow) {
        return flow.pendingResponse;
    }

    public static IRaonHTTPCallback getHttpCallback(AuthenticationFlow flow) {
        return flow.httpCallback;
    }

    public static String getUafMessage(AuthenticationFlow flow) {
        return flow.uafMessage;
    }

    public static String setSessionKey2(AuthenticationFlow flow, String sessionKey) {
        flow.sessionKey2 = sessionKey;
        return sessionKey;
    }

    public static CustomChallengeContext getCustomChallenge(AuthenticationFlow flow) {
        return flow.customChallenge;
    }

    public static String setJsonWebToken(AuthenticationFlow flow, String token) {
        flow.jsonWebToken = token;
        return token;
    }

    public static CustomChallengeContext setCustomChallenge(AuthenticationFlow flow, CustomChallengeContext challenge) {
        flow.customChallenge = challenge;
        return challenge;
    }

    /**
     * Delegates to buildChallengeContext, which returns null when the job has no append jobs.
     */
    public static CustomChallengeContext createChallengeContext(AuthenticationFlow flow, String serverChallenge) throws OPException {
        return flow.buildChallengeContext(serverChallenge);
    }

    public static InfoJob getInfoJob(AuthenticationFlow flow) {
        return flow.infoJob;
    }

    public static String getIssueType(AuthenticationFlow flow) {
        return flow.issueType;
    }

    public static String setPendingResponse(AuthenticationFlow flow, String response) {
        flow.pendingResponse = response;
        return response;
    }

    /**
     * Returns the UAF message with its challenge replaced, or an empty string if parsing fails.
     */
    public static String createAuthResponse(AuthenticationFlow flow, String message, byte[] serverChallenge) {
        return flow.buildAuthResponse(message, serverChallenge);
    }

    /**
     * Publishes the selected append job's details to OnePassSessionState; infoJob must already be
     * set by startAuthentication.
     */
    public static void prepareAdditionalInfo(AuthenticationFlow flow) {
        flow.sendAdditionalInfo();
    }

    public static void reportError(AuthenticationFlow flow, int resultCode, String resultMessage) {
        flow.sendErrorResult(resultCode, resultMessage);
    }

    public static void reportResult(AuthenticationFlow flow, int resultCode, String resultMessage, Object result) {
        flow.sendResult(resultCode, resultMessage, result);
    }

    /**
     * Stores the policy AAIDs of a server request in session state, or null when the message does
     * not parse.
     */
    public static void applyAuthenticationPolicy(AuthenticationFlow flow, String message) {
        flow.processAuthenticationRequest(message);
    }

    public static byte[] setPrivateCert(AuthenticationFlow flow, byte[] cert) {
        flow.privateCert = cert;
        return cert;
    }

    /**
     * Returns a two-element array from the first assertion of a UAF response, or null on any parse
     * failure.
     */
    public static String[] getAuthenticatorIds(AuthenticationFlow flow, String message) {
        return flow.extractAuthenticatorIds(message);
    }

    /**
     * Starts authentication process.
     *
     * @param jobInfo Authentication info
     */
    public void startAuthentication(InfoJob jobInfo) {
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        MetadataTOCPayload.decodeString("");
        // Local variable that shadows the field of the same name: here it is the outgoing
        // GetUAFRequest JSON, not the client's response.
        String uafMessage = "";
        try {
            // The request uses op "Auth" and a context carrying appId as trID, accountId as
            // deviceId and the facet id computed from the app's package.
            GetUAFRequest message = new GetUAFRequest();
            message.setOp("Auth");
            UAFContext uafContext = new UAFContext();
            uafContext.getRpc().setTrID(this.appId);
            uafContext.getRpc().setDeviceId(this.accountId);
            uafContext.getRpc().setFacetId(UAFFacetID.computeFacetId(super.context));
            message.setContext(uafContext.toJson());
            uafMessage = message.toJson();
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString("") + e.getMessage());
            sendErrorResult(206024, e.getMessage());
            OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            return;
        } 
        
        // infoJob must be assigned before resolveJobType, verifyTransactions and
        // launchPlainViewActivity, since all three read its append job list.
        this.infoJob = jobInfo;
        resolveJobType();
        OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString("") + this.jobType);
        GeneralUtils.appendAndLogInfo(new StringBuilder().insert(0, MetadataTOCPayload.decodeString("")), this.issueType,
                TAG, UAFDefine.decodeXorString(""));
                
        // For a p7Sign job whose transaction differs from expectedTransactions, error 206057 is
        // reported and nothing is sent to the server.
        if (!verifyTransactions()) {
            sendErrorResult(206057, UAFDefine.decodeXorString(""));
            return;
        }

        // When the plain view is launched, the request is only stored and is posted later from
        // handleResult once the user confirms; otherwise it is posted at once.
        if (!launchPlainViewActivity()) {
            OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + this.infoJob.getJob());
            OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + ServerEndpoints.getUafRequestUrl() + MetadataTOCPayload.decodeString(""));
            RaonHttpRequest.response(ServerEndpoints.getUafRequestUrl(), 1, uafMessage, httpCallback);
        } else {
            this.pendingResponse = uafMessage;
        }
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
    }

    /**
     * Handles the result of the UAF client operation or of the plain text view.
     *
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Result data
     */
    public void handleResult(int requestCode, int resultCode, Bundle data) {
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString("") + requestCode);
        OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString("") + resultCode);
        OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString("") + data);
        // 3502: result of the UAF client operation
        if (requestCode == 3502) {
            // -1 is Activity.RESULT_OK; any other result code takes the else branch below.
            if (resultCode == -1) {
                try {
                    // Only a UAF_OPERATION_RESULT bundle is processed; a bundle of any other type,
                    // or one without a message, leaves this method with no result sent.
                    if ("UAF_OPERATION_RESULT".equalsIgnoreCase(data.getString("UAFIntentType"))) {
                        int errorCode = data.getInt("errorCode");
                        // A non-zero client error code is passed through unchanged as the result
                        // code.
                        if (errorCode != 0) {
                            sendErrorResult(errorCode, UAFDefine.decodeXorString(""));
                            return;
                        }
                        String message = data.getString("message");
                        if (message != null) {
                            // authTokens and asmResponse must be set before the branches below,
                            // because sendAuthenticationResult and sendResult read them later.
                            this.authTokens = data.getStringArray(MetadataTOCPayload.decodeString(""));
                            String asmData = data.getString(UAFDefine.decodeXorString(""));
                            if (asmData != null) {
                                this.asmResponse = ResponseDataFromASMContext.fromJSON(asmData);
                            }
                            this.uafMessage = message;
                            // Certificate jobs split by issue type: issueCert goes to
                            // requestIssueCert or requestPrivateIssueCert depending on the type,
                            // updateCert with either type goes to requestUpdateCert, and all other
                            // jobs send the response directly with no certificate context.
                            if ("issueCert".equals(this.jobType) && MetadataTOCPayload.decodeString("").equals(this.issueType)) {
                                requestIssueCert();
                            } else if ("issueCert".equals(this.jobType) && UAFDefine.decodeXorString("").equals(this.issueType)) {
                                requestPrivateIssueCert();
                            } else if ("updateCert".equals(this.jobType)
                                    && (MetadataTOCPayload.decodeString("").equals(this.issueType)
                                    || UAFDefine.decodeXorString("").equals(this.issueType))) {
                                requestUpdateCert();
                            } else {
                                sendAuthenticationResult(message, (AdditionalBioCertResponseContext) null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (data != null) {
                    data.getInt("errorCode");
                }
                // Any non-OK client result is reported as 206000 with a null message, whatever
                // errorCode the bundle carries.
                sendErrorResult(206000, null);
            }
        } else if (requestCode == PLAIN_VIEW_REQUEST_CODE) {
            // A missing resultCode defaults to 209003; only 101200, the value sendResult treats as
            // success, releases the stored request.
            int viewResult = data.getInt("resultCode", 209003);
            String viewMessage = data.getString(MetadataTOCPayload.decodeString(""));
            if (viewResult == 101200) {
                RaonHttpRequest.response(ServerEndpoints.getUafRequestUrl(), 1, this.pendingResponse, httpCallback);
            } else {
                sendErrorResult(viewResult, viewMessage);
            }
            // Cleared on both outcomes so a repeated callback cannot resend the same request.
            this.pendingResponse = null;
        }
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
    }

    /**
     * Handles response from FIDO ASM.
     *
     * @param result FIDO authentication response
     * @param certResult BioCert response
     */
    public void sendAuthenticationResult(String result, AdditionalBioCertResponseContext certResult) {
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + result);
        UAFMessage message = null;

        try {
            // A message that does not parse is reported as 206020 and nothing is posted.
            message = UAFMessage.parse(result);
        } catch (Exception e) {
            sendErrorResult(206020, e.getMessage());
            OnePassLogger.e(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + e.getMessage());
            OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
            return;
        }

        SendUAFResponse result2 = new SendUAFResponse();
        // The client's UAF protocol message is forwarded unchanged inside a SendUAFResponse.
        result2.setUafResponse(message.getUafProtocolMessage());

        if (this.authTokens != null && this.authTokens.length > 0) {
            AdditionalSPassResponseContext spass = new AdditionalSPassResponseContext();
            spass.setAuthToken(this.authTokens);
            result2.setSpass(spass);
        }

        // When issueType is neither of the two types that use the certificate manager paths, a
        // nested type check decides whether p7Sign multi-sign data or an updateCert private
        // certificate is attached.
        if (!MetadataTOCPayload.decodeString("").equals(this.issueType) && !UAFDefine.decodeXorString("").equals(this.issueType)) {
        	if (MetadataTOCPayload.decodeString("").equals(this.issueType)) {
	            if ("p7Sign".equals(this.jobType)) {
	                // Multi-signed data from the ASM is reported with the session's output text as
	                // trId, an empty result code and a fixed message.
	                if (this.asmResponse.getMultiSignedData() != null) {
	                    OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
	                    ReportP7SignContext reportP7Sign = new ReportP7SignContext();
	                    reportP7Sign.setMultiSignedData(this.asmResponse.getMultiSignedData());
	                    reportP7Sign.setTrId(OnePassSessionState.getOutputText());
	                    reportP7Sign.setResultCode("");
	                    reportP7Sign.setResultMessage(UAFDefine.decodeXorString(""));
	                    result2.setPrivSignInfo(reportP7Sign);
	                }
	            } else if ("updateCert".equals(this.jobType)){
	            	// The private certificate is kept in the field so sendResult can return it;
	            	// the public key hash sent is the base64url form of the SHA-256 digest of the
	            	// public key info.
	            	this.privateCert = this.asmResponse.getPrivateCertificate();
	            	byte[] privatePubkeyInfo = this.asmResponse.getPrivateSequencePubkeyInfo();
	            	if (this.privateCert != null && privatePubkeyInfo != null) {
	                    OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
	                    
	                    try {
	                        
	                    	AdditionalBioCertResponseContext bioCertRespCtx = new AdditionalBioCertResponseContext();
	                    	bioCertRespCtx.setPukHash(OPBase64URLHelper.encodeToString(OPCryptoHelper.hashWithSHA256(privatePubkeyInfo)));
	                    	bioCertRespCtx.setCertificate(OPBase64URLHelper.encodeToString(this.privateCert));
	                    	
	                    	result2.setBioCert(bioCertRespCtx);
	                    } catch (Exception e) {
	                        OnePassLogger.e(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + e.toString());
	                    }
	            	}
	            }
        	}
        } else if ("issueCert".equals(this.jobType) || "updateCert".equals(this.jobType)) {
            OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
            result2.setBioCert(certResult);
        }

        // For the job types picked by needsCustomChallenge, a new challenge from the ASM replaces
        // the stored one when present.
        if (needsCustomChallenge()) {
            if (this.asmResponse.getNewcustomchallenge() != null) {
                this.customChallenge = CustomChallengeContext.fromJSON(this.asmResponse.getNewcustomchallenge());
            }
        }

        // Whatever challenge is stored at this point, including one set through
        // setCustomChallenge, is sent with the response.
        if (this.customChallenge != null) {
            result2.setCustomChallenge(this.customChallenge);
        } else {
            OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        }

        String uafResponse = result2.toJson();
        // The response goes to the UAF response URL, and its outcome is handled through
        // responseCallback.
        RaonHttpRequest.response(ServerEndpoints.getUafResponseUrl(), 2, uafResponse, responseCallback);
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
    }

    /**
     * Called on a system error; only logs.
     *
     * @param errorCode Error code
     * @param appId App identifier
     */
    public void onSystemError(short errorCode, String appId) {
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
    }

    /**
     * Sets character set for plaintext display.
     *
     * @param charset Character set
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Sets expected transaction data for verification.
     *
     * @param expectedTransactions Original transaction data
     */
    public void setExpectedTransactions(byte[][] expectedTransactions) {
        this.expectedTransactions = expectedTransactions;
    }


    /**
     * Parses the UAF response, takes the first assertion of the AuthenticationResponse and returns
     * its assertion string and its base64 form; any failure is logged and null is returned.
     */
    private String[] extractAuthenticatorIds(String message) {
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + message);
        String[] authenticatorIds = null;

        try {
            UAFMessage uafMessage = UAFMessage.parse(message);
            String uafProtocolMessage = uafMessage.getUafProtocolMessage();
            AuthenticationResponse response = new AuthenticationResponse();
            response.fromJson(uafProtocolMessage);
            AuthenticatorSignAssertion assertion = (AuthenticatorSignAssertion) response.getAssertionList().get(0);
            assertion.parseAssertion();
            authenticatorIds = new String[2];
            authenticatorIds[0] = assertion.getAuthAssertionString();
            authenticatorIds[1] = assertion.getAuthAssertionBase64();
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, UAFDefine.decodeXorString("")), TAG,
                    MetadataTOCPayload.decodeString(""));
        }
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        return authenticatorIds;
    }

    /**
     * Returns null when the job has no append jobs; otherwise builds a challenge context holding
     * the server challenge and custom data derived from infoJob.
     */
    private CustomChallengeContext buildChallengeContext(String serverChallenge) {
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + serverChallenge);
        CustomChallengeContext challenge = null;

        if (this.infoJob.getAppendJobList() != null && this.infoJob.getAppendJobList().length > 0) {
            String realServerChallenge = "";

            try {
                UAFMessage uafMessage = UAFMessage.parse(serverChallenge);
                String uafProtocolMessage = uafMessage.getUafProtocolMessage();

                try {
                    // First tries the protocol message as a JSON array of exactly one object
                    // holding the challenge under a named key; a parse error here is ignored so
                    // the fallback below can run.
                    JSONArray jsonArray = new JSONArray(uafProtocolMessage);
                    if (jsonArray.length() == 1) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(0);
                        if (jsonObj.has(MetadataTOCPayload.decodeString(""))) {
                            realServerChallenge = jsonObj.getString(UAFDefine.decodeXorString(""));
                        }
                    }
                } catch (Exception e) {
                }

                // Falls back to parsing an AuthenticationRequest and taking its challenge, for
                // example when the array has two entries or lacks the key.
                if (realServerChallenge == null || realServerChallenge.isEmpty()) {
                    AuthenticationRequest authRequest = new AuthenticationRequest();
                    authRequest.fromJson(uafProtocolMessage);
                    realServerChallenge = authRequest.getChallenge();
                }
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, UAFDefine.decodeXorString("")), TAG,
                        MetadataTOCPayload.decodeString(""));
            }

            challenge = new CustomChallengeContext();
            challenge.setServerChallenge(realServerChallenge);
            // A new numeric key is generated only for one main job or for bioTokenSelect; for
            // other jobs the previous randomKey, possibly null, goes into the bundle.
            if (MetadataTOCPayload.decodeString("").equals(this.infoJob.getMainJob()) || "bioTokenSelect".equals(this.jobType)) {
                this.randomKey = new OPRandomKeyGenerator().nextNumberKey();
            }
            Bundle customBundle = new Bundle();
            customBundle.putString(UAFDefine.decodeXorString(""), this.randomKey);
            customBundle.putString(MetadataTOCPayload.decodeString(""), super.sessionKey);
            // The bundle passes the random key and the inherited sessionKey to OPContextBuilder
            // along with the job and context.
            challenge.setCustomData(OPContextBuilder.buildCustomData(this.infoJob, super.context, customBundle));
            OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        } else {
            OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        }
        return challenge;
    }

    /**
     * Rewrites the challenge of a server UAF request with the given bytes and re-wraps it as a UAF
     * message; returns an empty string if any step fails.
     */
    private String buildAuthResponse(String message, byte[] serverChallenge) {
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), GeneralUtils.insertMetadataAndAppend(0, "", message, new StringBuilder()));
        String result = "";

        try {
            UAFMessage uafMessage = UAFMessage.parse(message);
            String uafProtocolMessage = uafMessage.getUafProtocolMessage();
            AuthenticationRequest authRequest = new AuthenticationRequest();
            authRequest.fromJson(uafProtocolMessage);

            authRequest.setChallenge(serverChallenge);

            String challengeRequest = authRequest.toJson();
            UAFMessage uafMessageNew = new UAFMessage();
            uafMessageNew.setUafProtocolMessage(challengeRequest);
            result = uafMessageNew.toJson();
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, MetadataTOCPayload.decodeString("")), TAG,
                    UAFDefine.decodeXorString(""));
            result = "";
        }
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        return result;
    }

    /**
     * Publishes the policy AAIDs from a server authentication request to OnePassSessionState; on
     * any parse failure the options are set to null so no stale list remains.
     */
    private void processAuthenticationRequest(String message) {
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        try {
            UAFMessage uafMessage = UAFMessage.parse(message);
            String challengeRequest = uafMessage.getUafProtocolMessage();
            AuthenticationRequest req = new AuthenticationRequest();
            req.fromJson(challengeRequest);
            OnePassSessionState.setOptions(req.getPolicy().getAaids());
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString("") + e.getMessage());
            OnePassSessionState.setOptions((String[])null);
        }
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
    }

    /**
     * Every outcome goes through this method. A non-success code sends a short bundle and returns
     * early; a success code with a challenge first unwraps job-specific data; all other cases fall
     * through to the full bundle with signed data, tokens and the private certificate.
     */
    private void sendResult(int resultCode, String resultMessage, Object result) {
        OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + resultCode);
        OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + resultMessage);
        Message msg = this.mainHandler.obtainMessage();
        Bundle sendInfo = new Bundle();
        // Only a CustomChallengeContext result is used; any other object is ignored.
        CustomChallengeContext challenge = (result instanceof CustomChallengeContext) ? (CustomChallengeContext) result : null;
        if (resultCode != 101200) {
            try {
                if (challenge != null) {
                    CustomDataResContext customData = CustomDataResContext.fromJSON(new String(Base64URLHelper.decodeUrlString(challenge.getCustomData())));
                    String errCode = customData.getResultCode();
                    String errMsg = customData.getResultMsg();
                    OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + errCode);
                    OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + errMsg);
                    // The server's code and message replace the local ones only when both are
                    // non-empty; a non-numeric code makes Integer.valueOf throw, which is caught
                    // below and becomes 206020.
                    if (errCode != null && !errCode.isEmpty() && errMsg != null && !errMsg.isEmpty()) {
                        sendInfo.putInt(MetadataTOCPayload.decodeString(""), Integer.valueOf(errCode));
                        sendInfo.putString(UAFDefine.decodeXorString(""), errMsg);
                        resultCode = Integer.valueOf(errCode);
                        resultMessage = errMsg;
                    }
                }

                sendInfo.putString(MetadataTOCPayload.decodeString(""), this.infoJob.getMainJob());
                sendInfo.putInt("resultCode", resultCode);
                sendInfo.putString(UAFDefine.decodeXorString(""), resultMessage);
                // Session extras are cleared and sensitive state wiped before the message is
                // dispatched, so the receiver sees no stale extras.
                OnePassSessionState.setExtras(null);
                msg.setData(sendInfo);
                // The early return skips the signed data, tokens and private certificate, which
                // are only attached on the full path below.
                clearSensitiveState();
                this.mainHandler.sendMessage(msg);
                return;
            } catch (OPException e) {
                OnePassLogger.e(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + e.getMessage());
                resultCode = e.getCode();
                resultMessage = e.getMessage();
            } catch (Exception e2) {
                OnePassLogger.e(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + e2.getMessage());
                resultCode = 206020;
                resultMessage = e2.getMessage();
            }
        } else if (challenge != null) {
            try {
                // For this main job the secure token is unwrapped with the randomKey generated in
                // buildChallengeContext; when the custom data lacks it, the result becomes 206035
                // but the bundle is still sent.
                if (MetadataTOCPayload.decodeString("").equals(this.infoJob.getMainJob())) {
                    OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
                    CustomDataResContext customData = CustomDataResContext.fromJSON(new String(Base64URLHelper.decodeUrlString(challenge.getCustomData())));
                    String secureTokenV = customData.getResultDataByName(UAFDefine.decodeXorString(""));
                    if (secureTokenV != null) {
                        String password = AuthKeyManager.getInstance(super.context).extractVerifiedText(Base64URLHelper.decodeUrlString(secureTokenV), this.randomKey);
                        sendInfo.putString("securetoken", password);
                    } else {
                        resultCode = 206035;
                        resultMessage = MetadataTOCPayload.decodeString("");
                    }
                } else if ("bioTokenSelect".equals(this.jobType)) {
                    // For bioTokenSelect the seed key and certificate info from the server
                    // configure OPBioAuthKeyManager, with the random key as secret and the token
                    // serial number as key alias.
                    CustomDataResContext customData = CustomDataResContext.fromJSON(new String(Base64URLHelper.decodeUrlString(challenge.getCustomData())));
                    String seedKey = customData.getResultDataByName(UAFDefine.decodeXorString(""));
                    AdditionalCertInfoContext certInfo = AdditionalCertInfoContext.fromJSON(customData.getResultDataByName(MetadataTOCPayload.decodeString("")));
                    if (seedKey != null) {
                        OPBioAuthKeyManager bioKeyMgr = OPBioAuthKeyManager.getInstance(super.context);
                        bioKeyMgr.setSecret(this.randomKey);
                        bioKeyMgr.setSeedKey(Base64URLHelper.decodeUrlString(seedKey));
                        bioKeyMgr.setCertInfoContext(certInfo);
                        bioKeyMgr.setKeyAlias(certInfo.getTokenSN());
                    } else {
                        resultCode = 206035;
                        resultMessage = UAFDefine.decodeXorString("");
                    }
                }
            } catch (OPException e3) {
                OnePassLogger.e(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + e3.getMessage());
                resultCode = e3.getCode();
                resultMessage = e3.getMessage();
            } catch (Exception e4) {
                OnePassLogger.e(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + e4.getMessage());
                resultCode = 206020;
                resultMessage = e4.getMessage();
            }
        }

        sendInfo.putString(MetadataTOCPayload.decodeString(""), this.infoJob.getMainJob());
        sendInfo.putInt("resultCode", resultCode);
        sendInfo.putString(UAFDefine.decodeXorString(""), resultMessage);
        // The ASM's single PKCS#7 signature arrives as standard Base64 and is returned as raw
        // bytes.
        String p7Data = this.asmResponse != null ? this.asmResponse.getP7SignedData() : null;
        if (p7Data != null && !p7Data.isEmpty()) {
            sendInfo.putByteArray("p7SignedData", Base64.decode(p7Data, Base64.NO_WRAP));
        }

        // Each Base64 entry is decoded in order; for example a two-entry list yields a byte[2][]
        // stored as a Serializable.
        String[] p7DataList = this.asmResponse != null ? this.asmResponse.getP7SignedDataList() : null;
        if (p7DataList != null && p7DataList.length > 0) {
            byte[][] decodedB64Array = new byte[p7DataList.length][];
            int i = 0;
            for (String b64 : p7DataList) {
                decodedB64Array[i++] = Base64.decode(b64, Base64.NO_WRAP);
            }
            sendInfo.putSerializable("p7SignedDataList", decodedB64Array);
        }

        ResponseMultiSignDataContext[] multiSignDataList = this.asmResponse != null ? this.asmResponse.getMultiSignedData() : null;
        if (multiSignDataList != null && multiSignDataList.length > 0) {
            // The JSON array is built fully before either bundle entry is written, so a failing
            // toJsonObject call leaves both entries out.
            try {
                JsonArray multiSignDataArrayJSON = new JsonArray();
                for (ResponseMultiSignDataContext multiSignData : multiSignDataList) {
                    multiSignDataArrayJSON.add(multiSignData.toJsonObject());
                }
                
                sendInfo.putParcelableArray("multiSignDataParcelable", multiSignDataList);
                sendInfo.putString("multiSignData", multiSignDataArrayJSON.toString());
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, UAFDefine.decodeXorString("")), TAG,
                        MetadataTOCPayload.decodeString(""));
            }
        }

        // The token and session key are one-shot: they are nulled after being copied, so a later
        // result does not carry them.
        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            sendInfo.putString("JsonWebToken", this.jsonWebToken);
            this.jsonWebToken = null;
        }

        if (this.sessionKey2 != null && !this.sessionKey2.isEmpty()) {
            sendInfo.putString("sessionKey", this.sessionKey2);
            this.sessionKey2 = null;
                }

                // The certificate is encoded into the bundle and then zeroed in place, so the
                // bundle holds only the encoded copies.
                if (this.privateCert != null) {
               OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
               OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), Base64URLHelper.encodeUrlToString(this.privateCert));
        	Bundle b = sendInfo;
        	b.putString("", Base64.encodeToString(this.privateCert, Base64.NO_WRAP));
        	b.putString("", RaonUtil.convertBytesToString(this.privateCert));
        	OPByteUtils.initByteArray(this.privateCert);
                }

                OnePassSessionState.setExtras(null);
        msg.setData(sendInfo);
        clearSensitiveState();
        this.mainHandler.sendMessage(msg);
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
    }

    /**
     * Passes a null result, so no server custom data can replace the given code or message.
     */
    private void sendErrorResult(int resultCode, String resultMessage) {
        sendResult(resultCode, resultMessage, null);
    }

    /**
     * Nulls the context and the stored UAF message and zeroes the private certificate bytes in
     * place; called right before every dispatch to mainHandler.
     */
    private void clearSensitiveState() {
        super.context = null;
    	this.uafMessage = null;
    	OPByteUtils.initByteArray(this.privateCert);
    }

    /**
     * Decides whether the ASM's new custom challenge replaces the stored one. For example, jobType
     * updateCert with an empty issueType gives true, bioTokenSelect gives false, and p7Sign gives
     * true for every issue type except the one rejected first.
     */
    private boolean needsCustomChallenge() {
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        if (UAFDefine.decodeXorString("").equals(this.issueType)) {
            return false;
        }

        if ("p7Sign".equals(this.jobType) || ("issueCert".equals(this.jobType) && "".equals(this.issueType))
                || ("revokeCert".equals(this.jobType) && "".equals(this.issueType))
                || ("updateCert".equals(this.jobType) && "".equals(this.issueType))) {
            OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
            return true;
        }

        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        return false;
    }

    /**
     * Resets both fields, then takes the first append job whose name is known; unknown names map
     * to -1, match no case and are skipped. For example [other, revokeCert, p7Sign] yields
     * revokeCert with the issue type of its first certificate entry.
     */
    private void resolveJobType() {
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        this.jobType = "";
        this.issueType = "";
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            for (AppendJob job : appendJobList) {
                OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString("") + job.getJob());
                int jobNumber = -1;
                switch (job.getJob()) {
                    case "p7Sign":
                        jobNumber = 0;
                        break;
                    case "issueCert":
                        jobNumber = 1;
                        break;
                    case "revokeCert":
                        jobNumber = 2;
                        break;
                    case "updateCert":
                        jobNumber = 3;
                        break;
                    case "bioTokenSelect":
                        jobNumber = 4;
                        break;
                }

                switch (jobNumber) {
                    case 0:
                        this.jobType = "p7Sign";

                        // p7Sign and revokeCert read the issue type from the first certificate
                        // entry and leave it empty when the list has none.
                        AdditionalCertInfoContext[] certList = job.getCertInfo();
                        if (certList.length > 0) {
                            this.issueType = certList[0].getIssueType();
                        }
                        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
                        return;
                    case 1:
                        this.jobType = "issueCert";

                        // issueCert and updateCert read the issue type from their issue info
                        // instead and leave it empty when that is null.
                        if (job.getIssueInfo() != null) {
                            this.issueType = job.getIssueInfo().getIssueType();
                        }
                        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
                        return;
                    case 2:
                        this.jobType = "revokeCert";

                        AdditionalCertInfoContext[] certList2 = job.getCertInfo();
                        if (certList2.length > 0) {
                            this.issueType = certList2[0].getIssueType();
                        }
                        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
                        return;
                    case 3:
                        this.jobType = "updateCert";

                        if (job.getIssueInfo() != null) {
                            this.issueType = job.getIssueInfo().getIssueType();
                        }
                        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
                        return;
                    // bioTokenSelect carries no issue type, so issueType stays empty.
                    case 4:
                        this.jobType = "bioTokenSelect";
                        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
                        return;
                }
            }
        }
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
    }

    /**
     * Picks one append job and publishes its details plus device and session data as the
     * AdditionalInfoContext in OnePassSessionState; the old context is cleared first so a stale
     * one never survives.
     */
    private void sendAdditionalInfo() {
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        AdditionalCertInfoContext[] certList = null;
        AdditionalIssueInfoContext issueInfo = null;
        AdditionalInfoContext addInfo = new AdditionalInfoContext();
        OnePassSessionState.setAdditionalInfoContext(null);

        String jobTypeN = null;
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            for (AppendJob job : appendJobList) {
                String currentJob = job.getJob();
                // A p7Sign job is always taken; issueCert or updateCert only with an empty or one
                // specific issue type, revokeCert only with an empty or another specific type, and
                // every other job is skipped. For example [issueCert with a non-matching type,
                // p7Sign] selects the p7Sign job.
                if (!"p7Sign".equals(currentJob)) {
                    String issueType = "";
                    if ("issueCert".equals(currentJob) || "updateCert".equals(currentJob)) {
                        if (job.getIssueInfo() != null) {
                            issueType = job.getIssueInfo().getIssueType();
                        }
                        if (!"".equals(issueType) && !MetadataTOCPayload.decodeString("").equals(issueType)) {
                            continue;
                        }
                    } else if ("revokeCert".equals(currentJob)) {
                        if (job.getCertInfo() != null) {
                            AdditionalCertInfoContext[] certList2 = job.getCertInfo();
                            if (certList2.length > 0) {
                                issueType = certList2[0].getIssueType();
                            }
                        }
                        if (!"".equals(issueType) && !UAFDefine.decodeXorString("").equals(issueType)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
                // The selected job's certificate, issue, transaction and multi-sign data are
                // copied and the loop stops at the first match.
                if (this.customChallenge != null) {
                    addInfo.setCustomChallenge(this.customChallenge.toJSON());
                }
                certList = job.getCertInfo();
                issueInfo = job.getIssueInfo();
                addInfo.setTransaction(job.getTransaction());
                addInfo.setTransactionList(job.getTransactionList());
                addInfo.setMultiSignData(job.getMultiSignData());
                jobTypeN = job.getJob();
                break;
            }
        }

        // Service app and event ids are set only when AdditionalSPassResponseContext holds a
        // non-empty app id; the event id reuses the same session output text as trId.
        if (AdditionalSPassResponseContext.getAppId() != null && !AdditionalSPassResponseContext.getAppId().isEmpty()) {
            addInfo.setServiceAppId(AdditionalSPassResponseContext.getAppId());
            addInfo.setServiceEventId(OnePassSessionState.getOutputText());
        } else {
            OnePassLogger.i(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        }

        addInfo.setDeviceId(OPDeviceManager.getDeviceID(super.context));
        addInfo.setTrId(OnePassSessionState.getOutputText());
        addInfo.setJob(this.infoJob.getJob());
        addInfo.setPackageNm(OnePassSessionState.getMessage());
        addInfo.setServiceURL(ServerEndpoints.getDeviceBizUrl());
        addInfo.setCertInfoContext(certList);
        addInfo.setIssueInfoContext(issueInfo);
        addInfo.setJobType(jobTypeN);
        addInfo.setServiceUserId(OnePassSessionState.getResponseText());
        addInfo.setAvlblTime(OnePassSessionState.getRequestLabel());
        addInfo.setOnScreen(OnePassSessionState.getArgumentList());

        OnePassSessionState.setAdditionalInfoContext(addInfo);
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
    }

    /**
     * Maps the first assertion's value from the UAF response to vendor info, then issues a
     * certificate through OPBioCertManager using the decrypted pending key and responseHandler.
     */
    private void requestIssueCert() {
        OnePassLogger.d(TAG, "requestIssueCert", MetadataTOCPayload.decodeString(""));
        String authenticatorID = "";
        try {
                        OPBioCertManager certMgr = OPBioCertManager.getInstance(super.context);
            OPBioAuthKeyManager keyMgr = OPBioAuthKeyManager.getInstance(super.context);

            String[] authenticatorIds = extractAuthenticatorIds(this.uafMessage);
            AuthenticatorVendorInfo vendorInfo = OnePassSessionState.getAuthenticatorTypes().getAuthenticatorInfo(authenticatorIds[0]);
            // Unknown authenticator info reports 206087; a verification type that maps to zero or
            // less reports 206088.
            if (vendorInfo == null) {
                sendErrorResult(206087, UAFDefine.decodeXorString(""));
                OnePassLogger.d(TAG, "requestIssueCert", MetadataTOCPayload.decodeString(""));
                return;
            }

            authenticatorID = vendorInfo.verificationType;
            
            int verificationCode = RaonUtil.mapStringToCode(authenticatorID);
            if(verificationCode <= 0) {
            	sendErrorResult(206088, UAFDefine.decodeXorString(""));
                OnePassLogger.d(TAG, "requestIssueCert", MetadataTOCPayload.decodeString(""));
                return;
            }
            certMgr.setOIDInfo(verificationCode, vendorInfo.verificationNm);

            certMgr.issue(keyMgr.decryptPendingKey(), this.responseHandler, ISSUE_CERT_REQUEST_CODE);
        } catch (OPException e) {
            ErrorLogger.logOPException(e, new StringBuilder().insert(0, UAFDefine.decodeXorString("")), TAG, "requestIssueCert");
        }
        OnePassLogger.d(TAG, "requestIssueCert", MetadataTOCPayload.decodeString(""));
    }

    /**
     * Same steps as requestIssueCert but through OPPrivateCertManager2, and it reuses
     * ISSUE_CERT_REQUEST_CODE for the issue call.
     */
    private void requestPrivateIssueCert() {
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        try {
            OPPrivateCertManager2 certMgr = OPPrivateCertManager2.getInstance(super.context);
            OPBioAuthKeyManager keyMgr = OPBioAuthKeyManager.getInstance(super.context);

            String[] authenticatorIds = extractAuthenticatorIds(this.uafMessage);
            AuthenticatorVendorInfo vendorInfo = OnePassSessionState.getAuthenticatorTypes().getAuthenticatorInfo(authenticatorIds[0]);
            if (vendorInfo == null) {
                sendErrorResult(206087, MetadataTOCPayload.decodeString(""));
                OnePassLogger.d(TAG, "requestIssueCert", UAFDefine.decodeXorString(""));
                return;
            }

            int verificationCode = RaonUtil.mapStringToCode(vendorInfo.verificationType);
            if (verificationCode <= 0) {
                sendErrorResult(206088, MetadataTOCPayload.decodeString(""));
                OnePassLogger.d(TAG, "requestIssueCert", UAFDefine.decodeXorString(""));
                return;
            }
            certMgr.setOIDInfo(verificationCode, vendorInfo.verificationNm);

            certMgr.issue(keyMgr.decryptPendingKey(), this.responseHandler, ISSUE_CERT_REQUEST_CODE);
        } catch (OPException e) {
            ErrorLogger.logOPException(e, new StringBuilder().insert(0, MetadataTOCPayload.decodeString("")), TAG, "requestIssueCert");
        }
        OnePassLogger.d(TAG, "requestIssueCert", UAFDefine.decodeXorString(""));
    }

    /**
     * Gets the certificate manager for the current issueType and updates the certificate with the
     * decrypted pending key, reporting through responseHandler with UPDATE_CERT_REQUEST_CODE.
     */
    private void requestUpdateCert() {
        OnePassLogger.d(TAG, "requestUpdateCert", UAFDefine.decodeXorString(""));
        try {
            OPCertManagerHelper certMgr = OPCertManagerHelper.getInstance(this.issueType, super.context);
            OPBioAuthKeyManager keyMgr = OPBioAuthKeyManager.getInstance(super.context);
            // For one issue type the old certificate must come from the first updateCert job's
            // certificate list; its first entry is used.
            if (MetadataTOCPayload.decodeString("").equals(this.issueType)) {
                AdditionalCertInfoContext[] oldCertList = null;
                AppendJob[] appendJobList = this.infoJob.getAppendJobList();
                if (appendJobList != null) {
                    for (AppendJob job : appendJobList) {
                        if ("updateCert".equals(job.getJob())) {
                            oldCertList = job.getCertInfo();
                            break;
                        }
                    }
                }

                // Without an updateCert job the method returns before calling update, and no
                // result is reported.
                if (oldCertList == null) {
                    OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
                    OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
                    return;
                }
                certMgr.setOldCertInfo(oldCertList[0]);
            }
            certMgr.update(keyMgr.decryptPendingKey(), this.responseHandler, UPDATE_CERT_REQUEST_CODE);
        } catch (OPException e) {
            ErrorLogger.logOPException(e, new StringBuilder().insert(0, UAFDefine.decodeXorString("")), TAG, "requestUpdateCert");
        }
        OnePassLogger.d(TAG, "requestUpdateCert", MetadataTOCPayload.decodeString(""));
    }

    /**
     * Finds the first revokeCert job and deletes, through OPBioAuthKeyManager, each listed
     * certificate of one issue type by its AAID; entries of other types are left alone.
     */
    private void revokeCertificates() {
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        AdditionalCertInfoContext[] reqCertList = null;
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            for (AppendJob job : appendJobList) {
                if ("revokeCert".equals(job.getJob())) {
                    reqCertList = job.getCertInfo();
                    break;
                }
            }
        }

        if (reqCertList == null) {
            OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            return;
        }

        OPBioAuthKeyManager bioKeyMgr = OPBioAuthKeyManager.getInstance(super.context);
        for (AdditionalCertInfoContext reqCert : reqCertList) {
            if (UAFDefine.decodeXorString("").equals(reqCert.getIssueType())) { 
            	bioKeyMgr.deleteCertificateByPair(reqCert.getAaid(), "");
            }
        }
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
    }

    /**
     * Returns true for any non-p7Sign job or when no expected data was set; otherwise the first
     * p7Sign job's data must match expectedTransactions in count and in every byte.
     */
    private boolean verifyTransactions() {
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        byte[][] originalTransaction = this.expectedTransactions;
        if (!"p7Sign".equals(this.jobType)) {
            OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            return true;
        }

        if (originalTransaction == null) {
            OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            return true;
        }

        byte[][] signData = null;
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            for (AppendJob job : appendJobList) {
                if ("p7Sign".equals(job.getJob())) {
                    // A single transaction string takes precedence over the transaction list; each
                    // value is base64url-decoded before comparison.
                    if (job.getTransaction() != null) {
                        signData = new byte[][] { Base64URLHelper.decodeUrlString(job.getTransaction()) };
                    } else if (job.getTransactionList() != null) {
                        String[] targetData = job.getTransactionList();
                        signData = new byte[targetData.length][];
                        for (int i = 0; i < targetData.length; i++) {
                            signData[i] = Base64URLHelper.decodeUrlString(targetData[i]);
                        }
                    }
                    break;
                }
            }
        }

        // A p7Sign job with neither form of data, or no p7Sign job at all, fails the check.
        if (signData == null) {
            OnePassLogger.w(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            return false;
        }

        // For example, two expected arrays against a job holding only a single transaction give
        // lengths 1 and 2, so the check fails before any bytes are compared.
        if (signData.length != originalTransaction.length) {
            OnePassLogger.w(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString("") + signData.length);
            OnePassLogger.w(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString("") + originalTransaction.length);
            return false;
        }

        // Arrays are compared by position, so the same items in a different order also fail.
        for (int i = 0; i < originalTransaction.length; i++) {
            if (!Arrays.equals(signData[i], originalTransaction[i])) {
                OnePassLogger.w(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
                OnePassLogger.w(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
                OnePassLogger.printHex(originalTransaction[i]);
                OnePassLogger.w(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
                OnePassLogger.printHex(signData[i]);
                OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
                return false;
            }
        }
        OnePassLogger.i(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        return true;
    }

    /**
     * Shows the p7Sign transaction for confirmation and returns true when the activity was
     * started; returns false, letting the caller post the request at once, when plain text is off,
     * the job is not p7Sign, or the first p7Sign job has no single transaction string.
     */
    private boolean launchPlainViewActivity() {
        OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
        if (!this.plainTextEnabled) {
            OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            return false;
        }

        if (!"p7Sign".equals(this.jobType)) {
            OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            return false;
        }
        
        String plainText = "";
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            for (AppendJob job : appendJobList) {
                if ("p7Sign".equals(job.getJob())) {
                    plainText = job.getTransaction();
                    break;
                }
            }
        }

        if (plainText == null || plainText.isEmpty()) {
            OnePassLogger.e(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            OnePassLogger.d(TAG, UAFDefine.decodeXorString(""), MetadataTOCPayload.decodeString(""));
            return false;
        }

        // The intent carries the request code, the raw transaction string, the charset and a copy
        // of resultReceiver; the reply is handled by the PLAIN_VIEW_REQUEST_CODE branch of
        // handleResult.
        Intent intent = new Intent(super.context, OPPlainViewActivity.class);
        intent.putExtra(UAFDefine.decodeXorString(""), PLAIN_VIEW_REQUEST_CODE);
        intent.putExtra("plainData", plainText);
        intent.putExtra(MetadataTOCPayload.decodeString(""), this.charset);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(UAFDefine.decodeXorString(""), RaonUtil.copyResultReceiver(this.resultReceiver));
        super.context.startActivity(intent);
        OnePassLogger.d(TAG, MetadataTOCPayload.decodeString(""), UAFDefine.decodeXorString(""));
        return true;
    }
}
