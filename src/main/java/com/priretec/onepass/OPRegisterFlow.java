/*
 * Runs one FIDO UAF registration. It fetches a registration request from the server, takes the
 * authenticator's activity result for request code 3501, and posts the signed response back,
 * issuing or updating a certificate in between when the job asks for it. startRegistration picks
 * the job type from the InfoJob and posts the request. The callback and handler objects created as
 * fields call back in through the static package-level accessors at the end of the class. Outcomes
 * are reported through sendResultWithData, which packs them into a Bundle for replyHandler and
 * then clears the shared state.
 */
package com.priretec.onepass;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import app.util.GeneralUtils;

import com.priretec.onepass.biocertmanager.OPBioCertManager;
import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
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
import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.CustomDataResContext;
import com.priretec.onepass.fido.client.process.UAFFacetID;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.fido.uaf.application.GetUAFRequest;
import com.priretec.onepass.fido.uaf.application.SendUAFResponse;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.RegistrationResponse;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacet;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.state.ServerEndpoints;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.AuthenticatorVendorInfo;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.lang.reflect.Method;

/**
 * One instance holds the state of a single run. Fields written by an earlier step (infoJob,
 * jobType, asmResponse, customChallenge) are read by later ones, so the methods depend on the
 * order startRegistration, onActivityResult, sendResponse, result. context and sessionKey come
 * from RequestSettings.
 */
public class OPRegisterFlow extends RequestSettings {

    private static final String TAG = "OPRegister";

    /**
     * Sent as the transaction id of the UAF request context in startRegistration.
     */
    private String appId;

    private Handler replyHandler;

    /**
     * Sent as the device id of the UAF request context, not used as a package lookup here.
     */
    private String appPackage;

    /**
     * Set in startRegistration; selectJobType, buildChallenge and buildAdditionalInfo dereference
     * it, so they must run after startRegistration.
     */
    private InfoJob infoJob;

    /**
     * Empty until selectJobType finds a known job; the comparisons in onActivityResult,
     * sendResponse and isJobValid all read it.
     */
    private String jobType = "";

    /**
     * Filled only for issueCert, updateCert and revokeCert jobs; isJobValid treats an empty value
     * as no issue type.
     */
    private String issueType = "";

    /**
     * The authenticator's UAF message from onActivityResult; requestIssueCert parses it, and
     * clearState nulls it after a result.
     */
    private String responseMessage;

    /**
     * One-shot value set through setJsonWebToken; sendResultWithData adds it to the next result
     * and then nulls it.
     */
    private String jsonWebToken = null;

    /**
     * One-shot value set through setSessionKey4; handled like jsonWebToken.
     */
    private String sessionKey4 = null;

    /**
     * Filled in sendResponse from the ASM response so the next result can carry it;
     * sendResultWithData and clearState pass it to OPByteUtils.initByteArray after use.
     */
    private byte[] certificate = null;

    /**
     * Set by createChallenge, then possibly replaced by the ASM response's new challenge or by
     * restoreSPassContext; sendResponse and buildAdditionalInfo send whatever value is current.
     */
    private CustomChallengeContext customChallenge;

    private ResponseDataFromASMContext asmResponse;

    /**
     * Token array from the authenticator result; sendResponse attaches it only when it has at
     * least one entry.
     */
    private String[] authTokens = null;

    /**
     * Request code given to the certificate issuer so jobHandler can tell an issue completion from
     * an update completion.
     */
    public static final int ISSUE_CERT_REQUEST = 1000;

    public static final int UPDATE_CERT_REQUEST = 1001;

    /**
     * Each callback and handler gets a back reference to this flow and reaches its private state
     * only through the static accessors below.
     */
    private IRaonHTTPCallback requestCallback = new OPRequestCallback(
            OPRegisterFlow.this);

    OPHandler uafHandler = new OPAsmHandler(OPRegisterFlow.this);

    private IRaonHTTPCallback responseCallback = new OPResponseCallback(
            OPRegisterFlow.this);

    OPHandler jobHandler = new OPDialogHandler(OPRegisterFlow.this);

    /**
     * Nothing is sent here; the flow starts only when startRegistration is called.
     */
    public OPRegisterFlow(Context context, String appID, String packageNm,
            Handler handler) {
        super.context = context;
        appId = appID;
        appPackage = packageNm;
        replyHandler = handler;
        authTokens = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Bundle lastBundle) {
        OnePassLogger
                .d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
        OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString("") + requestCode);
        OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString("") + resultCode);
        OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString("") + lastBundle);

        // Only request code 3501 is handled; any other code is just logged.
        if (requestCode == 3501) {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    String extra = lastBundle
                            .getString("UAFIntentType");
                    // Results with any other intent type are ignored, and no result reaches
                    // replyHandler.
                    if ("UAF_OPERATION_RESULT".equalsIgnoreCase(extra)) {
                        int errorCode = lastBundle
                                .getInt("errorCode");
                        // A non-zero authenticator error is passed on unchanged as the result code
                        // and ends the flow.
                        if (errorCode != 0) {
                            sendResult(errorCode, UAFMessage.decodeXorString(""));
                            OnePassLogger.d(TAG, TrustedFacet.decodeString(""),
                                    UAFMessage.decodeXorString(""));
                            return;
                        }

                        String message = lastBundle.getString("message");
                        // When the bundle has no message, nothing further happens and no result is
                        // sent.
                        if (message != null) {
                            authTokens = lastBundle
                                    .getStringArray(TrustedFacet.decodeString(""));

                            String assertion = lastBundle
                                    .getString(UAFMessage.decodeXorString(""));
                            if (assertion != null) {
                                asmResponse = ResponseDataFromASMContext.fromJSON(assertion);
                            }
                            responseMessage = message;

                            // For these issue types the server response is held back: the
                            // certificate operation runs first, and its completion arrives through
                            // jobHandler, which is expected to call sendResponse with the
                            // certificate context.
                            if ("issueCert".equals(jobType)
                                    && (TrustedFacet.decodeString("").equals(issueType)
                                    || UAFMessage.decodeXorString("").equals(issueType))) {
                                requestIssueCert();

                            } else if ("updateCert".equals(jobType)
                                    && (TrustedFacet.decodeString("").equals(issueType)
                                    || UAFMessage.decodeXorString("").equals(issueType))) {
                                requestUpdateCert();

                            } else {
                                // All other jobs send the response at once without a bio
                                // certificate context.
                                sendResponse(message,
                                        (AdditionalBioCertResponseContext) null);
                            }
                        }

                    }
                } catch (Exception e) {
                    // Exceptions here are logged only; replyHandler gets no result for them.
                    String methodName = TrustedFacet.decodeString("");
                    GeneralUtils.appendErrorAndLog(e,
                            new StringBuilder(UAFMessage.decodeXorString("")), TAG,
                            methodName);
                }
            } else {
                if (lastBundle != null) {
                    lastBundle.getInt("errorCode");
                }
                // A cancelled or failed activity always reports 206000, whatever error code the
                // bundle holds.
                sendResult(206000, null);
            }
        }
        OnePassLogger.d(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString(""));
    }

    /**
     * Builds the GetUAFRequest JSON, records the job and its type, then posts the request; the
     * rest of the flow continues in requestCallback.
     */
    public void startRegistration(InfoJob aJob) {
        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));

        String uafRequest = "";
        try {
            GetUAFRequest request = new GetUAFRequest();
            request.setOp("Reg");
            UAFContext context = new UAFContext();
            context.getRpc().setTrID(appId);
            context.getRpc().setDeviceId(appPackage);
            // The facet id is computed from the context; a NameNotFoundException from it is the
            // only failure handled in this block.
            context.getRpc().setFacetId(
                    UAFFacetID.computeFacetId(super.context));
            request.setContext(context.toJson());
            uafRequest = request.toJson();
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                    .decodeString("") + e.getMessage());
            // Reported as 206024 before infoJob is stored, so no job state is left from this
            // attempt.
            sendResult(206024, e.getMessage());
            OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                    .decodeString(""));
            return;
        }
        this.infoJob = aJob;
        // Must follow the infoJob assignment, because selectJobType reads infoJob's append jobs.
        selectJobType();
        OnePassLogger.i(TAG, UAFMessage.decodeXorString(""),
                TrustedFacet.decodeString("") + jobType);
        OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString("") + issueType);
        OnePassLogger.i(TAG, UAFMessage.decodeXorString(""),
                TrustedFacet.decodeString("") + uafRequest);

        // Type 1 marks the request leg; requestCallback receives the server's registration
        // request.
        RaonHttpRequest.response(ServerEndpoints.getUafRequestUrl(),
                1, uafRequest,
                requestCallback);
    }

    /**
     * Wraps the authenticator's UAF message in a SendUAFResponse, adds tokens, certificate data
     * and the custom challenge as the job needs, and posts it. chlResp is null when called from
     * onActivityResult.
     */
    public void sendResponse(String uafResponse,
            AdditionalBioCertResponseContext chlResp) {
        OnePassLogger.d(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString(""));
        OnePassLogger.i(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString(""));

        UAFMessage message;
        try {
            message = UAFMessage.parse(uafResponse);
        } catch (Exception e) {
            // An unparsable message is reported as 206020 and nothing is posted.
            sendResult(206020, e.getMessage());
            OnePassLogger.e(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString("")
                    + e.getMessage());
            OnePassLogger.d(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString(""));
            return;
        }

        SendUAFResponse sendUafResponse = new SendUAFResponse();
        sendUafResponse.setUafResponse(message.getUafProtocolMessage());

        if (authTokens != null && authTokens.length > 0) {
            AdditionalSPassResponseContext splResp = new AdditionalSPassResponseContext();
            splResp.setAuthToken(authTokens);
            sendUafResponse.setSpass(splResp);
        }

        if ("issueCert".equals(jobType)
                || "updateCert".equals(jobType)) {
            // For these issue types the caller supplies the certificate context, which normally
            // comes from the completed issue or update.
            if (TrustedFacet.decodeString("").equals(issueType)
                    || UAFMessage.decodeXorString("").equals(issueType)) {
                OnePassLogger.i(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString(""));
                sendUafResponse.setBioCert(chlResp);
            } else if (TrustedFacet.decodeString("").equals(issueType)) {
                // Kept in the field so sendResultWithData can return the certificate with the
                // final result.
                certificate = asmResponse.getPrivateCertificate();
                byte[] cbreTbs = asmResponse.getPrivateSequencePubkeyInfo();
                if (certificate != null && cbreTbs != null) {
                    OnePassLogger.i(TAG, UAFMessage.decodeXorString(""),
                            TrustedFacet.decodeString(""));
                    try {
                        AdditionalBioCertResponseContext ackResp = new AdditionalBioCertResponseContext();
                        // The key hash is the base64url text of the 32-byte SHA-256 digest of the
                        // public key info bytes from the ASM response.
                        ackResp.setPukHash(OPBase64URLHelper
                                .encodeToString(OPCryptoHelper
                                        .hashWithSHA256(cbreTbs)));
                        ackResp.setCertificate(OPBase64URLHelper
                                .encodeToString(certificate));

                        sendUafResponse.setBioCert(ackResp);
                    } catch (Exception e) {
                        OnePassLogger.e(TAG, UAFMessage.decodeXorString(""),
                                TrustedFacet.decodeString("") + e.toString());
                    }
                }
            }
        }

        // For jobs that isJobValid accepts, a non-empty new challenge from the ASM replaces the
        // one built earlier by createChallenge.
        if (isJobValid()) {
            String challengeJson = asmResponse.getNewcustomchallenge();
            if (challengeJson != null && !challengeJson.isEmpty()) {
                OnePassLogger.i(TAG, UAFMessage.decodeXorString(""),
                        TrustedFacet.decodeString(""));
                customChallenge = CustomChallengeContext
                        .fromJSON(challengeJson);
            }
        }

        if (customChallenge != null) {
            sendUafResponse.setCustomChallenge(customChallenge);
        } else {
            OnePassLogger.i(TAG, UAFMessage.decodeXorString(""),
                    TrustedFacet.decodeString(""));
        }

        String json = sendUafResponse.toJson();
        // Type 2 marks the response leg; the server's answer goes to responseCallback.
        RaonHttpRequest.response(ServerEndpoints.getUafResponseUrl(),
                2, json,
                responseCallback);

        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
    }

    /**
     * Runs at the end of every reported result. It nulls super.context, so any method that needs
     * the context has to run before a result is sent.
     */
    private void clearState() {
        super.context = null;

        responseMessage = null;

        OPByteUtils.initByteArray(certificate);
    }

    /**
     * Reads the AAIDs from the registration request's policy into OnePassSessionState so later
     * steps can offer those authenticators.
     */
    private void storeAuthenticatorOptions(String uafRequest) {
        OnePassLogger
                .d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));

        try {
            UAFMessage message = UAFMessage.parse(uafRequest);
            String protocolJson = message.getUafProtocolMessage();

            RegistrationRequest reg = new RegistrationRequest();
            reg.fromJson(protocolJson);

            String[] options = reg.getPolicy().getAaids();

            OnePassSessionState.setOptions(options);
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                    .decodeString("") + e.getMessage());
            // On any parse failure the stored options are set to null instead of keeping values
            // from an earlier request.
            OnePassSessionState.setOptions((String[]) null);
        }

        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
    }

    private void sendResult(int resultCode, String resultMessage) {
        sendResultWithData(resultCode, resultMessage, null);
    }

    /**
     * Builds the result Bundle and posts it to replyHandler. A CustomChallengeContext passed as
     * data can override the local code and message with the server's own.
     */
    private void sendResultWithData(int resultCode, String resultMessage,
            Object data) {
        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
        OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString("") + resultCode);
        OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString("") + resultMessage);

        CustomChallengeContext chlCntxt = null;
        if (data != null && data instanceof CustomChallengeContext) {
            chlCntxt = (CustomChallengeContext) data;
        }

        Message msg = replyHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // Result code 101200 keeps the local code and message even when a challenge is passed.
        if (resultCode != 101200 && chlCntxt != null) {
            try {
                // The challenge's custom data is base64url-decoded into the JSON that
                // CustomDataResContext parses.
                String decodedCustomData = new String(
                        Base64URLHelper.decodeUrlString(chlCntxt
                                .getCustomData()));
                CustomDataResContext customDataResponse = CustomDataResContext
                        .fromJSON(decodedCustomData);
                String tmpCode = customDataResponse.getResultCode();
                String tmpMsg = customDataResponse.getResultMsg();
                OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                        .decodeString("") + tmpCode);
                OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                        .decodeString("") + tmpMsg);

                // The server's own result replaces the local one when it is complete
                if (tmpCode != null && !tmpCode.isEmpty() && tmpMsg != null
                        && !tmpMsg.isEmpty()) {
                    bundle.putInt(UAFMessage.decodeXorString(""),
                            Integer.valueOf(customDataResponse.getResultCode()));
                    bundle.putString(
                            TrustedFacet.decodeString(""),
                            customDataResponse.getResultMsg());
                    // Example: a local 206000 with server data resultCode "5" and resultMsg "done"
                    // is reported as 5 and "done". A non-numeric code throws inside
                    // Integer.valueOf before anything changes, so the local values are kept.
                    resultCode = Integer.valueOf(tmpCode);
                    resultMessage = tmpMsg;
                }
            } catch (Exception e) {
                String methodName = UAFMessage.decodeXorString("");
                GeneralUtils.appendErrorAndLog(e,
                        new StringBuilder(TrustedFacet.decodeString("")), TAG,
                        methodName);
            }
        }

        // Each one-shot value is added at most once and then nulled, so a later result on the same
        // object does not repeat it.
        if (jsonWebToken != null && !jsonWebToken.isEmpty()) {
            bundle.putString("JsonWebToken", jsonWebToken);
            jsonWebToken = null;
        }

        if (sessionKey4 != null && !sessionKey4.isEmpty()) {
            bundle.putString("sessionKey", sessionKey4);
            sessionKey4 = null;
        }

        if (certificate != null) {
            OnePassLogger.i(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                    .decodeString(""));
            OnePassLogger.i(TAG, UAFMessage.decodeXorString(""),
                    Base64URLHelper.encodeUrlToString(certificate));
            // The certificate is put into the bundle in two encodings before its bytes are passed
            // to initByteArray below.
            bundle.putString("", Base64.encodeToString(
                    certificate, Base64.NO_WRAP));
            bundle.putString("",
                    RaonUtil.convertBytesToString(certificate));
            OPByteUtils.initByteArray(certificate);
        }

        bundle.putString(TrustedFacet.decodeString(""),
                "Reg");
        bundle.putInt("resultCode", resultCode);
        bundle.putString(UAFMessage.decodeXorString(""), resultMessage);

        msg.setData(bundle);

        // clearState runs before sendMessage, so the receiver cannot rely on this flow still
        // having its context or response message.
        clearState();

        replyHandler.sendMessage(msg);
        OnePassLogger.d(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString(""));
    }

    /**
     * Returns null when the job has no append jobs. Otherwise it returns a challenge that pairs
     * the re-serialized registration request with custom data built from the job, the context and
     * the session key.
     */
    private CustomChallengeContext buildChallenge(String request) {
        OnePassLogger
                .d(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString(""));

        CustomChallengeContext customChallengeContext = null;

        if (infoJob.getAppendJobList() == null
                || infoJob.getAppendJobList().length <= 0) {
            OnePassLogger.i(TAG, TrustedFacet.decodeString(""),
                    UAFMessage.decodeXorString(""));
            return customChallengeContext;
        }

        String serverChallenge = "";
        String customData = "";
        try {
            UAFMessage message = UAFMessage.parse(request);
            String protocolJson = message.getUafProtocolMessage();

            RegistrationRequest reg = new RegistrationRequest();
            reg.fromJson(protocolJson);

            // If parsing fails, serverChallenge stays an empty string and the challenge is still
            // built and returned.
            serverChallenge = reg.toJson();
        } catch (Exception e) {
            String methodName = TrustedFacet.decodeString("");
            GeneralUtils.appendErrorAndLog(e,
                    new StringBuilder(UAFMessage.decodeXorString("")), TAG,
                    methodName);
        }
        customChallengeContext = new CustomChallengeContext();
        customChallengeContext.setServerChallenge(serverChallenge);

        Bundle tmpBundle = new Bundle();
        // The session key comes from RequestSettings and must be set before the request callback
        // calls createChallenge.
        tmpBundle.putString(TrustedFacet.decodeString(""), super.sessionKey);
        customData = OPContextBuilder
                .buildCustomData(infoJob, super.context, tmpBundle);
        customChallengeContext.setCustomData(customData);

        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
        return customChallengeContext;
    }

    /**
     * The first append job whose name is one of the five known jobs sets jobType and ends the
     * scan; unknown job names are skipped. When no job matches, jobType and issueType keep the
     * values they already had.
     */
    private void selectJobType() {
        OnePassLogger
                .d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));

        AppendJob[] jobs = infoJob.getAppendJobList();
        if (jobs != null) {
            for (AppendJob aJob : jobs) {
                OnePassLogger.i(TAG, UAFMessage.decodeXorString(""),
                        TrustedFacet.decodeString("") + aJob.getJob());
                switch (aJob.getJob()) {
                case "p7Sign":
                    jobType = "p7Sign";
                    return;

                case "issueCert":
                    jobType = "issueCert";
                    if (aJob.getIssueInfo() != null) {
                        issueType = aJob.getIssueInfo()
                                .getIssueType();
                    }
                    return;

                case "revokeCert":
                    // A revokeCert job takes its issue type from the first certificate info entry.
                    AdditionalCertInfoContext[] certInfoList = aJob
                            .getCertInfo();
                    jobType = "revokeCert";
                    if (certInfoList.length > 0) {
                        issueType = certInfoList[0].getIssueType();
                    }
                    return;

                case "updateCert":
                    jobType = "updateCert";
                    if (aJob.getIssueInfo() != null) {
                        issueType = aJob.getIssueInfo()
                                .getIssueType();
                    }
                    return;

                case "bioTokenSelect":
                    jobType = "bioTokenSelect";
                    return;
                }
            }
        }

        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
    }

    /**
     * Builds the AdditionalInfoContext from the first acceptable append job and the session state,
     * and publishes it through OnePassSessionState.
     */
    private void buildAdditionalInfo() {
        OnePassLogger
                .d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));

        AdditionalIssueInfoContext issueInfoContext = null;
        AdditionalCertInfoContext[] certInfoContexts = null;
        String selectedJobType = null;
        AdditionalInfoContext context = new AdditionalInfoContext();
        // Cleared first, so an exception before the final set leaves no context from an earlier
        // run.
        OnePassSessionState.setAdditionalInfoContext(null);

        AppendJob[] jobs = infoJob.getAppendJobList();
        if (jobs != null) {
            // Takes the first p7Sign, issueCert or revokeCert job whose issue type fits
            for (AppendJob aJob : jobs) {
                String jobName = aJob.getJob();
                String certType = "";

                // A p7Sign job is accepted as it is. issueCert and revokeCert jobs are accepted
                // only with an empty or one specific issue type, and every other job is skipped.
                if (!"p7Sign".equals(jobName)) {
                    if ("issueCert".equals(jobName)) {
                        if (aJob.getIssueInfo() != null) {
                            certType = aJob.getIssueInfo().getIssueType();
                        }
                        if (!"".equals(certType)
                                && !UAFMessage.decodeXorString("").equals(certType)) {
                            continue;
                        }

                    } else if ("revokeCert".equals(jobName)) {
                        if (aJob.getCertInfo() != null) {
                            AdditionalCertInfoContext[] certInfo = aJob
                                    .getCertInfo();

                            if (certInfo.length > 0) {
                                certType = certInfo[0].getIssueType();
                            }
                        }

                        if (!"".equals(certType)
                                && !TrustedFacet.decodeString("").equals(certType)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                // Only jobs with no issue type carry the custom challenge and the service app id.
                if ("".equals(certType)) {
                    if (customChallenge != null) {
                        context.setCustomChallenge(customChallenge.toJSON());
                    }

                    context.setServiceAppId(AdditionalSPassResponseContext.getAppId());

                }

                certInfoContexts = aJob.getCertInfo();
                issueInfoContext = aJob.getIssueInfo();
                selectedJobType = aJob.getJob();
                break;
            }
        }

        // Independent of the loop, a non-empty SPass app id sets the service app id and event id,
        // overwriting what the loop set.
        if (AdditionalSPassResponseContext.getAppId() != null
                && !AdditionalSPassResponseContext.getAppId().isEmpty()) {

            context.setServiceAppId(AdditionalSPassResponseContext.getAppId());
            context.setServiceEventId(OnePassSessionState.getOutputText());
        } else {
            OnePassLogger.i(TAG, UAFMessage.decodeXorString(""),
                    TrustedFacet.decodeString(""));
        }

        // Several fields share one session source: trId and serviceEventId both come from
        // getOutputText, and userId and serviceUserId both come from getResponseText.
        context.setDeviceId(OPDeviceManager.getDeviceID(super.context));
        context.setTrId(OnePassSessionState.getOutputText());
        context.setJob(infoJob.getJob());
        context.setPackageNm(OnePassSessionState.getMessage());
        context.setServiceURL(ServerEndpoints.getDeviceBizUrl());
        context.setIssueInfoContext(issueInfoContext);
        context.setCertInfoContext(certInfoContexts);
        context.setJobType(selectedJobType);
        context.setServiceUserId(OnePassSessionState.getResponseText());
        context.setAvlblTime(OnePassSessionState.getRequestLabel());
        context.setOnScreen(OnePassSessionState.getArgumentList());
        context.setSitdId(OnePassSessionState.getHintText());
        context.setSvcId(OnePassSessionState.getTransactionText());
        context.setUserId(OnePassSessionState.getResponseText());

        OnePassSessionState.setAdditionalInfoContext(context);

        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
    }

    /**
     * Returns the request with its challenge replaced by fcp, re-wrapped as a UAF message, or an
     * empty string if any step throws.
     */
    private String buildUafMessage(String request, byte[] fcp) {
        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString(""));

        String uafMessage = "";
        try {
            UAFMessage message = UAFMessage.parse(request);
            String protocolJson = message.getUafProtocolMessage();

            RegistrationRequest reg = new RegistrationRequest();
            reg.fromJson(protocolJson);

            reg.setChallenge(fcp);

            UAFMessage newUAFMessage = new UAFMessage();
            newUAFMessage.setUafProtocolMessage(reg.toJson());

            uafMessage = newUAFMessage.toJson();
        } catch (Exception e) {
            String methodName = UAFMessage.decodeXorString("");
            GeneralUtils.appendErrorAndLog(e,
                    new StringBuilder(TrustedFacet.decodeString("")), TAG,
                    methodName);
        }

        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""),
                TrustedFacet.decodeString(""));
        return uafMessage;
    }

    /** True for a p7Sign job or a certificate job without an issue type. */
    private boolean isJobValid() {
        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString(""));

        // Example: jobType "issueCert" with issueType "" makes the second clause false, so the
        // method returns true. "bioTokenSelect" or an empty jobType makes every clause true, so it
        // returns false.
        if (!"p7Sign".equals(jobType)
                && (!"issueCert".equals(jobType) || !"".equals(issueType))
                && (!"revokeCert".equals(jobType) || !"".equals(issueType))
                && (!"updateCert".equals(jobType) || !"".equals(issueType))) {
            OnePassLogger.d(TAG, UAFMessage.decodeXorString(""),
                    TrustedFacet.decodeString(""));
            return false;
        }

        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""),
                TrustedFacet.decodeString(""));
        return true;
    }

    /**
     * True only for an issueCert job whose issue type equals one particular decoded value.
     */
    private boolean isIssueCertFlow() {
        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet
                .decodeString(""));

        if (!"issueCert".equals(jobType)
                || !UAFMessage.decodeXorString("").equals(issueType)) {
            OnePassLogger.d(TAG, TrustedFacet.decodeString(""),
                    UAFMessage.decodeXorString(""));
            return false;
        }

        OnePassLogger.d(TAG, TrustedFacet.decodeString(""),
                UAFMessage.decodeXorString(""));
        return true;
    }

    /**
     * Rebuilds the SPass context from extras saved in OnePassSessionState and returns null when
     * none are stored. For accepted jobs it also replaces customChallenge from those extras.
     */
    private AdditionalSPassResponseContext restoreSPassContext() {
        OnePassLogger.d(TAG, TrustedFacet.decodeString(""),
                UAFMessage.decodeXorString(""));

        BaseBundle bundle = OnePassSessionState.getExtras();
        if (bundle == null) {
            OnePassLogger.w(TAG, TrustedFacet.decodeString(""),
                    UAFMessage.decodeXorString(""));
            OnePassLogger.d(TAG, TrustedFacet.decodeString(""),
                    UAFMessage.decodeXorString(""));
            return null;
        }

        AdditionalSPassResponseContext splResp = new AdditionalSPassResponseContext();

        String[] authArray = bundle
                .getStringArray(TrustedFacet.decodeString(""));
        splResp.setAuthToken(authArray);

        if (isJobValid()) {
            String challengeJson = bundle
                    .getString(UAFMessage.decodeXorString(""));
            if (challengeJson != null && !challengeJson.isEmpty()) {
                OnePassLogger.i(TAG, TrustedFacet.decodeString(""),
                        UAFMessage.decodeXorString(""));
                customChallenge = CustomChallengeContext
                        .fromJSON(challengeJson);
            }
        }

        // The extras are cleared after reading, so they can be restored only once.
        OnePassSessionState.setExtras(null);

        OnePassLogger.d(TAG, TrustedFacet.decodeString(""),
                UAFMessage.decodeXorString(""));

        return splResp;
    }

    /**
     * Looks up the authenticator that answered, by the first id parsed from responseMessage, and
     * starts certificate issuing with the decrypted pending key. The result comes back through
     * jobHandler with code ISSUE_CERT_REQUEST.
     */
    private void requestIssueCert() {
        OnePassLogger.d(TAG, "requestIssueCert",
                TrustedFacet.decodeString(""));

        try {
            OPCertManagerHelper manager = OPCertManagerHelper.getInstance(
                    issueType, super.context);
            OPBioAuthKeyManager cbreSecurityManager = OPBioAuthKeyManager.getInstance(super.context);

            AuthenticatorVendorInfo authenticatorInfo = null;
            String[] key16FUAF = parseAuthenticatorIds(responseMessage);

            // Index 0 is the AAID from the first registration assertion.
            authenticatorInfo = OnePassSessionState.getAuthenticatorTypes().getAuthenticatorInfo(
                    key16FUAF[0]);
            if (authenticatorInfo == null) {
                sendResult(206087,
                        UAFMessage.decodeXorString(""));
                OnePassLogger.d(TAG, "requestIssueCert",
                        TrustedFacet.decodeString(""));
                return;
            }

            int verifyType = RaonUtil.mapStringToCode(authenticatorInfo
                    .verificationType);
            // A verification type that maps to zero or less is reported as 206088 before any
            // certificate work starts.
            if (verifyType <= 0) {
                sendResult(206088,
                        UAFMessage.decodeXorString(""));
                OnePassLogger.d(TAG, "requestIssueCert",
                        TrustedFacet.decodeString(""));
                return;
            }
            manager.setOIDInfo(verifyType, authenticatorInfo.verificationNm);

            manager.issue(cbreSecurityManager.decryptPendingKey(), jobHandler,
                    ISSUE_CERT_REQUEST);

        } catch (OPException e) {
            ErrorLogger.logError(e, new StringBuilder(UAFMessage.decodeXorString("")),
                    TAG, "requestIssueCert");
        }
        OnePassLogger.d(TAG, "requestIssueCert",
                TrustedFacet.decodeString(""));
    }

    /**
     * Starts a certificate update with the decrypted pending key; completion arrives through
     * jobHandler with code UPDATE_CERT_REQUEST.
     */
    private void requestUpdateCert() {
        OnePassLogger.d(TAG, "requestUpdateCert",
                UAFMessage.decodeXorString(""));

        try {
            OPBioCertManager manager = OPBioCertManager.getInstance(super.context);
            OPBioAuthKeyManager cbreSecurityManager = OPBioAuthKeyManager.getInstance(super.context);

            manager.update(cbreSecurityManager.decryptPendingKey(), jobHandler,
                    UPDATE_CERT_REQUEST);
        } catch (OPException e) {
            ErrorLogger.logError(e, new StringBuilder(TrustedFacet.decodeString("")), TAG,
                    "requestUpdateCert");
        }
        OnePassLogger.d(TAG, "requestUpdateCert",
                UAFMessage.decodeXorString(""));
    }

    /**
     * Returns a two-element array holding the assertion data and key handle of the first
     * registration assertion, or null if parsing fails.
     */
    private String[] parseAuthenticatorIds(String uafResponse) {
        OnePassLogger.d(TAG, TrustedFacet.decodeString(""), UAFMessage.decodeXorString(""));

        String[] result = null;
        try {
            UAFMessage message = UAFMessage.parse(uafResponse);
            String protocolJson = message.getUafProtocolMessage();

            RegistrationResponse reg = new RegistrationResponse();
            reg.fromJson(protocolJson);

            AuthenticatorRegistrationAssertion regAssertion = (AuthenticatorRegistrationAssertion) reg
                    .getAssertions().get(0);
            regAssertion.parseAssertion();

            String aaid = regAssertion.getAssertionData();
            String key9FUAF = regAssertion.getKeyHandle();

            result = new String[] { aaid, key9FUAF };

        } catch (Exception e) {
            String methodName = TrustedFacet.decodeString("");
            GeneralUtils.appendErrorAndLog(e,
                    new StringBuilder(UAFMessage.decodeXorString("")), TAG,
                    methodName);
        }
        return result;
    }

    /**
     * Does nothing for a null or empty id list. Otherwise it looks up a class and a two-String
     * method by name and invokes it once per id, with the UAF message as the first argument.
     */
    private void callAuthenticators(String uafMessage, String[] authenticators) {
        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
        if (authenticators == null || authenticators.length <= 0) {
            return;
        }

        try {
            Class aClass = Class.forName(UAFMessage.decodeXorString(""));
            Method method = aClass.getMethod(TrustedFacet.decodeString(""), String.class,
                    String.class);
            if (method != null) {
                for (String AAID : authenticators) {
                    Object[] arrayOfParams = new Object[2];
                    arrayOfParams[0] = uafMessage;
                    arrayOfParams[1] = AAID;
                    // The class object is passed as the receiver; the lookup and every call share
                    // one try block, so the first failure stops the remaining calls.
                    method.invoke(aClass, arrayOfParams);
                }
            }

        } catch (Exception e) {
            String methodName = UAFMessage.decodeXorString("");
            GeneralUtils.appendErrorAndLog(e,
                    new StringBuilder(TrustedFacet.decodeString("")), TAG,
                    methodName);
        }
        OnePassLogger.d(TAG, UAFMessage.decodeXorString(""), TrustedFacet.decodeString(""));
    }

    // Access for the request callbacks and handlers of this flow (OPRequestCallback,
    // OPAsmHandler, OPResponseCallback, OPDialogHandler).

    static void storeOptions(OPRegisterFlow flow, String uafRequest) {
        // The accessors below let the callbacks and handlers drive private steps of this flow
        // without widening their visibility.
        flow.storeAuthenticatorOptions(uafRequest);
    }

    static CustomChallengeContext createChallenge(OPRegisterFlow flow, String uafRequest) {
        // The result is stored as well as returned, so sendResponse and buildAdditionalInfo later
        // send the same challenge unless it is replaced.
        flow.customChallenge = flow.buildChallenge(uafRequest);
        return flow.customChallenge;
    }

    static String createUafMessage(OPRegisterFlow flow, String uafRequest, byte[] challenge) {
        return flow.buildUafMessage(uafRequest, challenge);
    }

    static void prepareAdditionalInfo(OPRegisterFlow flow) {
        flow.buildAdditionalInfo();
    }

    static InfoJob getInfoJob(OPRegisterFlow flow) {
        return flow.infoJob;
    }

    static String getIssueType(OPRegisterFlow flow) {
        return flow.issueType;
    }

    static String getResponseMessage(OPRegisterFlow flow) {
        return flow.responseMessage;
    }

    /**
     * Stored until the next sendResultWithData, which adds it to the result once.
     */
    static void setJsonWebToken(OPRegisterFlow flow, String jsonWebToken) {
        flow.jsonWebToken = jsonWebToken;
    }

    static void setSessionKey4(OPRegisterFlow flow, String sessionKey) {
        flow.sessionKey4 = sessionKey;
    }

    /**
     * Lets callbacks report results, including a CustomChallengeContext whose server result can
     * override the code and message.
     */
    static void reportResult(OPRegisterFlow flow, int resultCode, String resultMessage, Object data) {
        flow.sendResultWithData(resultCode, resultMessage, data);
    }

    static void notifyAuthenticators(OPRegisterFlow flow, String uafMessage) {
        // The parsed array holds the assertion data and the key handle, so callAuthenticators
        // invokes its target once with each of them.
        flow.callAuthenticators(uafMessage, flow.parseAuthenticatorIds(uafMessage));
    }
}
