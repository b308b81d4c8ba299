/*
 * Runs a discovery request and reports which requested authenticators the device supports.
 * startDiscovery stores the context, reads a session id and the requested AAIDs from the Intent
 * into fields, and posts a DISCOVER message to the send handler. The static accessors expose the
 * private steps to other classes: collecting available AAIDs from DiscoveryData, matching them
 * against the requested ones, and sending the response. sendResponse packs the matches into a
 * Bundle, posts it through the ResponseDispatcher registered under the session id, and then clears
 * the request state so the object can take the next request.
 */
package com.priretec.onepass;

import app.util.GeneralUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.uaf.application.Authenticator;
import com.priretec.onepass.fido.uaf.application.DiscoveryData;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.constants.SdkConstants;
import com.priretec.onepass.struct.AuthenticatorTypeList;

import java.util.ArrayList;

public class DiscoveryProcessor {

    /**
     * Added to 3500 to form the what code of the DISCOVER message; nothing in this class changes
     * it from 0.
     */
    private int requestType = 0;
    /**
     * AAIDs reported by the device, appended by collectAvailableAaids; parseIntent creates the
     * list only when requested AAIDs are present, and reset nulls it.
     */
    private ArrayList<String> availableAaids = null;
    /**
     * Requested AAIDs that matched an available one, rebuilt by filterSupportedAuthenticators;
     * parseIntent nulls it, and if no filtering runs before the response, sendResponse reports
     * zero matches.
     */
    private ArrayList<String> supportedAaids = null;
    private Context context = null;
    /**
     * discoveryHandler is handed out through getDiscoveryHandler, while sendHandler receives the
     * DISCOVER message from startDiscovery.
     */
    private OPHandler discoveryHandler = new DiscoveryResultHandler(this);
    private OPHandler sendHandler = new DiscoverySendHandler(this);
    /**
     * The key under which the caller's ResponseDispatcher is taken from ResponseManager when the
     * response is sent.
     */
    private String sessionId;
    private String[] requestedAaids;
    private static final String TAG = "OPDiscoveryProcessor";

    public DiscoveryProcessor() {
    }

    public static int matchRequestedAuthenticators(DiscoveryProcessor someProcessor, DiscoveryData someData) {
        return someProcessor.filterSupportedAuthenticators(someData);
    }

    // Undoes the XOR masking, two characters at a time from the end of the string.
    public static String decodeString(String someString) {
        int length = someString.length();
        char[] decoded = new char[length];
        // Working from the last index, characters alternate between key 0x51 and key 0x30. For a
        // three-character string, indexes 2 and 0 use 0x51 and index 1 uses 0x30. The inner
        // decrement plus the loop's own decrement move two places per pass, and an empty string
        // gives an empty result.
        for (int i = length - 1; i >= 0; i--) {
            decoded[i] = (char) (someString.charAt(i) ^ 0x51);
            i--;
            if (i < 0) {
                break;
            }
            decoded[i] = (char) (someString.charAt(i) ^ 0x30);
        }
        return new String(decoded);
    }

    /**
     * Counts each available AAID that equals some requested AAID when case is ignored, adding the
     * requested spelling to supportedAaids. With available [A, b] and requested [B, c], only b
     * matches, so supportedAaids becomes [B] and 1 is returned. The break stops at the first
     * match, so each available entry counts at most once, but duplicate available entries each
     * count.
     */
    private int filterSupportedAuthenticators(DiscoveryData someData) {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
        int count = 0;
        // With nothing requested or no authenticators in the data, supportedAaids stays as
        // parseIntent left it and 0 is returned.
        if (requestedAaids.length > 0 && someData != null && someData.getAvailableAuthenticators() != null) {
            int length = availableAaids.size();
            // The listings of available and requested AAIDs are logged only when debug logging is
            // enabled.
            if (SdkConstants.isDebugEnabled) {
                OnePassLogger.i(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
                for (String str : availableAaids) {
                    OnePassLogger.i(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode("") + str);
                }
                OnePassLogger.i(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
                for (String requestedAaid : requestedAaids) {
                    GeneralUtils.appendAndLogInfo(new StringBuilder().insert(0, ObjectCheck.xorDecode("")), requestedAaid, TAG, ResponseManager.decodeString(""));
                }
            }
            supportedAaids = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                for (String requestedAaid : requestedAaids) {
                    if (requestedAaid.equalsIgnoreCase(availableAaids.get(i))) {
                        count++;
                        supportedAaids.add(requestedAaid);
                        break;
                    }
                }
            }
        }
        OnePassLogger.i(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode("") + count);
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
        return count;
    }

    public static int getRequestType(DiscoveryProcessor someProcessor) {
        return someProcessor.requestType;
    }

    public static int collectAaids(DiscoveryProcessor someProcessor, DiscoveryData someData) {
        return someProcessor.collectAvailableAaids(someData);
    }

    public static Context getContext(DiscoveryProcessor someProcessor) {
        return someProcessor.context;
    }

    public static OPHandler getDiscoveryHandler(DiscoveryProcessor someProcessor) {
        return someProcessor.discoveryHandler;
    }

    public static void sendResult(DiscoveryProcessor someProcessor, int status, String message) {
        someProcessor.sendResponse(status, message);
    }

    public void startDiscovery(Intent someIntent, Context someContext) {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
        context = someContext;
        parseIntent(someIntent);
        Message message = new Message();
        // The request type is carried as an offset from 3500, so with requestType 0 the code is
        // 3500.
        message.what = 3500 + requestType;
        Bundle data = new Bundle();
        data.putString("Type", "DISCOVER");
        message.setData(data);
        sendHandler.sendMessage(message);
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
    }

    /**
     * A null Intent returns early, leaving sessionId, requestedAaids and supportedAaids as they
     * were from any earlier request.
     */
    private void parseIntent(Intent someIntent) {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
        if (someIntent == null) {
            OnePassLogger.e(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
            OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
            return;
        }
        if (someIntent.hasExtra(ResponseManager.decodeString(""))) {
            sessionId = someIntent.getStringExtra(ObjectCheck.xorDecode(""));
        }

        if (sessionId == null) {
            OnePassLogger.w(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
        }

        if (someIntent.hasExtra(ResponseManager.decodeString(""))) {
            requestedAaids = someIntent.getStringArrayExtra(ObjectCheck.xorDecode(""));
            OnePassSessionState.setOptions(requestedAaids);
            // An existing availableAaids list is kept, so entries collected earlier remain until
            // reset clears them.
            if (availableAaids == null) {
                availableAaids = new ArrayList<>();
            }
        }
        // Clears any earlier match so that an old result is not reported if filtering does not run
        // for this request.
        supportedAaids = null;
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
    }

    /**
     * Appends each authenticator's AAID to availableAaids under the same guard as filtering; the
     * return value is always 0.
     */
    private int collectAvailableAaids(DiscoveryData someData) {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
        if (requestedAaids.length > 0 && someData != null && someData.getAvailableAuthenticators() != null) {
            Authenticator[] authenticators = someData.getAvailableAuthenticators();
            for (Authenticator authenticator : authenticators) {
                availableAaids.add(authenticator.getAaid());
            }
        }
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
        return 0;
    }

    /**
     * supportedaaids is put only when at least one match exists, allowedaaidcount holds the match
     * count (0 otherwise), and issupporteddevice is true only when there is a match.
     */
    private void sendResponse(int status, String message) {
        OnePassLogger.d(TAG, ObjectCheck.xorDecode(""), ResponseManager.decodeString(""));
        Bundle dataBundle = new Bundle();
        boolean supported = false;
        int length = 0;
        if (supportedAaids != null && supportedAaids.size() > 0) {
            supported = true;
            length = supportedAaids.size();
            String[] temp = new String[length];
            dataBundle.putStringArray("supportedaaids", supportedAaids.toArray(temp));
        }
        dataBundle.putInt("allowedaaidcount", length);
        dataBundle.putBoolean("issupporteddevice", supported);
        ResponseManager manager = ResponseManager.getInstance();
        // takeCallback removes the dispatcher, so a second response for the same session finds
        // none. In that case the method logs and returns without clearing the in-progress flag or
        // resetting state.
        ResponseDispatcher dispatcher = manager.takeCallback(sessionId);
        if (dispatcher == null) {
            OnePassLogger.e(TAG, ObjectCheck.xorDecode(""),
                    ResponseManager.decodeString(""));
            return;
        }
        MainProcessor.setInProgress(false);
        dispatcher.postResult(status, message, dataBundle, context);
        // State is reset only after the result has been posted, because the bundle was already
        // built from supportedAaids.
        reset();
        RaonUtil.endTiming(ObjectCheck.xorDecode(""));
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), ObjectCheck.xorDecode(""));
    }

    /**
     * Clears the session-wide options and authenticator types along with the requested and
     * available AAIDs. sessionId and supportedAaids are left alone, and parseIntent nulls
     * supportedAaids on the next request.
     */
    private void reset() {
        OnePassLogger.d(TAG, ObjectCheck.xorDecode(""), ResponseManager.decodeString(""));
        OnePassSessionState.setOptions((String[]) null);
        OnePassSessionState.setAuthenticatorTypes((AuthenticatorTypeList) null);
        this.requestedAaids = null;
        this.availableAaids = null;
        OnePassLogger.d(TAG, ObjectCheck.xorDecode(""), ResponseManager.decodeString(""));
    }
}
