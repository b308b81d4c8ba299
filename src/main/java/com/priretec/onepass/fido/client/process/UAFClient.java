/*
 * Runs one FIDO UAF operation as a singleton client and reports its outcome to a handler supplied
 * by the caller. The caller first registers that handler with setMainResponseHandler, then calls
 * start. start clears ASMManager and UAFProcessor state, initializes ASMManager and passes the
 * intent to UAFProcessor.handleIntent. Results come back as messages to the handler from
 * getClientHandler: a success is handed on to UAFProcessor.onActivityResult, and each failure
 * becomes a bundle given to sendResult. sendResult posts that bundle to the registered handler and
 * then calls resetAll, which discards this instance.
 */
package com.priretec.onepass.fido.client.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.client.asm.process.ASMManager;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.DiscoveryProcessor;
import com.priretec.onepass.struct.InfoNotice;
import com.priretec.onepass.token.TokenCertificates;

/**
 * Process the FIDO request and response for Registration, Authentication and Deregistration
 */
public class UAFClient {

    /**
     * Operation type read from the "UAFIntentType" extra in start and copied into every error
     * bundle; resetState sets it back to null.
     */
    private String uafType;
    /**
     * Receives the final result message; while it is null, sendResult logs a warning and delivers
     * nothing.
     */
    private OPHandler mHandlerMainResponse = null;
    private Context mContext = null;
    /**
     * Created lazily by getInstance and set to null by resetAll, so the next getInstance after a
     * delivered result builds a fresh client.
     */
    private static UAFClient mUAFClient = null;
    /**
     * Becomes Message.what of every result posted by sendResult; resetAll sets it to -1.
     */
    private int mRequestCode;
    private static final String CLASS_NAME = "UAFClient";

    /**
     * Authenticators whose positions lookupAaid reads from a request code; the order in which they
     * are set defines those indexes.
     */
    private AuthenticatorInfo[] arrSendAAID = null;
    private Intent mIntent = null;
    private static boolean isKFTC = false;

    /**
     * Resets first so nothing from an earlier operation survives into this one. processIntent
     * catches its own failures, so these catch blocks mostly receive failures thrown by
     * ASMManager.initialize.
     */
    public void start(Context context, Intent intent) {

        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));

        // Reset ASM and processor state
        ASMManager.reset();
        UAFProcessor.clearState();
        // Clears uafType and arrSendAAID before the new intent's type is read.
        resetState();
        mIntent = intent;
        // With a null intent or no extras, uafType stays null, and any error bundle then carries a
        // null type.
        if (mIntent != null && mIntent.getExtras() != null) {
            uafType = mIntent.getExtras().getString("UAFIntentType");
        }
        this.mContext = context;

        try {
            ASMManager.initialize(context);
            processIntent(context, intent);
        } catch (UAFException e) {
            OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + e.getMessage());
            ASMManager.reset();
            UAFProcessor.clearState();

            Intent intentReturn = new Intent();
            intentReturn.putExtra("UAFIntentType", uafType);
            // The error code is narrowed to short, so this extra has type short and a receiver has
            // to read it with getShort.
            intentReturn.putExtra("errorCode", (short) e.getErrorCode());

            sendResult(intentReturn.getExtras(), Activity.RESULT_CANCELED);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + e.getMessage());
            ASMManager.reset();
            UAFProcessor.clearState();

            Intent intentReturn = new Intent();
            intentReturn.putExtra("UAFIntentType", uafType);
            intentReturn.putExtra("errorCode", 209255);

            sendResult(intentReturn.getExtras(), Activity.RESULT_CANCELED);
        }

        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Lazily creates the shared instance without locking. After resetAll, the new instance has no
     * main response handler until setMainResponseHandler is called again.
     */
    public static UAFClient getInstance() {
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        if (mUAFClient == null) {
            mUAFClient = new UAFClient();
        }
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        return mUAFClient;
    }

    /**
     * Parses a UAF request and stores the AAIDs that it names as session options. An empty
     * request, an unknown operation or any parse failure sets the options to null. The checks are
     * case-sensitive substring matches in order: "Dereg" does not contain "Reg" with a capital R,
     * so it skips the first branch and reaches its own.
     */
    private void processRequest(String request) {

        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));

        try {

            if (request == null || request.isEmpty()) {
                OnePassLogger.w(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
                OnePassSessionState.setOptions((String[]) null);
                OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
                return;
            }

            OnePassLogger.i(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + request);

            UAFMessage msg = UAFMessage.parse(request);
            String uafRequest = msg.getUafProtocolMessage();

            String methodType = PatternParser.parseOperation(uafRequest);
            if (methodType.indexOf("Reg") != -1) {
                RegistrationRequest regi = new RegistrationRequest();
                regi.fromJson(uafRequest);
                // The policy's AAID list becomes the session options for registration, and in the
                // same way for authentication below.
                OnePassSessionState.setOptions(regi.getPolicy().getAaids());
            } else if (methodType.indexOf("Auth") != -1) {
                AuthenticationRequest auth = new AuthenticationRequest();
                auth.fromJson(uafRequest);
                OnePassSessionState.setOptions(auth.getPolicy().getAaids());
            } else if (methodType.indexOf("Dereg") != -1) {
                DeregistrationRequest dereg = new DeregistrationRequest();
                dereg.fromJson(uafRequest);
                // Deregistration has no policy, so the options come from the listed
                // authenticators: two entries give a two-element array of their aaid values.
                int len = dereg.getAuthenticators().length;
                String[] arrStrAAID = new String[len];
                for (int index = 0; index < len; index++) {
                    arrStrAAID[index] = dereg.getAuthenticators()[index].aaid;
                }

                OnePassSessionState.setOptions(arrStrAAID);
            } else {
                OnePassSessionState.setOptions((String[]) null);
            }

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + e.getMessage());
            OnePassSessionState.setOptions((String[]) null);
        }

        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));

    }

    /**
     * Handles results from the authenticator side: msg.what is the request code and the bundle
     * holds "resultCode". RESULT_OK sends the bundle on to UAFProcessor as intent extras. Any
     * other code counts as the failure of one ASM.
     */
    OPHandler handlerUAFClient = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            OnePassLogger.d(CLASS_NAME, DiscoveryProcessor.decodeString(""), TokenCertificates.xorDecode(""));
            RaonUtil.endTiming(DiscoveryProcessor.decodeString(""));
            int requestCode = msg.what;
            Bundle data = msg.getData();
            // A missing "resultCode" reads as 0, which equals Activity.RESULT_CANCELED, so that
            // message goes to the failure branch.
            int resultCode = data.getInt("resultCode");

            OnePassLogger.i(CLASS_NAME, TokenCertificates.xorDecode(""), DiscoveryProcessor.decodeString("") + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                try {
                    Intent intent = new Intent();
                    intent.putExtras(msg.getData());
                    // The context is the one stored by start, reached through the static accessor
                    // because this code runs inside the anonymous handler.
                    UAFProcessor.onActivityResult(getContext(UAFClient.this), requestCode, resultCode, intent);
                } catch (UAFException e) {
                    OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), DiscoveryProcessor.decodeString("") + e.getMessage());
                    ASMManager.reset();
                    UAFProcessor.clearState();

                    Intent intent = new Intent();
                    intent.putExtra("UAFIntentType", getUafType(UAFClient.this));
                    // Here the code from the UAFException is kept as an int, not narrowed as in
                    // start and processIntent.
                    intent.putExtra("errorCode", e.getErrorCode());
                    intent.putExtra("message", e.getErrorMessage());
                    // Adds the AAID that the request code maps to, or an empty string when
                    // lookupAaid finds none.
                    intent.putExtra(TokenCertificates.xorDecode(""), getAaidAt(UAFClient.this, requestCode));
                    // The extra data goes into the bundle only when it is non-null and non-empty.
                    if (e.getExtraData() != null && !e.getExtraData().isEmpty()) {
                        intent.putExtra(DiscoveryProcessor.decodeString(""), e.getExtraData());
                    }

                    sendResult(intent.getExtras(), Activity.RESULT_CANCELED);

                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), DiscoveryProcessor.decodeString("") + e.getMessage());
                    ASMManager.reset();
                    UAFProcessor.clearState();

                    Intent intent = new Intent();
                    intent.putExtra("UAFIntentType", getUafType(UAFClient.this));
                    intent.putExtra("errorCode", 209255);
                    intent.putExtra("message", e.getMessage());

                    sendResult(intent.getExtras(), Activity.RESULT_CANCELED);
                }

            } else {
                OnePassLogger.i(CLASS_NAME, TokenCertificates.xorDecode(""), DiscoveryProcessor.decodeString(""));
                // A failure is reported only when it comes from the last remaining ASM. With three
                // ASMs, the first two failures lower the count from 3 to 1, and the third sends
                // the cancel.
                if (ASMManager.availableASMCount == 1) {
                    ASMManager.reset();
                    UAFProcessor.clearState();

                    Intent intentReturn = new Intent();
                    // Unlike the other error paths, this one reports the fixed type
                    // "UAF_OPERATION_RESULT" instead of uafType.
                    intentReturn.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");

                    int errorCode = data.getInt("errorCode");
                    // A missing or zero error code becomes 206046, so the caller never gets 0 as a
                    // failure code.
                    if (errorCode == 0) {
                        errorCode = 206046;
                    }
                    intentReturn.putExtra("errorCode", errorCode);

                    sendResult(intentReturn.getExtras(), Activity.RESULT_CANCELED);
                } else {
                    // The count is lowered without sending anything, so the caller keeps waiting
                    // for the remaining ASMs.
                    ASMManager.availableASMCount = ASMManager.availableASMCount - 1;
                }
            }

            OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), DiscoveryProcessor.decodeString(""));
        }
    };

    /**
     * Hands the intent to UAFProcessor.handleIntent. Any failure clears ASM and processor state
     * and ends the operation with a canceled result carrying the error message.
     */
    private void processIntent(Context context, Intent intent) {
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));

        try {
            UAFProcessor.handleIntent(context, intent);

        } catch (UAFException e) {
            OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + e.getMessage());
            ASMManager.reset();
            UAFProcessor.clearState();

            Intent intentReturn = new Intent();
            intentReturn.putExtra("UAFIntentType", uafType);
            intentReturn.putExtra("errorCode", (short) e.getErrorCode());
            intentReturn.putExtra("message", e.getErrorMessage());
            intentReturn.putExtra("message", e.getErrorMessage());

            sendResult(intentReturn.getExtras(), Activity.RESULT_CANCELED);

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + e.getMessage());
            ASMManager.reset();
            UAFProcessor.clearState();

            Intent intentReturn = new Intent();
            intentReturn.putExtra("UAFIntentType", uafType);
            intentReturn.putExtra("errorCode", 209255);
            intentReturn.putExtra("message", e.getMessage());

            sendResult(intentReturn.getExtras(), Activity.RESULT_CANCELED);
        }

        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Must be called before start, or a result has no receiver. The request code given here
     * becomes Message.what of the result message.
     */
    public void setMainResponseHandler(OPHandler handlerMainResponse, int requestCode) {
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        OnePassLogger.i(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + requestCode);
        this.mHandlerMainResponse = handlerMainResponse;
        mRequestCode = requestCode;
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
    }

    public OPHandler getMainResponseHandler() {
        return this.mHandlerMainResponse;
    }

    /**
     * Messages posted to this handler are processed by handlerUAFClient above.
     */
    public OPHandler getClientHandler() {
        return handlerUAFClient;
    }

    /**
     * The order of this array decides which AAID lookupAaid returns for each request code.
     */
    public void setSendAAID(AuthenticatorInfo[] sendedAAID) {
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        arrSendAAID = sendedAAID;
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
    }

    public AuthenticatorInfo[] getSendAAID() {
        return arrSendAAID;
    }

    /**
     * Runs after a result has been delivered. Setting the singleton to null makes getInstance
     * build a new client, and the session options are cleared as well.
     */
    private void resetAll() {
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        resetState();
        mHandlerMainResponse = null;
        mRequestCode = -1;
        mContext = null;
        mUAFClient = null;
        OnePassSessionState.setOptions((String[]) null);
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Clears only the per-operation fields; the handler, request code and context survive until
     * resetAll.
     */
    private void resetState() {
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        uafType = null;
        arrSendAAID = null;
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Static accessors that let the anonymous handler read instance fields through UAFClient.this.
     */
    public static String getUafType(UAFClient uafClient) {
        return uafClient.uafType;
    }

    public static Context getContext(UAFClient uafClient) {
        return uafClient.mContext;
    }

    public static String getAaidAt(UAFClient uafClient, int requestCode) {
        return uafClient.lookupAaid(requestCode);
    }

    /**
     * Takes the authenticator index off the flag bit: 0x4003 has bit 0x4000 set, which gives index
     * 3 and arrSendAAID[3]. 0x2001 gives index 1. A code with neither bit gives -1, a warning and
     * an empty string. 0x4000 is tested first, so 0x6001 gives index 0x2001 (8193).
     */
    private String lookupAaid(int requestCode) {
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        String aaid = "";

        OnePassLogger.i(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + requestCode);

        // The request code carries the authenticator index on top of the 0x4000 or 0x2000 flag
        int authIndex = -1;
        if ((requestCode & 0x4000) == 0x4000) {
            authIndex = requestCode - 0x4000;
        } else if ((requestCode & 0x2000) == 0x2000) {
            authIndex = requestCode - 0x2000;
        }


        // An index past the array's end or a null entry also leaves aaid as the empty string,
        // without a warning.
        if (authIndex >= 0 && arrSendAAID != null) {
            int len = arrSendAAID.length;
            if (len > authIndex) {
                AuthenticatorInfo authInfo = arrSendAAID[authIndex];
                if (authInfo != null) {
                    aaid = authInfo.getAaid();
                }
            }
        } else {
            OnePassLogger.w(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        }

        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        return aaid;
    }

    /**
     * Adds "resultCode" to the bundle it is given and posts it with what set to mRequestCode. With
     * no handler registered, it returns before resetAll, so the client and its state stay as they
     * are.
     */
    public void sendResult(Bundle bundle, int result) {
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
        OnePassLogger.i(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString("") + result);

        Message message = new Message();
        message.what = mRequestCode;
        bundle.putInt("resultCode", result);
        message.setData(bundle);
        if (mHandlerMainResponse == null) {
            OnePassLogger.w(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));

            OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
            return;
        }

        // resetAll then clears the handler, so one operation delivers a single result; a later
        // sendResult on the same instance finds the handler null and sends nothing.
        mHandlerMainResponse.sendMessage(message);

        resetAll();
        OnePassLogger.d(CLASS_NAME, TokenCertificates.xorDecode(""), InfoNotice.decodeXorString(""));
    }
}
