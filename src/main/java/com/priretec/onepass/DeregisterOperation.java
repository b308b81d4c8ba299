/*
 * Runs a FIDO UAF deregistration and reports its outcome to the host app. startDeregister records
 * the job and posts a "Dereg" request, and the request callback is handed this operation. The ASM
 * result arrives in onActivityResult, which makes sendResponse post the outcome with
 * responseCallback. The static accessors at the end give the callbacks and the result handler
 * access to the private state and helpers: infoJob, jobType, issueType, customChallenge,
 * authToken, uafMessage, jsonWebToken and sessionKey. Every result reaches the host through
 * sendResultMessage, which nulls the context afterwards, so setContext must be called again before
 * the object is reused.
 */
package com.priretec.onepass;

import app.util.GeneralUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.OPContextBuilder;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.CustomDataResContext;
import com.priretec.onepass.context.ResponseDeregContext;
import com.priretec.onepass.fido.client.process.UAFFacetID;
import com.priretec.onepass.fido.uaf.application.GetUAFRequest;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.onepass.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.state.ServerEndpoints;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

public class DeregisterOperation extends RequestSettings {

	private static final String TAG = "OPDeregister";
	/**
	 * appId becomes the RPC transaction id and userId the RPC device id of the UAF request built
	 * in startDeregister.
	 */
	private String appId = null;
	private String userId = null;

	private Handler uiHandler = null;
	/**
	 * Both start as "" and are set only by determineJobType; hasValidJob compares issueType
	 * against "" to accept a job.
	 */
	private String jobType = "";
	private String issueType = "";
	/**
	 * Holds the server's UAF message once setUafMessage stores it; deregisterAuthenticators parses
	 * it to find which local keys to delete.
	 */
	private String uafMessage = null;
	/**
	 * Each of these is put into only the next result bundle, then set back to null by
	 * sendResultMessage.
	 */
	private String jsonWebToken = null;
	private String sessionKey = null;
	/**
	 * Filled only when the ASM reports errorCode 0, so on the error branch sendResponse sends
	 * whatever value was there before, null on a first run.
	 */
	private String[] authToken = null;
	private InfoJob infoJob = null;
	/**
	 * Written by setCustomChallenge or loadAuthTokenContext and copied into the additional info by
	 * sendAdditionalInfo.
	 */
	private CustomChallengeContext customChallenge;
	private ResponseDataFromASMContext responseData = null;

	/**
	 * Default-Constructor
	 */
	public DeregisterOperation(Context context, String appId, String userId,
							   Handler uiHandler) {

		OnePassLogger.d(TAG, "OPDeregister", OPStringCodec.decode(""));

		// context and serviceId are fields inherited from RequestSettings; infoJob stays null
		// until startDeregister, which createChallenge and sendAdditionalInfo need first.
		this.context = context;
		this.appId = appId;
		this.userId = userId;
		this.uiHandler = uiHandler;

		this.infoJob = null;

		this.authToken = null;

		OnePassLogger.d(TAG, "OPDeregister", UAFMessage.decode(""));
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * Handles the ASM result and sends the dereg response
	 */
	public void onActivityResult(int requestCode, int resultCode, Bundle data) {

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

		// Only request code 3503 with resultCode -1, Android's RESULT_OK, is handled; any other
		// pair reports 206000 to the host without contacting the server.
		if (requestCode == 3503 && resultCode == -1) {
			try {
				String intentType = data.getString("UAFIntentType");
				// A bundle whose intent type is anything else falls through without sending a
				// response or a host message.
				if ("UAF_OPERATION_RESULT".equalsIgnoreCase(intentType)) {
					// Bundle.getInt returns 0 for a missing key, so a bundle without errorCode is
					// treated as success.
					int errorCode = data.getInt("errorCode");

					if (errorCode != 0) {

						OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(errorCode).toString());

						// The ASM error code goes to the server as its decimal string, e.g. 7
						// becomes "7", and no token is read.
						sendResponse(String.valueOf(errorCode));
					} else {
						authToken = data.getStringArray(UAFMessage.decode(""));

						String responseJsonData = data.getString(OPStringCodec.decode(""));
						if (null != responseJsonData) {
							responseData = ResponseDataFromASMContext.fromJSON(responseJsonData);
						}

						// An empty result code marks success in the dereg response.
						sendResponse("");
					}
				}
			} catch (Exception e) {
				// A failure while reading the bundle or parsing the response data is only logged;
				// neither the server nor the host is told.
				GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, OPStringCodec.decode("")), TAG, UAFMessage.decode(""));
			}
		} else {
			//정상 동작 하지 않는 경우
			sendErrorMessage(206000, null);
		}

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
	}

	/**
	 * Parsing Aaid List
	 */
	private void parseAaids(String responseData) {

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

		try {
			UAFMessage uafMessage = UAFMessage.parse(responseData);
			String uafProtocol = uafMessage.getUafProtocolMessage();
			DeregistrationRequest dereg = new DeregistrationRequest();
			dereg.fromJson(uafProtocol);
			// Collects one aaid per authenticator in list order; an empty authenticator list
			// stores an empty array, not null.
			int nSize = dereg.getAuthenticators().length;
			String[] aaids = new String[nSize];
			for (int i = 0; i < nSize; i++) {
				DeregisterAuthenticator auth = dereg.getAuthenticators()[i];
				aaids[i] = auth.aaid;
			}
			OnePassSessionState.setOptions(aaids);

		} catch (Exception e) {
			OnePassLogger.e(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(e.getMessage()).toString());
			// On any parse failure the session options are cleared to null, so stale aaids from an
			// earlier run are not kept.
			OnePassSessionState.setOptions(null);
		}

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
	}

	/**
	 * Starts the deregistration request
	 */
	public void startDeregister(InfoJob infoJob) {
		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

		// Start UAF
		String reqMessage;
		try {
			// The request carries only the operation name "Dereg" and an RPC context of
			// transaction id, device id and the app's computed facet id.
			GetUAFRequest getUAFRequest = new GetUAFRequest();
			getUAFRequest.setOp("Dereg");

			UAFContext uafContext = new UAFContext();
			uafContext.getRpc().setTrID(this.appId);
			uafContext.getRpc().setDeviceId(this.userId);
			uafContext.getRpc().setFacetId(UAFFacetID.computeFacetId(context));

			getUAFRequest.setContext(uafContext.toJson());
			reqMessage = getUAFRequest.toJson();
		} catch (PackageManager.NameNotFoundException e) {
			OnePassLogger.e(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(e.getMessage()).toString());
			// The facet id needs the package info; if that lookup fails the host gets 206000 + 24
			// = 206024 and no request is sent.
			sendErrorMessage(206000 + 24, e.getMessage());

			OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

			return;
		}
		// save job-related information

		this.infoJob = infoJob;
		determineJobType();

		OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(jobType).toString());
		OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(issueType).toString());
		OnePassLogger.i(TAG, UAFMessage.decode(""), "");

		// Posts to the UAF request URL with type argument 1; the reply is handled by
		// registrationCallback, which the field initializers below have already built because they
		// run before the constructor body.
		RaonHttpRequest.response(ServerEndpoints.getUafRequestUrl(),
				1, reqMessage, registrationCallback);

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
	}

	/**
	 * Http callback for the UAF dereg request
	 */
	private IRaonHTTPCallback registrationCallback = new DeregisterRequestCallback(this);

	/**
	 * Package-private result handler built with this operation; like the two callbacks it works
	 * through the static accessors.
	 */
	OPHandler handler2 = new DeregisterResultHandler(this);

	/**
	 * Http callback for response request
	 */
	private IRaonHTTPCallback responseCallback = new DeregisterResponseCallback(this);

	/**
	 * Sends the dereg result to the server
	 */
	public void sendResponse(String errorCode) {
		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
		OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(errorCode).toString());

		// The transaction id is read from the shared session state, not from this object.
		ResponseDeregContext response = new ResponseDeregContext();
		response.setTrId(OnePassSessionState.getOutputText());
		response.setResultCode(errorCode);

		AdditionalSPassResponseContext spass = new AdditionalSPassResponseContext();
		// authToken is set from onActivityResult before this call on the success path.
		spass.setAuthToken(authToken);
		response.setSpass(spass);

		String message = response.toJSON();

		// Posts to the device business URL with type argument 2; responseCallback handles the
		// server's answer.
		RaonHttpRequest.response(ServerEndpoints.getDeviceBizUrl(),
				2, message, responseCallback);

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
	}

	/**
	 * Deregister Certificate in local device
	 */
	private void deregisterAuthenticators() {

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

		DeregisterAuthenticator[] authenticators = null;

		try {
			// Reads the message stored through setUafMessage; a parse error is swallowed and
			// leaves authenticators null.
			UAFMessage msg = UAFMessage.parse(uafMessage);
			DeregistrationRequest dereg = new DeregistrationRequest();
			dereg.fromJson(msg.getUafProtocolMessage());

			authenticators = dereg.getAuthenticators();
		}

		// 정상적인 Uaf일때만 처리
		catch (Exception e) {
		}

		// Without a parsed authenticator list nothing is deleted and only a warning is logged.
		if (authenticators == null) {
			OnePassLogger.w(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
			OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

			return;
		}

		OPBioAuthKeyManager bioKeyManager = OPBioAuthKeyManager
				.getInstance(context);
		// Each aaid and keyID pair is passed to the key manager for deletion, one call per
		// authenticator.
		for (DeregisterAuthenticator da : authenticators) {
			bioKeyManager.deleteCertificateByPair(da.getAaid(), da.getKeyID());
		}

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
	}

	/**
	 * Create Challenge
	 */
	private CustomChallengeContext createChallenge(String message) {

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
		CustomChallengeContext additionalChallenge = null;
		String serverChallenge = "";

		// Returns null when the job has no appended jobs, so callers of callCreateChallenge must
		// handle a null challenge.
		if (infoJob.getAppendJobList() == null || infoJob.getAppendJobList().length == 0) {

			OnePassLogger.i(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));

			return additionalChallenge;
		}

		try {
			// Parse Message
			UAFMessage responseData = UAFMessage.parse(message);
			String uafProtocolMessage = responseData.getUafProtocolMessage();
			RegistrationRequest req = new RegistrationRequest();
			req.fromJson(uafProtocolMessage);

			serverChallenge = req.getChallenge();

		} catch (Exception e) {
			// If parsing fails, serverChallenge stays "" and the challenge context is still built
			// with the custom data.
			GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, UAFMessage.decode("")), TAG, OPStringCodec.decode(""));
		}

		additionalChallenge = new CustomChallengeContext();
		additionalChallenge.setServerChallenge(serverChallenge);

		Bundle tempBundle = new Bundle();
		// super.sessionKey reads the field declared in RequestSettings, which this class's private
		// sessionKey hides; the two are separate values.
		tempBundle.putString(OPStringCodec.decode(""), super.sessionKey);

		// The custom data is built from the job, the context and the bundle carrying the session
		// key.
		String customData = OPContextBuilder.buildCustomData(infoJob, context, tempBundle);
		additionalChallenge.setCustomData(customData);

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

		return additionalChallenge;
	}

	/**
	 * Make operation message
	 */
	private String buildRegistrationMessage(String responseData, byte[] sessionKey3) {

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));

		String message = "";
		// The server message is parsed as a RegistrationRequest. Only its challenge is replaced
		// with sessionKey3, and it is wrapped in a new UAFMessage.
		try {

			// Parse UAFMessage
			UAFMessage uafmessage = UAFMessage.parse(responseData);
			String uafProtocolMessage = uafmessage.getUafProtocolMessage();

			// Process Operation Request
			RegistrationRequest operationRequest = new RegistrationRequest();
			operationRequest.fromJson(uafProtocolMessage);

			// Add SessionKey
			operationRequest.setChallenge(sessionKey3);

			// Create UAF Message
			UAFMessage deregistration = new UAFMessage();
			deregistration.setUafProtocolMessage(operationRequest.toJson());
			message = deregistration.toJson();
		} catch (Exception e) {
			// On any failure the error is logged and the method returns "", so callers get an
			// empty message rather than an exception.
			GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, UAFMessage.decode("")), TAG, OPStringCodec.decode(""));
		}

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
		return message;
	}

	/**
	 * Check Valid Job
	 */
	private boolean hasValidJob() {

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
		boolean ret = true;

		// A p7Sign job is always accepted; issueCert, revokeCert and updateCert are accepted only
		// with an issue type of exactly "". For example issueCert with "" returns true, and
		// issueCert with a non-empty type or a null type returns false.
		if ("p7Sign".equals(jobType)
				|| ("issueCert".equals(jobType) && "".equals(issueType))
				|| ("revokeCert".equals(jobType) && "".equals(issueType))
				|| ("updateCert".equals(jobType) && "".equals(issueType))) {
			ret = true;
		} else {
			ret = false;
		}

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
		return ret;
	}

	/**
	 * Get Job-related Information
	 */
	private void determineJobType() {

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
		// The first appended job with a known name decides jobType and issueType and returns at
		// once; later jobs are ignored. Unknown names are skipped, and a null list leaves both
		// fields unchanged.
		AppendJob[] list = infoJob.getAppendJobList();
		if (list != null) {
			int length = list.length;

			for (int i = 0; i < length; i++) {
				AppendJob job = list[i];
				OnePassLogger.i(TAG, OPStringCodec.decode(""), new StringBuilder().insert(0, UAFMessage.decode("")).append(job.getJob()).toString());

				String job_ = job.getJob();
				switch (job_) {
					case "p7Sign": {
						//signing
						jobType = "p7Sign";
						return;
					}
					case "issueCert": {
						//issue cert
						jobType = "issueCert";
						if (job.getIssueInfo() != null) {
							AdditionalIssueInfoContext issueInfo = job.getIssueInfo();
							issueType = issueInfo.getIssueType();
						}
						return;
					}
					case "revokeCert": {
						//revoke cert
						AdditionalCertInfoContext[] revoke = job.getCertInfo();
						jobType = "revokeCert";
						// The issue type comes from the first cert info entry only; an empty array
						// leaves issueType as it was.
						if (revoke.length > 0) {
							issueType = revoke[0].getIssueType();
						}
						return;
					}
					case "updateCert": {
						jobType = "updateCert";
						if (job.getIssueInfo() != null) {
							AdditionalIssueInfoContext issueInfo = job.getIssueInfo();
							issueType = issueInfo.getIssueType();
						}
						return;
					}

					// An unrecognized job name moves on to the next entry in the list.
					default:
						break;
				}
			}
		}

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
	}

	/**
	 * Get Auth-Token from extras
	 */
	private AdditionalSPassResponseContext loadAuthTokenContext() {

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));

		// The extras come from the shared session state; when there are none the method returns
		// null without touching customChallenge.
		BaseBundle extras = OnePassSessionState.getExtras();

		if (extras == null) {

			OnePassLogger.w(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
			OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));

			return null;
		}

		AdditionalSPassResponseContext auth = new AdditionalSPassResponseContext();
		auth.setAuthToken(extras.getStringArray(OPStringCodec.decode("")));

		String strChallenge = "";
		// The challenge is loaded only for jobs hasValidJob accepts and only when the extra is
		// non-empty, so customChallenge otherwise keeps its previous value.
		if (hasValidJob()) {
			strChallenge = extras.getString(UAFMessage.decode(""));
			if (strChallenge != null && !strChallenge.isEmpty()) {

				OnePassLogger.i(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
				customChallenge = CustomChallengeContext.fromJSON(strChallenge);
			}
		}

		// The extras are cleared after reading, so the same token and challenge are consumed only
		// once.
		OnePassSessionState.setExtras(null);

		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
		return auth;
	}

	/**
	 * Builds the additional info and stores it in the session state
	 */
	private void sendAdditionalInfo() {
		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

		AdditionalInfoContext additionalInfo = new AdditionalInfoContext();
		// The old context is cleared first, so if building fails before the end the session holds
		// null rather than an earlier run's info.
		OnePassSessionState.setAdditionalInfoContext(null);

		// get CertInfo, IssueInfo
		String jobType = null;
		AdditionalCertInfoContext[] certInfo = null;
		AdditionalIssueInfoContext issueInfo = null;

		AppendJob[] list = infoJob.getAppendJobList();
		if (list != null) {
			int length = list.length;
			for (int i = 0; i < length; i++) {
				AppendJob job = list[i];

				String job_ = job.getJob();

				// p7Sign is always taken, issueCert and revokeCert only without an issue type
				if (!"p7Sign".equals(job_)) {
					String jobIssueType = "";
					if ("issueCert".equals(job_)) {
						if (job.getIssueInfo() != null) {
							jobIssueType = job.getIssueInfo().getIssueType();
						}
					} else if ("revokeCert".equals(job_)) {
						if (job.getCertInfo() != null) {
							AdditionalCertInfoContext[] revoke = job.getCertInfo();
							if (revoke.length > 0) {
								jobIssueType = revoke[0].getIssueType();
							}
						}
					} else {
						// Job names other than p7Sign, issueCert and revokeCert, updateCert
						// included, are never selected here.
						continue;
					}
					if (!"".equals(jobIssueType)) {
						continue;
					}
				}

				// The custom challenge is added only when a job qualifies; the loop then stops at
				// that first match.
				if (customChallenge != null) {
					additionalInfo.setCustomChallenge(customChallenge.toJSON());
				}
				certInfo = job.getCertInfo();
				issueInfo = job.getIssueInfo();
				jobType = job.getJob();
				break;
			}
		}


		String appId = null;
		// A static getter supplies the service app id, and this local hides the appId field set in
		// the constructor.
		appId = AdditionalSPassResponseContext.getAppId();

		// With no service app id, the service ids, cert info, issue info and job type are all left
		// unset; the fields below are set in either case.
		if (appId == null || appId.isEmpty()) {
			OnePassLogger.i(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
		} else {
			additionalInfo.setServiceAppId(appId);

			additionalInfo.setServiceUserId(OnePassSessionState.getResponseText());
			additionalInfo.setServiceEventId(OnePassSessionState.getOutputText());

			additionalInfo.setCertInfoContext(certInfo);
			additionalInfo.setIssueInfoContext(issueInfo);
			additionalInfo.setJobType(jobType);
		}

		additionalInfo.setDeviceId(OPDeviceManager.getDeviceID(context));
		additionalInfo.setTrId(OnePassSessionState.getOutputText());
		additionalInfo.setAvlblTime(OnePassSessionState.getRequestLabel());
		additionalInfo.setJob(infoJob.getJob());
		additionalInfo.setPackageNm(OnePassSessionState.getMessage());
		additionalInfo.setServiceURL(ServerEndpoints.getDeviceBizUrl());
		additionalInfo.setOnScreen(OnePassSessionState.getArgumentList());
		OnePassSessionState.setAdditionalInfoContext(additionalInfo);

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
	}

	private void sendErrorMessage(int resultCode, String errorMessage) {

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
		OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(resultCode).toString());
		OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(errorMessage).toString());

		// Error results never carry a result object, so custom data never overrides their code or
		// message.
		sendResultMessage(resultCode, errorMessage, null);

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
	}

	/**
	 * Send the result message to host app
	 */
	private void sendResultMessage(int resultCode, String errorMessage, Object result) {

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
		OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(resultCode).toString());
		OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(errorMessage).toString());

		CustomChallengeContext addition = null;
		// Only a CustomChallengeContext result is used; any other object is ignored.
		if (result != null && result instanceof CustomChallengeContext) {
			addition = (CustomChallengeContext) result;
		}

		Message msg = uiHandler.obtainMessage();
		Bundle data = new Bundle();

		// For any result code other than 101200, Base64URL-decoded custom data in the challenge
		// can replace the result.
		if (resultCode != 101200 && addition != null) {
			try {

				byte[] temp = Base64URLHelper.decodeUrlString(addition.getCustomData());
				String jsonstring = new String(temp, "UTF-8");

				CustomDataResContext customDataResContext = CustomDataResContext.fromJSON(
						new String(Base64URLHelper.decodeUrlString(addition.getCustomData())));
				String customDataResultCode = customDataResContext.getResultCode();
				String customDataResultMsg = customDataResContext.getResultMsg();

				OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(customDataResultCode).toString());
				OnePassLogger.i(TAG, UAFMessage.decode(""), new StringBuilder().insert(0, OPStringCodec.decode("")).append(customDataResultMsg).toString());

				// The override happens only when both the code and the message are non-empty. For
				// example code "0" with message "ok" turns resultCode into 0 and errorMessage into
				// "ok".
				if (customDataResultCode != null && !customDataResultCode.isEmpty()
						&& customDataResultMsg != null && !customDataResultMsg.isEmpty()) {
					data.putInt(UAFMessage.decode(""), Integer.valueOf(customDataResContext.getResultCode()));
					data.putString(OPStringCodec.decode(""), customDataResContext.getResultMsg());

					// A non-numeric code makes Integer.valueOf throw; the catch below logs it, and
					// the original code and message are kept.
					resultCode = Integer.valueOf(customDataResultCode);
					errorMessage = customDataResultMsg;

				}
			} catch (Exception e) {
				GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, OPStringCodec.decode("")), TAG, UAFMessage.decode(""));
			}
		}

		// Token and key are attached only when non-empty, then nulled so a later message does not
		// carry them again.
		if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
			data.putString("JsonWebToken", this.jsonWebToken);
			this.jsonWebToken = null;
		}

		if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
			data.putString("sessionKey", this.sessionKey);
			this.sessionKey = null;
		}

		// The operation name, result code and message are always put in the bundle, after any
		// custom-data entries.
		data.putString(UAFMessage.decode(""), "Dereg");
		data.putInt("resultCode", resultCode);
		data.putString(OPStringCodec.decode(""), errorMessage);

		msg.setData(data);
		uiHandler.sendMessage(msg);

		// Nulling the context ends this operation; setContext must be called before it is used
		// again.
		clearContext();

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));
	}

	private boolean checkClassAvailable(Context context) {

		OnePassLogger.d(TAG, UAFMessage.decode(""), OPStringCodec.decode(""));

		// Returns false if the class lookup throws for any reason, and true otherwise; the context
		// argument is not used.
		try {
			Class.forName(UAFMessage.decode(""));
		} catch (Exception e) {
			OnePassLogger.e(TAG, OPStringCodec.decode(""), new StringBuilder().insert(0, UAFMessage.decode("")).append(e.getMessage()).toString());
			OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
			return false;
		}
		OnePassLogger.d(TAG, OPStringCodec.decode(""), UAFMessage.decode(""));
		return true;
	}

	private void clearContext() {
		this.context = null;
	}

	// Accessors used by the request callbacks and the result handler

	public static String setSessionKey(DeregisterOperation operation, String sessionKey) {
		// Each setter stores the value on the given operation and returns that same value.
		operation.sessionKey = sessionKey;
		return sessionKey;
	}

	public static CustomChallengeContext getCustomChallenge(DeregisterOperation operation) {
		return operation.customChallenge;
	}

	public static String setJsonWebToken(DeregisterOperation operation, String jsonWebToken) {
		operation.jsonWebToken = jsonWebToken;
		return jsonWebToken;
	}

	public static void callSendAdditionalInfo(DeregisterOperation operation) {
		operation.sendAdditionalInfo();
	}

	public static CustomChallengeContext setCustomChallenge(DeregisterOperation operation, CustomChallengeContext customChallenge) {
		operation.customChallenge = customChallenge;
		return customChallenge;
	}

	public static CustomChallengeContext callCreateChallenge(DeregisterOperation operation, String message) {
		return operation.createChallenge(message);
	}

	public static InfoJob getInfoJob(DeregisterOperation operation) {
		return operation.infoJob;
	}

	public static String setUafMessage(DeregisterOperation operation, String uafMessage) {
		operation.uafMessage = uafMessage;
		return uafMessage;
	}

	public static String callBuildRegistrationMessage(DeregisterOperation operation, String responseData, byte[] sessionKey3) {
		return operation.buildRegistrationMessage(responseData, sessionKey3);
	}

	public static void callDeregisterAuthenticators(DeregisterOperation operation) {
		operation.deregisterAuthenticators();
	}

	public static void callSendErrorMessage(DeregisterOperation operation, int resultCode, String errorMessage) {
		operation.sendErrorMessage(resultCode, errorMessage);
	}

	public static void callSendResultMessage(DeregisterOperation operation, int resultCode, String errorMessage, Object result) {
		operation.sendResultMessage(resultCode, errorMessage, result);
	}

	public static void callParseAaids(DeregisterOperation operation, String responseData) {
		operation.parseAaids(responseData);
	}

	public static boolean callCheckClassAvailable(DeregisterOperation operation, Context context) {
		return operation.checkClassAvailable(context);
	}
}
