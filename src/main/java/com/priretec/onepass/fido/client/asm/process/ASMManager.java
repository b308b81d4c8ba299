/*
 * Keeps one static, process-wide list of ASM objects and answers lookups over the authenticators
 * they hold. initialize creates the list when needed and hands off to ASMRequester to gather ASM
 * data, and addASMFromIntent places each returned intent at a slot derived from its request code.
 * The lookup methods walk the list, pair each authenticator index with the registrations at the
 * same index, and stamp matching key IDs onto the shared AuthenticatorInfo objects. reset zeroes
 * the static counters, empties and drops the list, and resets ASMRequester and ASMResponder, so
 * initialize must run again before any method that walks the list.
 */
package com.priretec.onepass.fido.client.asm.process;

import app.util.GeneralUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.AppRegistration;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.struct.InfoNotice;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides the list of ASMs and manages ASM requests to respective ASMs.
 */
public class ASMManager {

    private static final String CLASS_NAME = "ASMManager";

    /**
     * Serves both as the get-info request code and as the base that addASMFromIntent subtracts to
     * get a list slot.
     */
    public final static int ASMGetInfoReqCode = (1 << 27);
    /**
     * Each of these four codes is a single bit: register is 16384, authenticate 8192, deregister
     * 4096 and get-registration 32768.
     */
    public final static int ASMRegisterReqCode = (1 << 14);
    public final static int ASMAuthenticateReqCode = (1 << 13);
    public final static int ASMDeRegisterReqCode = (1 << 12);
    public final static int ASMGetRegistrationReqCode = (1 << 15);
    public static final int ASMOpenSettingReqCode = 4112;
    public static final int ASMListActivityReqCode = 2056;

    /**
     * List of available ASMs
     */
    private static Vector<ASM> asmlist = null;

    /**
     * In this class the ASM counters are only compared in isASMCountReached and zeroed by reset.
     */
    public static int availableASMCount = 0;
    static int authenticatorCount = 0;
    static int currentASMCount = 0;

    /**
     * In this class the app registration counters are only compared in isAppRegisterCountReached
     * and zeroed by reset.
     */
    public static int availableAppRegisterCount = 0;
    static int currentAppRegisterCount = 0;

    /**
     * Check if current ASM count has reached the available ASM count
     */
    public static boolean isASMCountReached() {
        // The test uses >= rather than ==, so overshooting still counts as reached, and with both
        // counters at zero, as after reset, it returns true.
        return currentASMCount >= availableASMCount;
    }

    /**
     * Find the ASM holding the given authenticator
     */
    public static ASM findASMByAuthenticator(AuthenticatorInfo authInfo) {

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        // The first ASM in list order whose hasAuthenticator accepts the aaid wins, and the method
        // returns null when none does.
        for (ASM asm : asmlist) {
            if (asm.hasAuthenticator(authInfo.getAaid()))
                return asm;
        }

        OnePassLogger.i(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        return null;
    }

    /**
     * Get authenticators by appId
     */
    public static AuthenticatorInfo[] getAuthenticatorsByAppId(String appId) {
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
        OnePassLogger.i(CLASS_NAME, InfoNotice.decode(""),
                GeneralUtils.concat(0, "", appId, new StringBuilder()));

        // The first pass only counts matches, so the result array can be sized exactly.
        int len = 0;

        for (ASM asm : asmlist) {
            if (asm == null)
                continue;

            Vector<AuthenticatorInfo> list = asm.getAuthenticatorInfoList();

            // Authenticator index i doubles as the index into the ASM's per-authenticator
            // registrations.
            for (int i = 0; i < list.size(); ++i) {
                if (asm.getRegistrations(i) == null) {
                    continue;
                }
                for (AppRegistration appReg : asm.getRegistrations(i)) {
                    // Each matching registration adds one slot, so an authenticator with two
                    // registrations for appId is counted, and later returned, twice.
                    if (appReg.getAppID().equals(appId)) {
                        len++;
                    }
                }
            }
        }

        // This stays null when nothing matches, unlike collectAuthenticatorsByAppId, which returns
        // an empty array.
        AuthenticatorInfo[] ret = null;

        if (len > 0) {
            ret = new AuthenticatorInfo[len];

            int i = 0;

            for (ASM asm : asmlist) {
                if (asm == null)
                    continue;

                Vector<AuthenticatorInfo> list = asm.getAuthenticatorInfoList();

                for (int j = 0; j < list.size(); ++j) {

                    if (asm.getRegistrations(j) == null) {
                        continue;
                    }

                    for (AppRegistration appReg : asm.getRegistrations(j)) {
                        if (appReg.getAppID().equals(appId)) {
                            // The key IDs are written onto the AuthenticatorInfo held in the ASM's
                            // own list, so later readers of that ASM see them. With repeated
                            // matches, both array entries are the same object and carry the last
                            // registration's key IDs.
                            list.get(j).setKeyID(appReg.getKeyIDs());
                            ret[i] = list.get(j);
                            i++;
                        }
                    }
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        return ret;
    }

    /**
     * Find the ASM holding an authenticator matching the given id
     */
    public static ASM findASMById(String appId) {
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        for (ASM asm : asmlist) {
            // The id goes through the same hasAuthenticator test that findASMByAuthenticator
            // applies to an aaid.
            if (asm.hasAuthenticator(appId)) {
                OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
                return asm;
            }
        }

        OnePassLogger.i(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        return null;
    }

    /**
     * Check if asmlist is empty
     */
    public static boolean isASMListEmpty() {
        // This reads asmlist directly, so initialize must have run since the last reset.
        return (asmlist.size() == 0);
    }

    /**
     * Get the list of available ASMs
     */
    public static Vector<ASM> getASMList() {
        return asmlist;
    }

    /**
     * Initialize this class
     */
    public static void initialize(Context context) throws UAFException {

        // Keeps an existing list and creates one only when absent, then asks
        // ASMRequester.queryRegistrations to gather data. A UAFException from that call propagates
        // to the caller.
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        // Create ASM list
        if (asmlist == null)
            asmlist = new Vector<ASM>();

        /* Collect ASM info */
        ASMRequester.queryRegistrations(context);

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
    }

    /**
     * Initialize this class
     */
    public static void initialize(Activity context) {
        // A caller whose static type is Activity binds to this overload at compile time. It uses
        // ASMRequester.requestAsmInfo instead and declares no checked exception.
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        // Create ASM list
        if (asmlist == null)
            asmlist = new Vector<ASM>();

        /* Collect ASM info */
        ASMRequester.requestAsmInfo(context);

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
    }

    /**
     * Add asm from intent
     */
    public static void addASMFromIntent(int requestCode, Intent data) {
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
        OnePassLogger.i(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode("") + requestCode);

        // A fresh ASM wraps the returned intent.
        ASM asm = new ASM();
        asm.setAsmIntent(data);
        // The slot is requestCode minus ASMGetInfoReqCode: code ASMGetInfoReqCode + 2 goes to
        // index 2. Vector.add accepts that index only while the list already holds at least two
        // elements, and entries already at or after it shift right.
        asmlist.add(requestCode - ASMGetInfoReqCode, asm);

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
    }

    /**
     * Get ASM by authenticator
     */
    public static ASM getASMByAuthenticator(AuthenticatorInfo authInfo) {
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
        // Delegates to findASMByAuthenticator and returns its ASM or null unchanged.
        ASM asm = findASMByAuthenticator(authInfo);

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        return asm;
    }

    /**
     * Collect all authenticators
     */
    public static AuthenticatorInfo[] getAllAuthenticators() {
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        int i = 0;

        // Get authenticators size.
        int len = 0;
        // The array is sized by summing the list sizes: ASMs with 2 and 3 authenticators give 5.
        for (ASM asm : asmlist) {
            len += asm.getAuthenticatorInfoList().size();
        }

        AuthenticatorInfo[] authArr = new AuthenticatorInfo[len];

        // Collecting all authenticator.
        for (ASM asm : asmlist) {

            // Fills the array in list order, so each ASM's authenticators sit together, following
            // asmlist order.
            Iterator<AuthenticatorInfo> iterator = asm.getAuthenticatorInfoList().iterator();
            while (iterator.hasNext()) {
                authArr[i++] = iterator.next();
            }
        }

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        return authArr;
    }

    /**
     * Collect authenticators by AppId using Vector
     */
    public static AuthenticatorInfo[] collectAuthenticatorsByAppId(String appId) {

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        // The result vector grows as matches are found, so one pass suffices. It has the same
        // per-registration duplicates and key-ID stamping as getAuthenticatorsByAppId.
        Vector<AuthenticatorInfo> temp = new Vector<AuthenticatorInfo>();

        for (ASM asm : asmlist) {

            if (asm == null)
                continue;

            Vector<AuthenticatorInfo> list = asm.getAuthenticatorInfoList();

            for (int i = 0; i < list.size(); ++i) {
                if (asm.getRegistrations(i) == null) {
                    continue;
                }
                for (AppRegistration appReg : asm.getRegistrations(i)) {
                    if (appReg.getAppID().equals(appId)) {
                        list.get(i).setKeyID(appReg.getKeyIDs());
                        temp.add(list.get(i));
                    }
                }
            }
        }

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        // Returns an empty array, not null, when nothing matched.
        return temp.toArray(new AuthenticatorInfo[temp.size()]);
    }

    /**
     * Reset all set variables
     */
    public static void reset() {
        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));

        availableAppRegisterCount = 0;
        availableASMCount = 0;
        authenticatorCount = 0;

        currentAppRegisterCount = 0;
        currentASMCount = 0;

        if (asmlist != null) {
            // Each ASM is reset before the list is cleared and dropped, and asmlist then stays
            // null until initialize recreates it.
            for (ASM asm : asmlist) {
                asm.reset();
            }
            asmlist.clear();
            asmlist = null;
        }

        ASMRequester.resetAllCounts();
        ASMResponder.reset();

        OnePassLogger.d(CLASS_NAME, InfoNotice.decode(""), MetadataTOCPayload.decode(""));
    }

    public static boolean isAppRegisterCountReached() {
        // Applies the same >= test as isASMCountReached to the app registration counters, so zero
        // against zero also counts as reached.
        return currentAppRegisterCount >= availableAppRegisterCount;
    }

}
