/*
 * Builds ASM protocol messages for the FIDO UAF client and delivers them either to an in-process
 * ASM or, for discovery, to ASM activities through intents. Authenticate, register and deregister
 * each find an ASM object kept by ASMManager, put a payload under the "message" extra of that
 * ASM's stored intent, merge in session data and the session key, then pass the extras to
 * InProcessAsm. The request code is a fixed base plus a per-operation static counter. GetInfo, run
 * by requestAsmInfo or queryRegistrations, must come first so that ASMManager holds the ASMs the
 * later calls look up. The three counters are shared static state that only the reset methods set
 * back to zero.
 */
package com.priretec.onepass.fido.client.asm.process;

import app.util.GeneralUtils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.client.asm.protocol.ASMRequest;
import com.priretec.onepass.fido.client.asm.protocol.ASMResponse;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.fido.client.asm.protocol.DeregisterIn;
import com.priretec.onepass.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.onepass.fido.client.asm.protocol.RegisterIn;
import com.priretec.onepass.fido.client.asm.protocol.Request;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.Transaction;
import com.priretec.onepass.fido.uaf.protocol.Version;
import com.priretec.onepass.state.OnePassSessionState;

import java.util.List;
import java.util.Vector;

/**
 * Sends ASM requests (GetInfo, Register, Authenticate, Deregister and GetRegistrations) on behalf of the Fido Client.
 */
public class ASMRequester {

    private static final String CLASS_NAME = "ASMRequester";

    /**
     * Attestation tag used for register requests unless the authenticator reports exactly one
     * attestation type.
     */
    private static final int TAG_ATTESTATION_BASIC_FULL = 0x3E07;

    private static final String FIDOCLIENTTYPE = "fidoClientType";
    /**
     * The sending de register count.
     */
    private static int deRegSendCount = 0;

    /**
     * The sending authenticate count.
     */
    private static int authSendCount = 0;

    /**
     * The sending registration count.
     */
    private static int regSendCount = 0;

    /**
     * Sends an "AUTHENTICATE" request to the ASM of the given authenticator.
     *
     * @param context the context
     * @param appId   the app id
     * @param akInfo  the publickey info
     * @throws UAFException If there is no final challenge
     */
    public static void sendAuthenticateRequest(Context context, String appId, AuthenticatorInfo akInfo) throws UAFException {
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RpContext.decodeXorString(""),
                AuthPubKey.unscramble("") + appId);

        // UAFProcessor must already hold the final challenge; when it does not, nothing is built
        // or sent and 209017 is thrown after logging.
        String finalChallenge = UAFProcessor.getFinalChallenge();
        if (finalChallenge == null) {
            OnePassLogger.e(CLASS_NAME, RpContext.decodeXorString(""),
                    AuthPubKey.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
            throw new UAFException(209017);
        }

        // The transactions come from the authentication request that UAFProcessor currently holds,
        // so that request must be set before this call.
        Transaction[] transactions = UAFProcessor.getAuthReq().getTransaction();

        // The authenticator is recorded as selected on its ASM before the request is sent.
        ASM lastASM = ASMManager.getASMByAuthenticator(akInfo);
        lastASM.addSelectedAuthenticator(akInfo);

        AuthenticateIn authData = new AuthenticateIn();
        authData.setAppID(appId);
        authData.setTransaction(transactions);
        authData.setFinalChallenge(finalChallenge);
        authData.setKeyIDs(akInfo.getKeyID());

        ASMRequest ASMRequest = new ASMRequest(RpContext.decodeXorString(""));
        ASMRequest.setRequestType(Request.Authenticate);
        ASMRequest.setAsmVersion(new Version());
        ASMRequest.setAuthenticatorIndex(akInfo.getAuthenticatorIndex());
        ASMRequest.setArgs(authData);

        // The payload string is taken at this point, so every setter above must run first; later
        // changes to the request object would not reach the message.
        String message = ASMRequest.getPayload();

        // putExtra replaces any earlier value for the key, so a message left on this ASM's intent
        // by a previous request is overwritten.
        lastASM.getAsmIntent().putExtra("message", message);
        // getExtras is non-null here because the message extra was just added; addSessionExtras
        // adds session entries to that bundle and putExtras merges them back into the intent.
        lastASM.getAsmIntent().putExtras(addSessionExtras(lastASM.getAsmIntent().getExtras()));
        lastASM.getAsmIntent().putExtra(AuthPubKey.unscramble(""), OnePassSessionState.getSessionKey());

        OnePassLogger.i(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
        InProcessAsm processor = new InProcessAsm();
        processor.setFidoClientResponseHandler(UAFClient.getInstance().getClientHandler());
        // The request code is 8192 plus the number of authenticate requests since the last reset:
        // the first call uses 8192 and the third uses 8194. The counter rises only after process
        // returns, so an exception from process leaves it unchanged.
        processor.process(lastASM.getAsmIntent().getExtras(), 8192 + authSendCount, context);

        authSendCount++;
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
    }

    /**
     * Requests the ASM information by "getInfo" command.
     *
     * @param currentActivity the currentActivity
     */
    public static void requestAsmInfo(Activity currentActivity) {
        OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), RpContext.decodeXorString(""));
        String INTENT_ACTION = AuthPubKey.unscramble("");
        Intent getInfoIntent = new Intent(INTENT_ACTION);
        getInfoIntent.setType(RpContext.decodeXorString(""));
        // Activities that match the action and MIME type are the candidate ASMs; GET_META_DATA
        // also returns each activity's meta-data.
        List<ResolveInfo> infoList = currentActivity.getPackageManager().queryIntentActivities(getInfoIntent, PackageManager.GET_META_DATA);

        String currentActivityPackageName = currentActivity.getPackageName();

        // GetInfo sets version 1.0 explicitly, whereas the other requests use a newly constructed
        // Version.
        Version myVersion = new Version();
        myVersion.setMajor((short) 1);
        myVersion.setMinor((short) 0);

        ASMRequest ASMRequest = new ASMRequest(null);
        ASMRequest.setRequestType(Request.GetInfo);
        ASMRequest.setAsmVersion(myVersion);
        String message = ASMRequest.getPayload();

        // Invoke Each ASM to get AUTHENTICATOR GetInfo.
        ASMManager.availableASMCount = 0;
        // Both counters are zeroed on every discovery, so request codes restart at 134217728, and
        // availableASMCount ends equal to the number of ASM activities started.
        ASMManager.currentASMCount = 0;
        for (ResolveInfo info : infoList) {
            // Any activity that declares a non-empty permission is skipped.
            if (info.activityInfo.permission != null &&
                    !info.activityInfo.permission.isEmpty()) {
                continue;
            }

            // Only activities in the caller's own package are started; matches from other packages
            // are ignored.
            if (info.activityInfo.packageName.equals(currentActivityPackageName)) {
                Intent intent = new Intent(INTENT_ACTION);
                intent.addCategory(AuthPubKey.unscramble(""));
                intent.setType(RpContext.decodeXorString(""));

                intent.putExtra("message", message);
                intent.setComponent(new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name));
                intent.putExtras(addSessionExtras(intent.getExtras()));
                // The first ASM gets code 134217728 and the second gets 134217729. ASMManager
                // receives the same code so the activity result can be matched to its intent,
                // which is why the count rises only after both uses.
                currentActivity.startActivityForResult(intent,
                        134217728 + ASMManager.availableASMCount);
                ASMManager.addASMFromIntent(
                        134217728 + ASMManager.availableASMCount, intent);

                ASMManager.availableASMCount++;
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), RpContext.decodeXorString(""));
    }

    /**
     * Gets the number of requesting authentication count.
     *
     * @return the number of authentication requesting count
     */
    public static int getAuthSendCount() {
        // The counter, the class name, a section name and a prefixed builder go to
        // GeneralUtils.appendAndLog; the counter is returned without being changed.
        String section = RpContext.decodeXorString("");
        StringBuilder builder = new StringBuilder()
                .insert(0, AuthPubKey.unscramble(""));
        GeneralUtils.appendAndLog(authSendCount, CLASS_NAME, section, builder);
        return authSendCount;
    }

    /**
     * Resets the authentication sending count.
     */
    public static void resetAuthSendCount() {
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
        // Only the authentication counter is cleared, so the next authenticate request uses code
        // 8192 again.
        authSendCount = 0;
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
    }

    /**
     * Gets the number of requesting de-registration count.
     *
     * @return the number of requesting de-registration count
     */
    public static int getDeRegSendCount() {
        // Same pattern as getAuthSendCount, applied to the deregister counter.
        String section = RpContext.decodeXorString("");
        StringBuilder builder = new StringBuilder()
                .insert(0, AuthPubKey.unscramble(""));
        GeneralUtils.appendAndLog(deRegSendCount, CLASS_NAME, section, builder);
        return deRegSendCount;
    }

    /**
     * Sends a "REGISTER" request to the ASM of the given authenticator.
     *
     * @param context context
     * @param appId   the id of the App that requests the registration
     * @param akInfo  the publickey info
     * @throws UAFException If the username or the final challenge is missing
     */
    public static void sendRegisterRequest(Context context, String appId, AuthenticatorInfo akInfo) throws UAFException {
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RpContext.decodeXorString(""),
                AuthPubKey.unscramble("") + appId);

        // Both the username of the registration request held by UAFProcessor and the final
        // challenge are required; if either is null, nothing is sent and 209019 is thrown.
        String username = UAFProcessor.getRegReq().getUsername();
        String finalChallenge = UAFProcessor.getFinalChallenge();

        if (username == null || finalChallenge == null) {
            OnePassLogger.e(CLASS_NAME, RpContext.decodeXorString(""),
                    AuthPubKey.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
            throw new UAFException(209019);
        }

        ASM lastASM = ASMManager.getASMByAuthenticator(akInfo);
        lastASM.addSelectedAuthenticator(akInfo);
        // Use basic full attestation unless the authenticator offers exactly one attestation type.
        Short preferredAttestation = Short.valueOf((short) TAG_ATTESTATION_BASIC_FULL);
        // With exactly one listed type, that type is used; with none or several, 0x3E07 is used.
        // For example, types [0x3E08] give 0x3E08, while [0x3E07, 0x3E08] give 0x3E07.
        if (akInfo.getAttestationTypes().length == 1) {
            preferredAttestation = akInfo.getAttestationTypes()[0];
        }

        RegisterIn registerInObj = new RegisterIn();
        registerInObj.setAppID(appId);
        registerInObj.setUsername(username);
        registerInObj.setFinalChallenge(finalChallenge);
        registerInObj.setAttestationType(preferredAttestation);

        ASMRequest ASMRequest = new ASMRequest(RpContext.decodeXorString(""));
        ASMRequest.setRequestType(Request.Register);
        ASMRequest.setAsmVersion(new Version());
        ASMRequest.setAuthenticatorIndex(akInfo.getAuthenticatorIndex());
        ASMRequest.setArgs(registerInObj);

        String message = ASMRequest.getPayload();

        lastASM.getAsmIntent().putExtra("message", message);
        // The message is put on the intent first, so getExtras yields a bundle for
        // addSessionExtras to extend.
        lastASM.getAsmIntent().putExtras(addSessionExtras(lastASM.getAsmIntent().getExtras()));
        lastASM.getAsmIntent().putExtra(AuthPubKey.unscramble(""), OnePassSessionState.getSessionKey());

        OnePassLogger.i(CLASS_NAME, RpContext.decodeXorString(""),
                AuthPubKey.unscramble(""));
        InProcessAsm processor = new InProcessAsm();
        processor.setFidoClientResponseHandler(UAFClient.getInstance().getClientHandler());
        // Register codes start at 16384, so with regSendCount at 2 the code is 16386. Authenticate
        // codes run from 8192 and deregister codes from 4096, so the three ranges stay apart while
        // fewer than 4096 deregister or 8192 authenticate requests are sent between resets.
        processor.process(lastASM.getAsmIntent().getExtras(), 16384 + regSendCount, context);

        regSendCount++;
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
    }

    /**
     * Resets all sending counts.
     */
    public static void resetAllCounts() {
        // The sending count is reset to zero.
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));

        // Reset deregister count.
        deRegSendCount = 0;
        // Reset authentication count.
        authSendCount = 0;
        // Reset register count.
        regSendCount = 0;

        // After this, all three operations start again at their base codes of 4096, 8192 and
        // 16384.
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
    }

    /**
     * Sends a "DEREGISTER" request to the ASM with the given ASM app id.
     *
     * @param context            the context
     * @param appId              the app id
     * @param asmAppId           the asm app id
     * @param authenticatorIndex the authenticator index
     */
    public static void sendDeregisterRequest(Context context, String appId, String asmAppId, String authenticatorIndex) {
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RpContext.decodeXorString(""),
                AuthPubKey.unscramble("") + appId);
        OnePassLogger.i(CLASS_NAME, RpContext.decodeXorString(""),
                AuthPubKey.unscramble("") + asmAppId);
        OnePassLogger.i(CLASS_NAME, RpContext.decodeXorString(""),
                AuthPubKey.unscramble("") + authenticatorIndex);

        // Finds the ASM for the given ASM app id
        ASM currentASM = ASMManager.findASMById(asmAppId);
        // Here an unknown ASM id is not an error: a warning is logged and the method returns
        // without sending anything or touching the counter.
        if (currentASM == null) {
            OnePassLogger.w(CLASS_NAME, RpContext.decodeXorString(""),
                    AuthPubKey.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
            return;
        }
        // Finds the target authenticator in current chosen ASM apps
        Short targetAuthenticatorIndex = currentASM.getAuthenticatorIndex(asmAppId);
        // If we cannot find the corresponding authenticator, we log a warning and stop.
        if (targetAuthenticatorIndex.shortValue() == -1) {
            OnePassLogger.w(CLASS_NAME, RpContext.decodeXorString(""),
                    AuthPubKey.unscramble("") + targetAuthenticatorIndex);
            OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
            return;
        }

        // Build the deregister request
        DeregisterIn deregisterInObj = new DeregisterIn();
        deregisterInObj.setAppID(appId);
        deregisterInObj.setKeyID(authenticatorIndex);

        // The request is addressed by the index found on the ASM, while the authenticatorIndex
        // argument is sent as the key ID.
        ASMRequest ASMRequest = new ASMRequest(RpContext.decodeXorString(""));
        ASMRequest.setRequestType(Request.Deregister);
        ASMRequest.setAsmVersion(new Version());
        ASMRequest.setAuthenticatorIndex(targetAuthenticatorIndex);
        ASMRequest.setArgs(deregisterInObj);

        String message = ASMRequest.getPayload();

        currentASM.getAsmIntent().putExtra("message", message);
        currentASM.getAsmIntent().putExtras(addSessionExtras(currentASM.getAsmIntent().getExtras()));
        currentASM.getAsmIntent().putExtra(AuthPubKey.unscramble(""), OnePassSessionState.getSessionKey());

        OnePassLogger.i(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
        InProcessAsm processor = new InProcessAsm();
        processor.setFidoClientResponseHandler(UAFClient.getInstance().getClientHandler());
        // Deregister codes are 4096 plus the counter, so the first deregister after a reset uses
        // 4096 and the next uses 4097.
        processor.process(currentASM.getAsmIntent().getExtras(), 4096 + deRegSendCount, context);

        deRegSendCount++;
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
    }

    /**
     * Gets the number of requesting registration count.
     *
     * @return the number of requesting registration count
     */
    public static int getRegSendCount() {
        // Same pattern as getAuthSendCount, applied to the registration counter.
        String section = RpContext.decodeXorString("");
        StringBuilder builder = new StringBuilder()
                .insert(0, AuthPubKey.unscramble(""));
        GeneralUtils.appendAndLog(regSendCount, CLASS_NAME, section, builder);
        return regSendCount;
    }

    /**
     * Resets the de-registration sending count.
     */
    public static void resetDeRegSendCount() {
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
        // Only the deregister counter is cleared; the other two keep their values.
        deRegSendCount = 0;
        OnePassLogger.d(CLASS_NAME, RpContext.decodeXorString(""), AuthPubKey.unscramble(""));
    }

    /**
     * Adds the session data to the intent extras and clears the stored additional info.
     *
     * @param origBundle  the orig bundle
     * @return the origBundle of the intent
     */
    private static Bundle addSessionExtras(Bundle origBundle) {
        // origBundle must not be null; every caller adds the message extra first so the intent's
        // extras exist.
        OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), RpContext.decodeXorString(""));

        OnePassLogger.i(CLASS_NAME, AuthPubKey.unscramble(""),
                RpContext.decodeXorString("") + origBundle);

        // The additional info is stored as JSON from toJSON only when present; the argument list,
        // when present, is added as a string array.
        if (OnePassSessionState.getAdditionalInfoContext() != null) {
            AdditionalInfoContext context = OnePassSessionState.getAdditionalInfoContext();
            origBundle.putString(AuthPubKey.unscramble(""), context.toJSON());
        }

        if (OnePassSessionState.getArgumentList() != null) {
            origBundle.putStringArray(RpContext.decodeXorString(""), OnePassSessionState.getArgumentList());
        }

        // The additional info is cleared on every call, set or not, so it is attached only to the
        // first request built after it is stored. The argument list is left in place and goes into
        // every later request.
        OnePassSessionState.setAdditionalInfoContext((AdditionalInfoContext) null);

        OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), RpContext.decodeXorString(""));
        return origBundle;
    }

    /**
     * Queries the registered key list in ASM
     *
     * @param context the context
     * @throws UAFException If the GetInfo response has no message.
     */
    public static void queryRegistrations(Context context) throws UAFException {
        OnePassLogger.d(CLASS_NAME, "GetRegistrations", AuthPubKey.unscramble(""));
        // The timing started here is ended only when the method runs to its normal end.
        RaonUtil.startTiming(RpContext.decodeXorString(""));

        String INTENT_ACTION = AuthPubKey.unscramble("");
        Intent getInfoIntent = new Intent(INTENT_ACTION);
        getInfoIntent.addCategory(RpContext.decodeXorString(""));
        getInfoIntent.setType(AuthPubKey.unscramble(""));

        Version myVersion = new Version();
        myVersion.setMajor((short) 1);
        myVersion.setMinor((short) 0);

        ASMRequest ASMRequest = new ASMRequest(null);
        ASMRequest.setRequestType(Request.GetInfo);
        ASMRequest.setAsmVersion(myVersion);
        String message = ASMRequest.getPayload();

        // Invoke SW ASM to get AUTHENTICATOR GetInfo.
        getInfoIntent.putExtra("message", message);
        // Unlike requestAsmInfo, GetInfo here targets one fixed component in the calling app's own
        // package and gets its answer synchronously from InProcessAsm.getInfo, not through an
        // activity result.
        getInfoIntent.setComponent(new ComponentName(context.getPackageName(), RpContext.decodeXorString("")));

        getInfoIntent.putExtras(addSessionExtras(getInfoIntent.getExtras()));
        // The intent is registered under 134217728 plus the current availableASMCount, which this
        // method leaves unchanged.
        ASMManager.addASMFromIntent(134217728 + ASMManager.availableASMCount, getInfoIntent);
        InProcessAsm processorActivity = new InProcessAsm();
        Intent response = processorActivity.getInfo(context, getInfoIntent);
        // A response without a message extra aborts with 209016; otherwise the text goes to
        // ASMResponder.handleGetInfoResult with code 134217728 before the ASM list is read.
        String responseStr = response.getExtras().getString("message");
        if (responseStr == null) {
            OnePassLogger.e(CLASS_NAME, "GetRegistrations", AuthPubKey.unscramble(""));
            OnePassLogger.d(CLASS_NAME, "GetRegistrations", RpContext.decodeXorString(""));
            throw new UAFException(209016);
        } else {
            ASMResponder.handleGetInfoResult(context, 134217728, responseStr);
        }

        // registrationIndex counts authenticators across all ASMs. Two ASMs with two and one
        // authenticators use slots 0, 1 and 2.
        int registrationIndex = 0;

        List<ASM> asmList = ASMManager.getASMList();
        for (ASM asm : asmList) {


            Vector<AuthenticatorInfo> authenticatorInfoList = asm.getAuthenticatorInfoList();

            // Invoke Each Authenticator to get AUTHENTICATOR GetRegistrations.
            if (authenticatorInfoList != null) {
                for (AuthenticatorInfo authenticatorInfo : authenticatorInfoList) {
                    // Each GetRegistrations request reuses the version 1.0 object built for
                    // GetInfo.
                    ASMRequest request = new com.priretec.onepass.fido.client.asm.protocol.ASMRequest(null);
                    request.setRequestType(Request.GetRegistrations);
                    request.setAsmVersion(myVersion);
                    request.setAuthenticatorIndex(authenticatorInfo.getAuthenticatorIndex());
                    // Each request overwrites the message extra on the ASM's shared intent before
                    // the synchronous getRegistrations call, so the intent holds only the latest
                    // request.
                    asm.getAsmIntent().putExtra("message", request.getPayload());
                    asm.getAsmIntent().putExtras(addSessionExtras(asm.getAsmIntent().getExtras()));

                    String getRegistrationMessage = processorActivity.getRegistrations(context, asm.getAsmIntent()).getExtras().getString("message");
                    // The reply text is parsed into a response object whose status code and data
                    // are read below.
                    ASMResponse getRegistrationResponse = new com.priretec.onepass.fido.client.asm.protocol.ASMResponse(AuthPubKey.unscramble(""));
                    getRegistrationResponse.setPayload(getRegistrationMessage);

                    // On status 0, any app registrations are stored on the first ASM at the
                    // current slot, whichever ASM answered. Any other status returns at once, so
                    // later authenticators are not queried and the timing below is not ended.
                    if (getRegistrationResponse.getStatusCode() == 0) {
                        GetRegistrationOut getRegistrationOut = (com.priretec.onepass.fido.client.asm.protocol.GetRegistrationOut) getRegistrationResponse.getResponseData();
                        if (getRegistrationOut != null && getRegistrationOut.getAppRegs() != null) {
                            // Registrations are stored on the first ASM
                            ((ASM) ASMManager.getASMList().get(0)).setRegistrations(registrationIndex, getRegistrationOut.getAppRegs());
                        }
                    } else {
                        OnePassLogger.w(CLASS_NAME, "GetRegistrations", RpContext.decodeXorString(""));
                        OnePassLogger.d(CLASS_NAME, "GetRegistrations", AuthPubKey.unscramble(""));
                        return;
                    }

                    // The slot advances after every status-0 reply, including one with no app
                    // registrations, and that slot is then left unset.
                    registrationIndex++;
                }
            }
        }

        // Reached only when every authenticator returned status 0.
        RaonUtil.endTiming(RpContext.decodeXorString(""));

        OnePassLogger.d(CLASS_NAME, "GetRegistrations", AuthPubKey.unscramble(""));
    }

    /**
     * Resets the registration sending count.
     */
    public static void resetRegSendCount() {
        OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), RpContext.decodeXorString(""));
        // Only the registration counter is cleared, so the next register request uses code 16384
        // again.
        regSendCount = 0;
        OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), RpContext.decodeXorString(""));
    }


}
