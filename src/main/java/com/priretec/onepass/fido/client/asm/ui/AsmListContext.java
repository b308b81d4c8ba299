/*
 * Runs the step of a FIDO UAF registration or authentication where the user picks which
 * authenticators to use and sends one ASM request for each choice. start() stores the operation
 * type, appId and context, clears earlier state and loads the grouped AuthenticatorInfo array from
 * UAFProcessor. If a UI listener is configured, it receives the flat AAID list and a callback.
 * Otherwise, more than one group opens the list activity and one group sends requests at once.
 * Each chosen AAID goes through requestWithAaid(), which records the matched entries in
 * arrSendAAID and passes that array to UAFClient, while failures reset shared state and return an
 * error result through sendError().
 */
package com.priretec.onepass.fido.client.asm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.StringDecoder;
import com.priretec.onepass.callback.OPAsmListUICallback;
import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.UIConfig;
import com.priretec.onepass.fido.client.asm.process.ASMManager;
import com.priretec.onepass.fido.client.asm.process.ASMRequester;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;

import java.util.ArrayList;

public class AsmListContext {
    private static final String CLASS_NAME = "AsmListContext";
    /**
     * Groups of authenticators from UAFProcessor.getSelected(); each inner array is one group, and
     * the same instance is shared with UAFProcessor.
     */
    private AuthenticatorInfo[][] arrAuthenticatorInfo;
    /**
     * Entries a request has been sent for, in send order; sized in loadAuthenticatorInfos() to the
     * total number of entries across all groups and handed to UAFClient after each round.
     */
    public AuthenticatorInfo[] arrSendAAID;
    /**
     * Number of groups (outer array length), not the number of entries.
     */
    private int authInfoCount;
    private String uafType;
    private String appId;
    /**
     * Next free slot in arrSendAAID; reset() sets it back to 0.
     */
    private int indexSendAAID = 0;

    /**
     * Kept from start() because the result receiver has no other way to reach the caller's
     * context.
     */
    private Context context;

    public void prepare(Context context) {
    }


    // Receives the AAIDs chosen in the list activity
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // RESULT_OK carries the AAIDs picked in the list activity; any other code carries an
            // int "errorCode" that is forwarded unchanged.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> aaids = null;
                aaids = resultData.getStringArrayList(MetadataTOCJwt.decode(""));

                try {
                    // Each picked AAID is processed in list order, and every match appends to
                    // arrSendAAID, so picking two AAIDs fills two or more slots.
                    for (int i = 0; i < aaids.size(); i++) {
                        requestWithAaid(aaids.get(i), appId, context);
                    }
                } catch (UAFException e) {
                    e.printStackTrace();
                    // An exception stops the remaining AAIDs, but the send list is still handed to
                    // UAFClient below.
                    failAndReport((short) e.getErrorCode(), context);
                }

                UAFClient.getInstance().setSendAAID(arrSendAAID);

            } else {
                int errorCode = resultData.getInt("errorCode");

                sendError(errorCode, context);

            }

            // References are dropped after the first result, so this receiver handles one
            // selection round only.
            resultReceiver = null;
            context = null;

        }
    };



    /**
     * Shared error path: clears ASMManager and UAFProcessor state before the error result is sent,
     * so that state is already cleared when UAFClient gets the cancellation.
     */
    private void failAndReport(final int retCode, final Context context) {

        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + retCode);

        ASMManager.reset();
        UAFProcessor.clearState();

        sendError(retCode, context);
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
    }

    /**
     * Finds every entry whose AAID equals the given one (case-insensitive) across all groups and
     * sends a register or authenticate request for it, depending on uafType.
     */
    private void requestWithAaid(String aaid, String appId, Context context) throws UAFException {
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + aaid);
        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + appId);

        RaonUtil.startTiming(UAFContext.decode(""));

        RaonUtil.endTiming(RpContext.decode(""));

        // A missing AAID is reported as 209003 and returns without throwing, so a caller looping
        // over several AAIDs moves on to the next one.
        if (aaid == null || aaid.isEmpty()) {
            OnePassLogger.e(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
            failAndReport(209003, context);
            OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
            return;
        }


        for (AuthenticatorInfo[] authenticatorInfo : arrAuthenticatorInfo) {
            for (AuthenticatorInfo info : authenticatorInfo) {

                if (info != null) {
                    // There is no break, so if the same AAID appears in two groups, both entries
                    // are added and both get a request.
                    if (info.getAaid().equalsIgnoreCase(aaid)) {

                        if (uafType.equals("Reg")) {
                            addSendAAID(info);
                            ASMRequester.sendRegisterRequest(context, appId, info);
                        } else if (uafType.equals("Auth")) {
                            addSendAAID(info);
                            ASMRequester.sendAuthenticateRequest(context, appId, info);
                        } else {
                            OnePassLogger.e(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
                            OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
                            throw new UAFException(209020);
                        }
                    }
                }
            }
        }

        // Runs even when nothing matched, in which case UAFClient receives an array of nulls.
        UAFClient.getInstance().setSendAAID(arrSendAAID);
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
    }

    /**
     * Returns the number of groups, or -1 after an error has already been reported.
     */
    private int loadAuthenticatorInfos(Context context) {
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        authInfoCount = 0;

        // A non-empty selection from UAFProcessor is the only success path.
        if (UAFProcessor.getSelected() != null && UAFProcessor.getSelected().length != 0) {
            arrAuthenticatorInfo = UAFProcessor.getSelected();
            authInfoCount = arrAuthenticatorInfo.length;
        } else {
            if (uafType.equals("Reg")) {
                RegistrationRequest registrationRequest = UAFProcessor.getRegReq();
                // An empty selection for a registration whose policy has match criteria is
                // reported as 209008; every other empty case, including authentication, falls
                // through to 209005.
                if (registrationRequest != null && registrationRequest.getPolicy() != null && registrationRequest.getPolicy().getMatchCriteriaList() != null && registrationRequest.getPolicy().getMatchCriteriaList().size() > 0) {
                    OnePassLogger.e(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
                    failAndReport(209008, context);
                    OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
                    return -1;
                }
            }

            OnePassLogger.e(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
            failAndReport(209005, context);
            OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
            return -1;
        }


        // Counts entries, not groups: for [[A,B],[C]] authInfoCount is 2 but arrSendAAID gets 3
        // slots, one per possible request.
        int arrSendIndex = 0;
        for (AuthenticatorInfo[] arrAuthenticatorInfos : arrAuthenticatorInfo) {
            for (AuthenticatorInfo info : arrAuthenticatorInfos) {
                arrSendIndex++;
            }
        }

        arrSendAAID = new AuthenticatorInfo[arrSendIndex];
        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + authInfoCount);
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        return authInfoCount;
    }

    /**
     * The Intent is used only to build the extras Bundle; RESULT_CANCELED marks the result as a
     * failure and uafType tells the receiver which operation failed.
     */
    private void sendError(int retCode, Context context) {
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + retCode);
        Intent detailIntent = new Intent();
        detailIntent.putExtra("UAFIntentType", uafType);
        detailIntent.putExtra("errorCode", retCode);
        UAFClient.getInstance().sendResult(detailIntent.getExtras(), Activity.RESULT_CANCELED);
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
    }


    /**
     * Clears selection state but keeps uafType, appId and context, which start() sets before
     * calling this.
     */
    public void reset() {
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        arrSendAAID = null;
        indexSendAAID = 0;

        arrAuthenticatorInfo = null;

        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
    }

    private void addSendAAID(AuthenticatorInfo info) {
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        // Capacity is the entry total from loadAuthenticatorInfos(), so adding more entries than
        // that in one round throws ArrayIndexOutOfBoundsException.
        arrSendAAID[indexSendAAID++] = info;

        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
    }

    public void start(String type, String appId, Intent intent, Context context) {
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + type);
        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + appId);

        RaonUtil.startTiming(UAFContext.decode(""));

        this.uafType = type;
        this.context = context;
        this.appId = appId;

        // Must run after the fields are set and before loading, so arrSendAAID and its index start
        // empty for this round.
        reset();

        int nAuthInfoCount = loadAuthenticatorInfos(context);

        // A count of -1 means the error was already reported, so nothing more happens here.
        if (nAuthInfoCount > 0) {
            if (UIConfig.getAsmListUIListener() != null) {
                OnePassLogger.i(CLASS_NAME, RpContext.decode(""), UAFContext.decode(""));
                OPAsmListUIListener uiListener = UIConfig.getAsmListUIListener();

                ArrayList<String> arrayList = new ArrayList<String>();
                // The AAID list is flat, in group order and then entry order, with duplicates
                // kept; the listener never sees the grouping.
                for (AuthenticatorInfo[] authenticatorInfo : arrAuthenticatorInfo) {
                    for (AuthenticatorInfo info : authenticatorInfo) {
                        OnePassLogger.i(CLASS_NAME, RpContext.decode(""), UAFContext.decode("") + info.getAaid());
                        arrayList.add(info.getAaid());
                    }
                }

                String[] arrAAID = arrayList.toArray(new String[arrayList.size()]);

                Bundle param = new Bundle();
                // Only the type-specific key differs between operations; the title, message and
                // button text from UIConfig are added for every type.
                if (type.equals("Reg")) {
                    param.putString(RpContext.decode("") , "" );
                } else if (type.equals("Auth")) {
                    param.putString(UAFContext.decode("") , "" );
                } else if (type.equals("Dereg")) {
                    param.putString(RpContext.decode("") , "" );
                }
                param.putString(UAFContext.decode("") , UIConfig.getTitle() );
                param.putString(RpContext.decode("") ,  UIConfig.getMessage() );
                param.putString(UAFContext.decode("") , UIConfig.getButtonText() );

                uiListener.onUIHelper(arrAAID, param, new OPAsmListUICallback() {
                    @Override
                    public void onResult(String aaid, Bundle param) {
                        try {
                            // Uses the appId and context passed to start(), not the fields.
                            requestWithAaid(aaid, appId, context);
                        } catch (UAFException e) {
                            failAndReport((short) e.getErrorCode(), context);
                            OnePassLogger.e(CLASS_NAME, UAFMessage.decode(""), StringDecoder.decode("") + e.getMessage());
                        }
                    }
                });

            } else {
                // With no listener, two or more groups need the list activity, whose choice comes
                // back through resultReceiver; start() returns here without sending any request.
                if (nAuthInfoCount > 1) {
                    intent.putExtra(RpContext.decode(""), RaonUtil.copyResultReceiver(resultReceiver));
                    context.startActivity(intent);
                    // A zero/zero transition turns off the activity switch animation when the
                    // context is an Activity.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                    OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
                    return;
                } else if (nAuthInfoCount == 1) {
                    // With exactly one group, every entry in it is requested without asking the
                    // user: for [[A,B]], both A and B are sent and fill arrSendAAID[0] and [1].
                    requestSingle(type, appId, context);
                }
            }
        }

        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));

    }

    /**
     * Reads the selection from UAFProcessor again rather than using the field, and does nothing
     * unless it holds exactly one group.
     */
    private void requestSingle(String type, String appId, Context context) {
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + type);

        OnePassLogger.i(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + appId);

        AuthenticatorInfo[][] arrAuthenticatorInfo = UAFProcessor.getSelected();


        if (arrAuthenticatorInfo.length == 1) {
            new String(UAFContext.decode(""));
            try {
                AuthenticatorInfo[] arrInfo = arrAuthenticatorInfo[0];

                RaonUtil.endTiming(RpContext.decode(""));

                for (AuthenticatorInfo info : arrInfo) {
                    if (type.equals("Reg")) {
                        addSendAAID(info);
                        ASMRequester.sendRegisterRequest(context, appId, info);
                    } else if (type.equals("Auth")) {
                        addSendAAID(info);
                        ASMRequester.sendAuthenticateRequest(context, appId, info);
                    } else {
                        OnePassLogger.e(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
                        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
                        throw new UAFException(209020);
                    }

                }

                UAFClient.getInstance().setSendAAID(arrSendAAID);

            } catch (UAFException e) {
                OnePassLogger.e(CLASS_NAME, UAFContext.decode(""), RpContext.decode("") + e.getMessage());
            }
        }

        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
    }

    /**
     * Same effect as reset(); release() adds only the log lines around it.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
        reset();
        OnePassLogger.d(CLASS_NAME, UAFContext.decode(""), RpContext.decode(""));
    }
}
