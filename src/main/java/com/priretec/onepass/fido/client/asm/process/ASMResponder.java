/*
 * Handles replies from ASMs for the authenticate, register, deregister, get-info and
 * get-registrations requests. For the first three, each reply is parsed with ASMResponse and its
 * status is checked. Any assertion is appended to a static list, and a receive counter is bumped.
 * Once that counter equals the matching send count in ASMRequester, the collected assertions,
 * final challenge and auth tokens go into one result bundle, which is passed to
 * UAFClient.sendResult. Get-info and get-registration replies instead update the ASM objects held
 * by ASMManager and advance its counters. All state is static and shared between calls, so it must
 * be cleared with reset between operations.
 */
package com.priretec.onepass.fido.client.asm.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.ASMResponse;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateOut;
import com.priretec.onepass.fido.client.asm.protocol.GetInfoOut;
import com.priretec.onepass.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.onepass.fido.client.asm.protocol.RegisterOut;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.onepass.fido.uaf.protocol.RegistrationResponse;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacet;
import com.priretec.onepass.state.OnePassSessionState;

import java.util.ArrayList;
import java.util.Vector;

public class ASMResponder {
    private static final String CLASS_NAME = "ASMResponder";
    /**
     * Number of authenticate replies taken in the current operation; the final response is built
     * when it equals ASMRequester.getAuthSendCount().
     */
    private static int authRecvCount;
    /**
     * Registration assertions in arrival order, copied into the RegistrationResponse once every
     * register reply has arrived.
     */
    private static ArrayList<AuthenticatorRegistrationAssertion> regAssertion = new ArrayList<>();
    /**
     * Number of deregister replies received, compared with ASMRequester.getDeRegSendCount().
     */
    private static int deregRecvCount;
    /**
     * Number of register replies received, compared with ASMRequester.getRegSendCount().
     */
    private static int regRecvCount;
    /**
     * Sign assertions in arrival order, copied into the AuthenticationResponse once every
     * authenticate reply has arrived.
     */
    private static ArrayList<AuthenticatorSignAssertion> authAssertion = new ArrayList<>();
    /**
     * Stays null until collectAuthTokens finds token data in a result intent; reset sets it back
     * to null.
     */
    private static ArrayList<String> AUTH_TOKENS = null;

    /**
     * Clears only this class's lists, counters and tokens; the send counts in ASMRequester are
     * reset separately through resetAllCounts.
     */
    public static void reset() {
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
        regAssertion.clear();
        authAssertion.clear();
        deregRecvCount = 0;
        authRecvCount = 0;
        regRecvCount = 0;
        AUTH_TOKENS = null;
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
    }

    /**
     * Stores one authenticate reply and, on the last expected reply, builds the whole UAF
     * authentication response. For example, with three requests sent, the first two calls only add
     * an assertion and tokens, and the third call makes authRecvCount 3 and triggers the send.
     */
    public static void handleAuthenticateResult(Context context, String asmResponse, Intent resultActivityIntent) {
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
        OnePassLogger.i(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode("") + asmResponse);
        ASMResponse response = new ASMResponse(TrustedFacet.decode(""));
        response.setPayload(asmResponse);
        int status = response.getStatusCode();
        // raiseResultError throws for the status codes it maps, and the exception is rethrown
        // unchecked, so callers do not declare it.
        if (status != 0) {
            OnePassLogger.e(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            raiseResultError(status, resultActivityIntent.getExtras());
        }
        // The cast relies on the payload having been parsed as an authenticate reply.
        AuthenticateOut authOut = (AuthenticateOut) response.getResponseData();
        AuthenticatorSignAssertion assertion = new AuthenticatorSignAssertion();
        assertion.setAssertionScheme(authOut.getAssertionScheme());
        assertion.setAssertion(authOut.getAssertion());
        authAssertion.add(assertion);
        authRecvCount++;
        // Tokens are gathered from every reply, not only the last one, so the result carries one
        // entry per reply that supplied a token.
        collectAuthTokens(resultActivityIntent);

        // Equality rather than greater-than means the response is built exactly once, on the reply
        // that makes both counts match.
        if (ASMRequester.getAuthSendCount() == authRecvCount) {
            // This must run before getFinalChallenge is read, so that a challenge carried in the
            // result intent replaces the one UAFProcessor already holds.
            handleFinalChallenge(resultActivityIntent);
            AuthenticationResponse finalResponse = new AuthenticationResponse();
            // The header is taken from the original authentication request kept by UAFProcessor.
            finalResponse.setHeader(UAFProcessor.getAuthReq().getHeader());
            finalResponse.setFcParams(UAFProcessor.getFinalChallenge());

            for (int i = 0; i < authAssertion.size(); i++) {
                finalResponse.add(authAssertion.get(i));
            }

            UAFMessage uafMessage = new UAFMessage();
            uafMessage.setUafProtocolMessage(finalResponse.toJson());
            Intent intent = new Intent();
            intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            intent.putExtra("message", uafMessage.toJson());
            intent.putExtra("errorCode", 0);
            intent.putExtra(ErrorCode.decode(""), resultActivityIntent.getStringExtra(TrustedFacet.decode("")));
            // The token list is turned into an array because the result is passed as a bundle
            // extra.
            String[] authTokens = (String[]) AUTH_TOKENS.toArray(new String[AUTH_TOKENS.size()]);
            intent.putExtra(ErrorCode.decode(""), authTokens);
            // Both sides' counters are cleared before the result is sent, so that the next
            // operation starts from zero.
            ASMRequester.resetAllCounts();
            reset();
            UAFClient.getInstance().sendResult(intent.getExtras(), -1);
        }
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
    }

    /**
     * Mirrors handleAuthenticateResult for registration: each reply adds one registration
     * assertion, and the reply that makes regRecvCount equal ASMRequester.getRegSendCount()
     * produces the RegistrationResponse.
     */
    public static void handleRegisterResult(Context context, String asmResponse, Intent resultActivityIntent) {
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
        OnePassLogger.i(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode("") + asmResponse);
        ASMResponse response = new ASMResponse(TrustedFacet.decode(""));
        response.setPayload(asmResponse);
        int status = response.getStatusCode();
        if (status != 0) {
            OnePassLogger.e(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            raiseResultError(status, resultActivityIntent.getExtras());
        }
        RegisterOut regOut = (RegisterOut) response.getResponseData();
        AuthenticatorRegistrationAssertion assertion = new AuthenticatorRegistrationAssertion();
        assertion.setAssertionScheme(regOut.getAssertionScheme());
        assertion.setAssertion(regOut.getAssertion());
        regAssertion.add(assertion);
        regRecvCount++;
        collectAuthTokens(resultActivityIntent);

        // Only the reply that completes the set reaches this branch; earlier replies return after
        // storing their assertion.
        if (ASMRequester.getRegSendCount() == regRecvCount) {
            handleFinalChallenge(resultActivityIntent);
            RegistrationResponse finalResponse = new RegistrationResponse();
            finalResponse.setHeader(UAFProcessor.getRegReq().getHeader());
            finalResponse.setFcParams(UAFProcessor.getFinalChallenge());

            for (int i = 0; i < regAssertion.size(); i++) {
                finalResponse.addAssertion(regAssertion.get(i));
            }

            UAFMessage uafMessage = new UAFMessage();
            uafMessage.setUafProtocolMessage(finalResponse.toJson());
            Intent intent = new Intent();
            intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            intent.putExtra("message", uafMessage.toJson());
            intent.putExtra("errorCode", 0);
            intent.putExtra(ErrorCode.decode(""), resultActivityIntent.getStringExtra(TrustedFacet.decode("")));

            String[] authTokens = (String[]) AUTH_TOKENS.toArray(new String[AUTH_TOKENS.size()]);
            intent.putExtra(ErrorCode.decode(""), authTokens);
            ASMRequester.resetAllCounts();
            reset();
            UAFClient.getInstance().sendResult(intent.getExtras(), -1);
        }
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
    }

    /**
     * Counts deregister replies, which carry no assertion, so the final bundle has no message
     * extra, only the type, error code and tokens.
     */
    public static void handleDeregisterResult(Context context, String asmResponse, Intent resultActivityIntent) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));

        OnePassLogger.i(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode("") + asmResponse);

        ASMResponse response = new ASMResponse(null);
        response.setPayload(asmResponse);
        int status = response.getStatusCode();
        OnePassLogger.e(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode("") + status);

        // Status 1 is accepted here along with 0, whereas the authenticate and register paths
        // treat any non-zero status as an error.
        if ((status != 0) && (status != 1)) {
            OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            throwError(status);
        }
        deregRecvCount++;

        collectAuthTokens(resultActivityIntent);

        // When counts differ, the else branch only logs both values and the caller keeps waiting
        // for more replies.
        if (ASMRequester.getDeRegSendCount() == deregRecvCount) {
            OnePassLogger.i(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            handleFinalChallenge(resultActivityIntent);

            Intent intent = new Intent();
            intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            intent.putExtra("errorCode", 0);
            intent.putExtra(ErrorCode.decode(""), resultActivityIntent.getStringExtra(TrustedFacet.decode("")));

            String[] authTokens = (String[]) AUTH_TOKENS.toArray(new String[AUTH_TOKENS.size()]);
            intent.putExtra(ErrorCode.decode(""), authTokens);
            UAFClient.getInstance().sendResult(intent.getExtras(), -1);
        } else {
            OnePassLogger.i(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode("") + ASMRequester.getDeRegSendCount());
            OnePassLogger.i(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode("") + deregRecvCount);
        }
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
    }

    /**
     * Adds one ASM's authenticator list to the ASM object picked from ASMManager's list. The index
     * is asmType minus 134217728, so asmType 134217730 selects element 2.
     */
    public static void handleGetInfoResult(Context context, int asmType, String asmInfoResponse) throws UAFException {
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
        OnePassLogger.i(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode("") + asmType);
        OnePassLogger.i(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode("") + asmInfoResponse);
        ASM asm = (ASM) ASMManager.getASMList().elementAt(asmType - 134217728);
        ASMResponse response = new ASMResponse(TrustedFacet.decode(""));
        response.setPayload(asmInfoResponse);
        int asmResult = response.getStatusCode();
        if (asmResult != 0) {
            OnePassLogger.e(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            throwError(asmResult);
        }
        GetInfoOut getInfoOut = (GetInfoOut) response.getResponseData();
        AuthenticatorInfo[] authenInfo = getInfoOut.getAuthenticators();
        // An empty or absent authenticator list is rejected with UAFException 209005, before any
        // ASM is changed.
        if (authenInfo == null || authenInfo.length == 0) {
            OnePassLogger.e(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            throw new UAFException(209005);
        }

        // When session options hold AAIDs, only authenticators whose AAID appears in them are
        // kept. The array is sized by the option count, so unused slots stay null. For example,
        // options {A, B, C} with authenticators A and C give [A, C, null] and an index of 2.
        if ((OnePassSessionState.getOptions() != null) && (OnePassSessionState.getOptions().length > 0)) {
            AuthenticatorInfo[] optionAuthenInfo = new AuthenticatorInfo[OnePassSessionState.getOptions().length];

            int optionAuthenInfoIndex = 0;
            for (AuthenticatorInfo info : authenInfo) {
                for (String aaid : OnePassSessionState.getOptions()) {
                    if (info.getAaid().equals(aaid)) {
                        optionAuthenInfo[optionAuthenInfoIndex] = info;
                        optionAuthenInfoIndex++;
                        // The break stops after the first matching option, so each authenticator
                        // is placed in the array at most once.
                        break;
                    }
                }
            }
            OnePassLogger.i(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode("") + optionAuthenInfoIndex);

            // If no option matched, the full unfiltered list is used rather than an empty one.
            if (optionAuthenInfoIndex > 0) {
                asm.addAuthenticatorInfos(optionAuthenInfo);
            } else {
                asm.addAuthenticatorInfos(authenInfo);
            }
        } else {
            asm.addAuthenticatorInfos(authenInfo);
        }

        // Counted only after a successful reply, because the throwing paths leave before this
        // line.
        ASMManager.currentASMCount += 1;
        OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
    }

    /**
     * keyId packs two values: bits 16 to 23 give the ASM index, and the low 16 bits minus 32768
     * give the app index. For example, 0x00028003 gives asmID 2 and appIndex 0x8003 - 0x8000 = 3.
     */
    public static void handleGetRegistrationResult(int keyId, String asmResult) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
        OnePassLogger.i(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode("") + keyId);
        OnePassLogger.i(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode("") + asmResult);
        // The shift binds tighter than the mask, so this reads as (keyId >>> 16) & 0xFF.
        int asmID = keyId >>> 16 & 0xFF;
        int appIndex = (keyId & 0xFFFF) - 32768;
        ASMResponse response = new ASMResponse(ErrorCode.decode(""));
        response.setPayload(asmResult);
        int status = response.getStatusCode();
        if (status != 0) {
            OnePassLogger.i(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
            OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
            throwError(status);
        }
        GetRegistrationOut getOut = (GetRegistrationOut) response.getResponseData();
        // Registrations are stored only when the payload has app registrations, but the counter
        // below advances in every case that does not throw.
        if ((getOut != null) && (getOut.getAppRegs() != null)) {
            Vector asmList = ASMManager.getASMList();
            ASM asm = (ASM) asmList.get(asmID);
            asm.setRegistrations(appIndex, getOut.getAppRegs());
        }
        ASMManager.currentAppRegisterCount += 1;
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
    }

    /**
     * Clears the session extras first, whatever the intent holds. It then reads a JSON string from
     * the intent extras and, when it carries a non-empty final challenge, passes it to
     * UAFProcessor. A null or empty challenge leaves the stored one unchanged.
     */
    private static void handleFinalChallenge(Intent resultActivityIntent) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));

        OnePassSessionState.setExtras(null);

        if (resultActivityIntent == null) {
            OnePassLogger.w(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            return;
        }

        String jsonIntent = resultActivityIntent.getExtras().getString(ErrorCode.decode(""));

        if (jsonIntent == null) {
            OnePassLogger.w(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
            OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
            return;
        }

        ResponseDataFromASMContext context = ResponseDataFromASMContext.fromJSON(jsonIntent);
        String finalChallenge = context.getFinalchallenge();
        if ((finalChallenge != null) && (!finalChallenge.isEmpty())) {
            OnePassLogger.i(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
            UAFProcessor.setFinalChallenge(finalChallenge);
        }
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
    }

    /**
     * Appends the auth token found in the intent's JSON extra to AUTH_TOKENS. A null intent
     * returns before anything changes, including session extras. A missing JSON string leaves
     * AUTH_TOKENS untouched, and a null token is skipped.
     */
    private static void collectAuthTokens(Intent resultActivityIntent) {
        OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));

        if (resultActivityIntent == null) {
            OnePassLogger.w(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
            OnePassLogger.d(CLASS_NAME, TrustedFacet.decode(""), ErrorCode.decode(""));
            return;
        }

        OnePassSessionState.setExtras(null);

        String jsonIntent = resultActivityIntent.getExtras().getString(TrustedFacet.decode(""));

        if (jsonIntent == null) {
            OnePassLogger.w(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
            return;
        }

        // The list is created only once token JSON is present, and it then persists until reset
        // sets it to null.
        if (AUTH_TOKENS == null) {
            AUTH_TOKENS = new ArrayList<>();
        }
        ResponseDataFromASMContext context = ResponseDataFromASMContext.fromJSON(jsonIntent);
        if (context.getAuthToken() != null)
            AUTH_TOKENS.add(context.getAuthToken());
        OnePassLogger.d(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode(""));
    }

    /**
     * Passes null extras, so any exception built for an Android-class code gets no message or
     * details.
     */
    public static void throwError(int errorCode) {
        raiseResultError(errorCode, null);
    }

    /**
     * Maps a status code to a UAFException. Code 1 becomes 209255 and code 3 becomes 209003. Codes
     * that OPResultCode classes as Spass are used as they are. Android-class codes take a message
     * from extras, plus details for 200241. Other-class codes are negated, so 7 becomes -7, with
     * an extras message when extras are present.
     */
    private static void raiseResultError(int errorCode, Bundle extras) {
        try {
            OnePassLogger.i(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode("") + errorCode);
            OnePassLogger.i(CLASS_NAME, ErrorCode.decode(""), TrustedFacet.decode("") + extras);

            if (errorCode == 1) {
                throw new UAFException(209255);
            }
            if (errorCode == 3) {
                throw new UAFException(209003);
            }
            if (OPResultCode.isSpass(errorCode)) {
                throw new UAFException(errorCode);
            } else if (OPResultCode.isAndroid(errorCode)) {
                UAFException hce = new UAFException(errorCode);
                if (extras != null) {
                    hce.setMessage(extras.getString(ErrorCode.decode("")));
                    if (errorCode == 200241) {
                        hce.setDetails(extras.getString(TrustedFacet.decode("")));
                    }
                }
                throw hce;
            } else if (OPResultCode.isOther(errorCode)) {
                //Other 에러 코드
                if (extras != null) {
                    String errorMessage = extras.getString(ErrorCode.decode(""), TrustedFacet.decode(""));
                    throw new UAFException(errorCode * -1, errorMessage);
                } else {
                    throw new UAFException(errorCode * -1);
                }
            }
        } catch (Throwable thrown) {
            // Every throwable raised above, including the checked UAFException, is caught and
            // rethrown through sneakyThrow, so this method needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the checked exception without declaring it on the caller.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
