/*
 * Keeps a history of SHA-256 passcode hashes through OPHistoryDBHelper so that reuse of a passcode
 * for the same alias, aaid, serial number and nidcn can be detected. updatePasscode records a hash
 * and then trims the history, and isEnableReUsePassCode checks for a stored match.
 */
package com.priretec.onepass.common.history;

import android.content.Context;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;

public class OPHistoryManager {
    private static final String TAG = "HistoryManager";
    private OPHistoryDBHelper dbHelper;

    public OPHistoryManager(Context context) {
        dbHelper = new OPHistoryDBHelper(context);
    }

    /**
     * Returns the 64-character hex form of the SHA-256 digest, or null if hashing throws
     * OPException.
     */
    private String hashPasscode(byte[] passcode) {
        String result = null;
        try {
            byte[] hashedPasscode = OPCryptoHelper.hashWithSHA256(passcode);
            result = OPByteUtils.byteArrayToHexString(hashedPasscode);
        } catch (OPException e) {
            OnePassLogger.e(TAG, KSHsm.decryptString(""), "");
        }
        return result;
    }

    public boolean isEnableReUsePassCode(String alias, String aaid, String serialnumber, String nidcn, byte[] passcode) {
        OnePassLogger.i(TAG, AcceptedAaidInfo.decodeString(""), KSHsm.decryptString(""));
        // Arguments are passed by position, so alias, aaid, serialnumber and nidcn fill the
        // helper's pin, nidcn_ci, aaid and alias parameters.
        return dbHelper.isEnableSelect(alias, aaid, serialnumber, nidcn, hashPasscode(passcode));
    }

    public void updatePasscode(String alias, String aaid, String serialnumber, String nidcn, byte[] passcode, int maxNumberOfHistories) {
        OnePassLogger.i(TAG, AcceptedAaidInfo.decodeString(""), KSHsm.decryptString(""));
        // Insertion comes before trimming so that the new hash counts toward maxNumberOfHistories;
        // the trim still runs when insert returns an error.
        dbHelper.insert(alias, aaid, serialnumber, nidcn, hashPasscode(passcode));
        dbHelper.udpateInfo(alias, aaid, serialnumber, nidcn, maxNumberOfHistories);
    }
}
