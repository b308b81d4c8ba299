/*
 * Coordinates the client side of FIDO UAF requests through static methods and static state.
 * handleIntent routes each incoming intent to discovery, policy check, completion status or an
 * operation. An operation goes through handleUafOperation, which may first fetch a trusted facet
 * list over HTTP, then through dispatchOperation to registration, authentication or
 * deregistration. Registration and authentication match authenticators, narrow them to the
 * session's options, store the result, final challenge and request in static fields, and then open
 * the authenticator list screen. ASM replies come back through dispatchActivityResult, which
 * routes them by request-code bits to ASMResponder. clearState resets the shared fields after
 * errors and after a policy check.
 */
package com.priretec.onepass.fido.client.process;

import app.util.GeneralUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.process.ASMManager;
import com.priretec.onepass.fido.client.asm.process.ASMRequester;
import com.priretec.onepass.fido.client.asm.process.ASMResponder;
import com.priretec.onepass.fido.client.asm.ui.AsmListActivity;
import com.priretec.onepass.fido.client.asm.ui.AsmListContext;
import com.priretec.onepass.fido.client.https.HTTPRequest;
import com.priretec.onepass.fido.uaf.application.Authenticator;
import com.priretec.onepass.fido.uaf.application.DiscoveryData;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;
import com.priretec.onepass.fido.uaf.processor.AuthReq;
import com.priretec.onepass.fido.uaf.processor.DeregReq;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.fido.uaf.protocol.AuthCriteria;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.Version;
import com.priretec.onepass.state.OnePassSessionState;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class UAFProcessor { //NOSONAR

	private static final String CLASS_NAME="UAFProcessor";

	/**
	 * Protocol request kept by startRegistration for later reads through getRegReq; clearState
	 * sets it back to null.
	 */
	private static RegistrationRequest 	regReq;

	/**
	 * Protocol request kept by startAuthentication for later reads through getAuthReq; clearState
	 * sets it back to null.
	 */
	private static AuthenticationRequest authReq;

	/**
	 * Value from getFcp() on the last parsed registration or authentication request; both start
	 * methods overwrite it, and clearState nulls it.
	 */
	private static String finalChallenge;

	/**
	 * Matched authenticators after controlSelected filtering, as an array of groups; it can be
	 * null when matching produced null, or have length 0 when no authenticator fits the session
	 * options.
	 */
	private static AuthenticatorInfo[][] 		 selected;

	/**
	 * Public entry into dispatchOperation; the HTTP callback in handleUafOperation calls it with
	 * the fetched response as the trusted facet list.
	 */
	public static void handleOperation(Context context, String type, String message, String channelBindings, String appID, String trustedFacetList) throws InvalidException, UAFException{

		dispatchOperation(context, type, message, channelBindings, appID, trustedFacetList);  // NOSONAR
	}

	// Decodes from the end, XOR-ing characters alternately with 0x61 and 0x1a
	public static String xorDecode(String stomachA)
	{
		// Works from the last character toward the first, so the key a character gets depends on
		// its distance from the end, not from the start; the output keeps every character at its
		// original position and has the same length.
		int stomachH=stomachA.length();
		char []charset=new char[stomachH];
		int n=stomachH;
		int oneLoop=n-1;

		while(oneLoop>=0)
		{
			char breast=stomachA.charAt(oneLoop);
			// Characters at even distance from the end (last, third from last, and so on) use
			// 0x61.
			breast=(char)(breast^(char)0x61); 
			oneLoop--;
			// oneLoop has already moved down, so oneLoop+1 is the position just read.
			charset[oneLoop+1]=breast;
			// With an odd length, index 0 is the last character handled with 0x61, and this break
			// stops the loop before index -1 is read; with length 3, index 2 uses 0x61, index 1
			// uses 0x1a and index 0 uses 0x61.
			if(oneLoop<0)
			{
				break;
			}
			char neck=stomachA.charAt(oneLoop);
			// Characters at odd distance from the end use 0x1a; with length 4, index 3 uses 0x61,
			// index 2 uses 0x1a, index 1 uses 0x61 and index 0 uses 0x1a, and the while condition
			// ends the loop.
			charset[oneLoop]=(char)(neck^(char)0x1a);
			oneLoop--;
		}
		return (new String(charset));
	}

	/**
	 * Prepares a registration: it parses the request, matches it against every authenticator the
	 * ASMManager reports, filters by session options and saves the result in the static fields
	 * before it opens the list screen.
	 */
	private static void startRegistration(Context context, String message, String channelBindings, String appID, String trustedFacetList) throws InvalidException, UAFException{

		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", message, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", channelBindings, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", appID, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", trustedFacetList, new StringBuilder()));


		// Fails with 209005 before any parsing when the ASMManager has no authenticator list.
		if(ASMManager.getAllAuthenticators()==null){
			OnePassLogger.e(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			throw new UAFException(209005);
		}

		RegReq regReq=new RegReq();

		regReq.parseRegRequest(message);

		regReq.setAuthInfos(ASMManager.getAllAuthenticators());

		// Trusted facets load only when a list is given; handleUafOperation passes null for
		// non-https app IDs, so this step is skipped for them.
		if(trustedFacetList!=null){
			regReq.loadTrustedFacets(trustedFacetList);
		}

		AuthenticatorInfo[][] authInfos1=regReq.matchAuthenticators(appID, channelBindings);

		// The filtered match replaces any earlier selection; the static fields must be set here,
		// before the list screen starts, so later reads through the getters see this request.
		selected=controlSelected(authInfos1);

		UAFProcessor.finalChallenge=regReq.getFcp();

		UAFProcessor.regReq=regReq.getRegRequest();

		Intent intent=new Intent(context.getApplicationContext(), AsmListActivity.class);  // NOSONAR
		intent.putExtra("", regReq.getFacetId());
		intent.putExtra("", regReq.getAppId());

		AsmListContext asmListContext=new AsmListContext();

		// The "Reg" mode string and app ID go to AsmListContext together with the prepared intent;
		// the screen is started from there and not by this method directly.
		asmListContext.start("Reg", regReq.getAppId(), intent, context);
		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
	}

	/**
	 * Entry point for incoming intents; the intent must carry extras with a UAFIntentType string,
	 * since both values are used without a null check.
	 */
	public static void handleIntent(Context context, Intent intent) throws PackageManager.NameNotFoundException, InvalidException, UAFException{
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		Bundle extras = intent.getExtras();
		
		String type = extras.getString("UAFIntentType");
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(type).toString());

		// Matching is by substring, and the order matters: "UAF_OPERATION_COMPLETION_STATUS" also
		// contains "UAF_OPERATION", so the completion test has to come before the operation test
		// or completion intents would run as new operations.
		if (type.indexOf("DISCOVER") != -1){
			sendDiscoveryResult(context);
		}else if (type.indexOf("CHECK_POLICY") != -1){
			String uafMessage = extras.getString("message");
			String origin = extras.getString("origin");

			handleCheckPolicy(context, uafMessage, origin);
		}else if (type.indexOf("UAF_OPERATION_COMPLETION_STATUS") != -1){
			String message = extras.getString("message");
			int responseCode = extras.getInt("responseCode");
			handleOperationCompletion(context, message, responseCode);
		}else if (type.indexOf("UAF_OPERATION") != -1){
			String message = extras.getString("message");
			String channelBindings = extras.getString("channelBindings");
			
			OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(channelBindings).toString());
			String clientBindings = channelBindings;
			String origin = extras.getString("origin");
			String defaultAppID = extras.getString(MetadataTOCPayload.decode(""));

			// Channel bindings, origin and the extra default app ID go on unchanged;
			// handleUafOperation decides from them whether a facet fetch is needed.
			handleUafOperation(context, message, clientBindings, origin, defaultAppID);
		}else{
			OnePassLogger.e(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			// An intent type that matches none of the four substrings fails with 209006.
			throw new UAFException(209006);
		}

		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
	}

	/**
	 * Treats every platform activity result as a real one by passing false for isVirtualIntent.
	 */
	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) throws UAFException{
		dispatchActivityResult(context, requestCode, resultCode, data, false);
	}

	/**
	 * Routes an ASM reply by flag bits in the request code; isVirtualIntent only goes to the log
	 * and does not change the route.
	 */
	public static void dispatchActivityResult(Context context, int asmRequestCode, int asmResponseCode, Intent asmIntent, boolean isVirtualIntent) throws UAFException{

		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), new StringBuilder().insert(0, MetadataTOCPayload.decode("")).append(asmRequestCode).toString());
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), new StringBuilder().insert(0, MetadataTOCPayload.decode("")).append(isVirtualIntent).toString());
		// The reply intent must have extras, since getExtras() is used without a null check; a
		// missing "message" entry fails with 209016.
		String message = asmIntent.getExtras().getString("message");

		if(message==null){
			OnePassLogger.e(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			throw new UAFException(209016);
		}

		// Bits are tested in a fixed order and the first set bit wins, so a code carrying several
		// flags goes to the earliest match; for example 0x00006000 has both the register and
		// authenticate bits and is handled as a register result.
		if((asmRequestCode & 0x08000000) == 0x08000000){
			ASMResponder.handleGetInfoResult(context, asmRequestCode, message);
		}else if((asmRequestCode & 0x00008000) == 0x00008000){
			ASMResponder.handleGetRegistrationResult(asmRequestCode, message);
		}else if ((asmRequestCode & 0x00004000) == 0x00004000){
			ASMResponder.handleRegisterResult(context, message, asmIntent);
		}else if ((asmRequestCode & 0x00002000) == 0x00002000){
			ASMResponder.handleAuthenticateResult(context, message, asmIntent);
		}else if ((asmRequestCode & 0x00001000) == 0x00001000){
			ASMResponder.handleDeregisterResult(context, message, asmIntent);
		}else{
			OnePassLogger.e(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			// A code with none of the five flag bits set fails with 209021.
			throw new UAFException(209021);
		}

		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));

	}

	/**
	 * Builds the discovery reply from the app's own package version and the ASM authenticator
	 * list, then sends it right away through UAFClient with RESULT_OK and error code 0.
	 */
	public static void sendDiscoveryResult(Context context) {

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

		Version[] ASMVersions = { new Version() };
		Version clientVersion = new Version();

		try {
			// If the package lookup fails, the exception is only logged and clientVersion keeps
			// the values of a new Version object.
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = pkginfo.versionName;
			// Parsing runs only when a '.' appears after the first character; the first two tokens
			// become major and minor and any further tokens are ignored, while a token that is not
			// a number throws NumberFormatException, which this catch does not handle.
			if (versionName.indexOf('.') > 0) {
				StringTokenizer st = new StringTokenizer(versionName, MetadataTOCPayload.decode(""));
				if (st.hasMoreTokens()) {
					clientVersion.setMajor(Short.parseShort(st.nextToken()));
				}

				if (st.hasMoreTokens()) {
					clientVersion.setMinor(Short.parseShort(st.nextToken()));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			OnePassLogger.e(CLASS_NAME, AuthCriteria.decode(""), new StringBuilder().insert(0, MetadataTOCPayload.decode("")).append(e.getMessage()).toString());
		}

		DiscoveryData discoveryData = new DiscoveryData();
		discoveryData.setClientVendor(AuthCriteria.decode(""));
		discoveryData.setClientVersion(clientVersion);
		discoveryData.setSupportedUAFVersions(ASMVersions);
		// When ASMManager reports no authenticators, toAuthenticators returns null and the
		// discovery data is given a null list.
		discoveryData.setAvailableAuthenticators(toAuthenticators(ASMManager.getAllAuthenticators()));

		// Send back to application
		Intent toFidoClient = new Intent();

		toFidoClient.putExtra("UAFIntentType", "DISCOVER_RESULT");
		toFidoClient.putExtra("discoveryData", discoveryData.toJSON());
		toFidoClient.putExtra("errorCode", 0);
		UAFClient.getInstance().sendResult(toFidoClient.getExtras(), Activity.RESULT_OK);

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
	}

	/**
	 * Copies each AuthenticatorInfo field by field into a new Authenticator at the same index; a
	 * null input gives null and an empty input gives an empty array.
	 */
	private static Authenticator[] toAuthenticators(AuthenticatorInfo[] avail){

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

		Authenticator[] ret = null;

		if(avail != null){
			ret = new Authenticator[avail.length];

			int i =0;

			for(AuthenticatorInfo av : avail ){
				ret[i] = new Authenticator();
				ret[i].setTitle(av.getTitle());
				ret[i].setAaid(av.getAaid());
				ret[i].setDescription(av.getDescription());
				ret[i].setSupportedUAFVersions(av.getAsmVersions());
				ret[i].setAssertionScheme(av.getAssertionScheme());
				ret[i].setAuthenticationAlgorithm(av.getAuthenticationAlgorithm());
				ret[i].setAttestationTypes(av.getAttestationTypes());
				ret[i].setUserVerification(av.getUserVerification());
				ret[i].setKeyProtection(av.getKeyProtection());
				ret[i].setMatcherProtection(av.getMatcherProtection());
				ret[i].setAttachmentHint(av.getAttachmentHint());
				ret[i].setIsSecondFactorOnly(av.isSecondFactorOnly());
				ret[i].setTcDisplay(av.getTcDisplay());
				ret[i].setTcDisplayContentType(av.getTcDisplayContentType());
				ret[i].setTcDisplayPNGCharacteristics(av.getTcDisplayPNGCharacteristics());
				ret[i].setIcon(av.getIcon());
				ret[i].setSupportedExtensionIDs(av.getSupportedExtensionIDs());
				i++;
			}

		}

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

		return ret;
	}

	/**
	 * Checks whether this device could process a request without running it: it unwraps the UAF
	 * message, reads the operation, resolves the facet ID from the message's app ID and the
	 * origin, and hands the result to dispatchCheckPolicy.
	 */
	public static void handleCheckPolicy(Context context, String uafMessage, String origin) throws PackageManager.NameNotFoundException, InvalidException, UAFException{

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(uafMessage).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(origin).toString());

		// The UAFMessage is a wrapper; only its inner protocol message is parsed, and a wrapper
		// with none fails with 209006.
		UAFMessage uaftemp = UAFMessage.parse(uafMessage);
		String message = uaftemp.getUafProtocolMessage();

		if(message==null){
			OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			throw new UAFException(209006);
		}

		String type = PatternParser.parseOperation(message);

		if(type==null){
			OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			throw new UAFException(209006);
		}

		String realAppID = UAFFacetID.resolveFacetId(context, PatternParser.parseAppId(message), origin);

		// The resolved app ID is passed as defaultAppID, and this app's own computed facet ID is
		// passed as globalAppID.
		dispatchCheckPolicy(context, type, message, realAppID,  UAFFacetID.computeFacetId(context));

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
	}

	/**
	 * Acts only when responseCode is not 101200 and a message is present; in every other case it
	 * just logs.
	 */
	public static void handleOperationCompletion(Context context, String message, int responseCode)
			throws InvalidException, UAFException{

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(message).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(responseCode).toString());

		if(responseCode != 101200) {
			if(message != null){
				UAFMessage uaftemp = UAFMessage.parse(message);
				String plainUafMessage = uaftemp.getUafProtocolMessage();
				if(plainUafMessage==null){
					OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
					OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
					throw new UAFException(209006);
				}

				String type = PatternParser.parseOperation(plainUafMessage);
				if(type==null){
					OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
					OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
					throw new UAFException(209006);
				}

				// Only deregistration requests lead to an action here, and they go through
				// deregister; other operation types are only logged.
				if(type.indexOf("Dereg") != -1){
					deregister(context, message);
				}
				else{
					OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
				}
			}
		}

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

	}

	/**
	 * Picks the operation by substring of type; the match is case-sensitive, so "Dereg" (lowercase
	 * r) does not contain "Reg", and the earlier "Reg" test cannot catch a deregistration.
	 */
	private static void dispatchOperation(Context context, String type, String message, String clientBindings, String defaultAppID, String trustedFacetList) throws InvalidException, UAFException{

		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", type, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", message, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", clientBindings, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", defaultAppID, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", trustedFacetList, new StringBuilder()));

		if(type.indexOf("Reg") != -1){
			startRegistration(context, message, clientBindings, defaultAppID, trustedFacetList);
		}
		else if (type.indexOf("Auth")  != -1){
			startAuthentication(context, message, clientBindings, defaultAppID, trustedFacetList);
		}
		else if (type.indexOf("Dereg")  != -1){
			deregister(context, message);
		}
		else{
			OnePassLogger.e(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			// Types that contain none of the three names fail with 209006.
			throw new UAFException(209006);
		}

		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
	}

	/**
	 * Keeps only authenticators whose AAID appears in the session's option list, and makes each
	 * kept authenticator its own group.
	 */
	private static AuthenticatorInfo[][] controlSelected(AuthenticatorInfo[][] authInfos){

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

		AuthenticatorInfo[][] authInfos_out = authInfos;

		String[] targets1=OnePassSessionState.getOptions();

		// With no options, or with no match result, the input is returned unchanged; in particular
		// null stays null.
		if(targets1==null || targets1.length<=0 ||authInfos==null)
		{
			OnePassLogger.w(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			return (authInfos_out);
		}

		// The option values are logged one by one only when log writing is turned on.
		if(OPLoggerManager.GetIsWritableLog() != false)
		{
			for(String v: targets1)
			{
				String logMessage = MetadataTOCPayload.decode("");
				GeneralUtils.appendAndLogInfo(new StringBuilder().insert(0, AuthCriteria.decode("")), v, CLASS_NAME, logMessage);
			}

		}

		ArrayList<ArrayList<AuthenticatorInfo>> authInfos1=new ArrayList<ArrayList<AuthenticatorInfo>>();

		int authInfosLength = authInfos.length;
		for(int i=0;i<authInfosLength;i++)
		{
			for(AuthenticatorInfo authInfo : authInfos[i])
			{

				// A new list is made for each authenticator, so original groups are split; an AAID
				// listed twice in the options adds the same authenticator twice to its list.
				ArrayList<AuthenticatorInfo> authInfosTemp1=new ArrayList<AuthenticatorInfo>();
				for(String t:targets1)
				{
					if(authInfo.getAaid().equals(t))
					{
						authInfosTemp1.add(authInfo);
					}
				}

				//AAID 단위로 다시 모음

				if(authInfosTemp1.size()>0)
				{
					// Authenticators with no matching option are dropped. For example, groups
					// [[A,B],[C]] with options ["B","C"] become [[B],[C]], and with options
					// ["B","B"] they become [[B,B]].
					authInfos1.add(authInfosTemp1);
				}
			}

		}

		// When nothing matches, the result is an array of length 0, not null.
		AuthenticatorInfo[][] authInfos2=new AuthenticatorInfo[authInfos1.size()][];

		for(int i1=0;i1<authInfos1.size();i1++)
		{
			authInfos2[i1]=authInfos1.get(i1).toArray(new AuthenticatorInfo[authInfos1.get(i1).size()] );
		}


		authInfos_out=authInfos2;

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

		return (authInfos_out);
	}

	/**
	 * Prepares an authentication the same way startRegistration prepares a registration, but takes
	 * its authenticators from ASMManager.collectAuthenticatorsByAppId using the request's
	 * getChallenge() value instead of the full list.
	 */
	private static void startAuthentication(Context context, String message, String clientBindings, String defaultAppID, String trustedFacetList) throws InvalidException, UAFException{

		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", message, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", clientBindings, new StringBuilder()));
		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", trustedFacetList, new StringBuilder()));

		AuthReq authReq = new AuthReq();
		authReq.parseAuthRequest(message);

		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), new StringBuilder().insert(0, MetadataTOCPayload.decode("")).append(authReq.getChallenge()).toString());
		AuthenticatorInfo[] authInfos = ASMManager.collectAuthenticatorsByAppId(authReq.getChallenge());
		// A null authenticator list fails with 209005 before any matching.
		if(authInfos==null){                                                                                      
			OnePassLogger.e(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
			throw new UAFException(209005);
		}

		authReq.setAuthInfos(authInfos);
 
		if(trustedFacetList!=null){
			authReq.loadTrustedFacets(trustedFacetList);
		}

		OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), GeneralUtils.insertMetadataAndAppend(0, "", defaultAppID, new StringBuilder()));
		AuthenticatorInfo[][] authInfos2 = authReq.matchAuthenticators(defaultAppID, clientBindings);

		selected=controlSelected(authInfos2);

		UAFProcessor.finalChallenge=authReq.getFcp();

		UAFProcessor.authReq=authReq.getAuthReq();

		// A null selection is only logged; the list screen still starts below.
		if(selected==null){
			OnePassLogger.i(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));
		}

		Intent intent=new Intent(context.getApplicationContext(), AsmListActivity.class);  // NOSONAR
		intent.putExtra("", authReq.getAppId());
		intent.putExtra("", authReq.getChallenge());

		AsmListContext aListContext=new AsmListContext();

		// The "Auth" mode string goes to AsmListContext, which starts the list screen with the
		// prepared intent.
		aListContext.start("Auth", authReq.getAppId(), intent, context);
		OnePassLogger.d(CLASS_NAME, AuthCriteria.decode(""), MetadataTOCPayload.decode(""));

	}

	/**
	 * Parses a deregistration request and sends one ASM deregister request for each authenticator
	 * it returns, using the request's app ID with that entry's AAID and key ID.
	 */
	private static void deregister(Context context, String message) throws InvalidException, UAFException{

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(message).toString());

		DeregReq deregReq = new DeregReq();
		deregReq.parseDeregRequest(message);

		DeregisterAuthenticator[] das = deregReq.validateAndGetAuthenticators();

		// A null list fails with 209006; an empty list sends no requests and returns normally.
		if(das==null){
			OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			throw new UAFException(209006);
		}

		for( DeregisterAuthenticator da : das){
			ASMRequester.sendDeregisterRequest(context, deregReq.getAppId(), da.getAaid(), da.getKeyID());
		}

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

	}

	/**
	 * Returns the selection stored by the last start method or setSelected, or null after
	 * clearState.
	 */
	public static AuthenticatorInfo[][] getSelected() {
		return selected;
	}
	
	/**
	 * Replaces the stored selection directly, without filtering.
	 */
	public static void setSelected(AuthenticatorInfo[][] selected) {
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode("")); 
		UAFProcessor.selected = selected;
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode("")); 
	}
	
	public static RegistrationRequest getRegReq() {
		return regReq;
	}

	public static void setRegReq(RegistrationRequest regReq) {
		UAFProcessor.regReq = regReq;
	}

	public static AuthenticationRequest getAuthReq() {
		return authReq;
	}

	public static void setAuthReq(AuthenticationRequest authReq) {
		UAFProcessor.authReq = authReq;
	}

	/**
	 * Logs the stored final challenge and then returns it; the value is null before any start
	 * method runs and after clearState.
	 */
	public static String getFinalChallenge() {
	
		String message = MetadataTOCPayload.decode("");
		
		GeneralUtils.appendAndLogInfo(new StringBuilder().insert(0, AuthCriteria.decode("")),finalChallenge, CLASS_NAME, message);

		return finalChallenge;
	}
	
	public static void setFinalChallenge(String finalChallenge) {
		UAFProcessor.finalChallenge = finalChallenge;
	}
	
	/**
	 * Resets all four static fields to null; error paths and dispatchCheckPolicy call it after
	 * ASMManager.reset().
	 */
	public static void clearState(){
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		
		regReq = null;
		authReq = null;
		finalChallenge = null;
		selected = null;
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

	}
	
	/**
	 * Private, so the class cannot be instantiated; callers use its static members.
	 */
	private UAFProcessor(){

	}

	/**
	 * Dry run of registration for the policy check: it matches against globalAppID with null
	 * channel bindings and no trusted facets, stores nothing, and fails with 209005 when no
	 * authenticator list exists or nothing matches.
	 */
	private static void validateRegistration(Context context, String type, String message, String defaultAppID, String globalAppID)
			throws InvalidException, UAFException{
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(message).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(globalAppID).toString());

		if (ASMManager.getAllAuthenticators() == null) {
			OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			throw new UAFException(209005);
		}

		RegReq regReq = new RegReq();
		regReq.parseRegRequest(message);

		regReq.setAuthInfos(ASMManager.getAllAuthenticators());

		AuthenticatorInfo[][] authInfos = regReq.matchAuthenticators(globalAppID, null);

		if (authInfos == null || authInfos.length == 0) {
			OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			throw new UAFException(209005);
		}
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
	}

	/**
	 * Starts a UAF operation. When the resolved app ID contains "https" and no default app ID is
	 * given, the operation runs later inside the HTTP callback, and this method returns before it
	 * has run.
	 */
	public static void handleUafOperation(final Context context, final String message, final String clientBindings, String origin, final String defaultAppID) throws PackageManager.NameNotFoundException, InvalidException, UAFException{

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(message).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(clientBindings).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(origin).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(defaultAppID).toString());

		final UAFMessage uaftemp = UAFMessage.parse(message);
		// The protocol message is unwrapped again for each later step; an unknown operation fails
		// with 209006 here, before any app ID work.
		final String type = PatternParser.parseOperation(uaftemp.getUafProtocolMessage());

		if(type == null){
			OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

			throw new UAFException(209006);
		}

		String appId = PatternParser.parseAppId(uaftemp.getUafProtocolMessage());
		String resolvedAppID = UAFFacetID.resolveFacetId(context, appId, origin);

		if(resolvedAppID.contains("https")){
			if(defaultAppID == null || defaultAppID.isEmpty()){
				String getUrl = resolvedAppID;

				// The fetched body becomes the trusted facet list for handleOperation, and this
				// app's computed facet ID is used as the app ID.
				HTTPRequest.fetchWithHandler(getUrl, new OPHandler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						Bundle data = msg.getData();
						boolean result = data.getBoolean("RESULT");

						if(result){
							try {
								String response = data.getString("DATA");

								if(response == null){
									OnePassLogger.e(CLASS_NAME, AuthPubKey.decode(""), ErrorCode.decode(""));
									OnePassLogger.d(CLASS_NAME, AuthPubKey.decode(""), ErrorCode.decode(""));
									// A successful fetch with no body is treated as failure
									// 209013, and the catch below reports it.
									throw new UAFException(209013, AuthPubKey.decode(""));
								}

								OnePassLogger.i(CLASS_NAME, ErrorCode.decode(""), new StringBuilder().insert(0, AuthPubKey.decode("")).append(response).toString());

								UAFProcessor.handleOperation(context, type, uaftemp.getUafProtocolMessage(), clientBindings, UAFFacetID.computeFacetId(context), response);  // NOSONAR
							}
							catch(UAFException e){
								OnePassLogger.e(CLASS_NAME, ErrorCode.decode(""), new StringBuilder().insert(0, AuthPubKey.decode("")).append(e.getMessage()).toString());

								ASMManager.reset();
								UAFProcessor.clearState();

								Intent intent = new Intent();
								intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
								// The error code is narrowed to short; 209006 becomes 12398, since
								// 209006 - 3 * 65536 = 12398.
								intent.putExtra("errorCode", (short)e.getErrorCode());

								UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_CANCELED);

							} catch (Exception e) {
								OnePassLogger.e(CLASS_NAME, ErrorCode.decode(""), new StringBuilder().insert(0, AuthPubKey.decode("")).append(e.getMessage()).toString());

								ASMManager.reset();
								UAFProcessor.clearState();

								Intent intent = new Intent();
								intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
								// Errors other than UAFException are reported with code 209255
								// together with the exception's message.
								intent.putExtra("errorCode", 209255);
								intent.putExtra("message", e.getMessage());

								UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_CANCELED);
							}
						}else{
							int errorcode = data.getInt("ERRORCODE");
							String errormsg = data.getString("ERRORMSG");

							ASMManager.reset();
							UAFProcessor.clearState();

							Intent intent = new Intent();
							intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
							// The fetch's own error code is narrowed to short in the same way, and
							// its error text is added as the message.
							intent.putExtra("errorCode", (short)errorcode);
							intent.putExtra("message", errormsg);

							UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_CANCELED);


							OnePassLogger.e(CLASS_NAME, ErrorCode.decode(""), new StringBuilder().insert(0, AuthPubKey.decode("")).append(errormsg).toString());
						}
					}
				});
			}
			else{
				OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));

				// With a default app ID present, no fetch happens: the operation runs now, with
				// this app's facet ID as the app ID and defaultAppID in the trusted facet list
				// position.
				dispatchOperation(context, type, uaftemp.getUafProtocolMessage(), clientBindings, UAFFacetID.computeFacetId(context), defaultAppID);  // NOSONAR
			}
		}
		else{
			// Non-https app IDs run directly with the resolved ID and no trusted facet list, so
			// the start methods skip loading facets.
			dispatchOperation(context, type, uaftemp.getUafProtocolMessage(), clientBindings, resolvedAppID, null);
		}

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
	}

	/**
	 * Runs the matching dry run for registration or authentication; any other type, deregistration
	 * included, fails with 209006.
	 */
	private static void dispatchCheckPolicy(Context context, String type, String message, String defaultAppID, String globalAppID)
			throws InvalidException, UAFException{

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(type).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(message).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(defaultAppID).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(globalAppID).toString());

		if (type.indexOf("Reg") != -1) {
			validateRegistration(context, type, message, defaultAppID, globalAppID);
		} else if (type.indexOf("Auth") != -1) {
			validateAuthentication(context, type, message, defaultAppID, globalAppID);
		} else {
			OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			throw new UAFException(209006);
		}

		// device can process this message
		ASMManager.reset();

		UAFProcessor.clearState();

		Intent toFidoClient = new Intent();

		toFidoClient.putExtra("UAFIntentType", "CHECK_POLICY_RESULT");
		toFidoClient.putExtra("errorCode", 0);

		UAFClient.getInstance().sendResult(toFidoClient.getExtras(), Activity.RESULT_OK);
			
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
	}

	/**
	 * Dry run of authentication: it loads the authenticators stored for defaultAppID, matches them
	 * against globalAppID with null channel bindings, and fails with 209005 when nothing matches.
	 */
	private static void validateAuthentication(Context context, String type, String message, String defaultAppID, String globalAppID)
			throws InvalidException, UAFException{
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(message).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(defaultAppID).toString());
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), new StringBuilder().insert(0, AuthCriteria.decode("")).append(globalAppID).toString());

		AuthReq authReq = new AuthReq();
		authReq.parseAuthRequest(message);

		authReq.setAuthInfos(ASMManager.getAuthenticatorsByAppId(defaultAppID));

		AuthenticatorInfo[][] authInfos = authReq.matchAuthenticators(globalAppID, null);

		if (authInfos == null || authInfos.length == 0) {
			OnePassLogger.e(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
			throw new UAFException(209005);
		}

		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), AuthCriteria.decode(""));
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeString(String value) {
		return value;
	}
}
