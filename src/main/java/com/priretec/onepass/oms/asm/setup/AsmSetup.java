/*
 * Installs and removes an authenticator setup. install reads a config, a certificate and a key
 * from app assets and draws 32 random bytes. It then opens transactions on both AuthManager and
 * AuthenticatorDatabase, saves a key handle, runs ASMInstaller.install and updates the
 * authenticator index. uninstall removes a key and runs ASMInstaller.uninstall under the same two
 * transactions. Both methods return false at the first step that fails, and they reach the commit
 * calls only when every step has succeeded. The class's own decodeString and decode are not called
 * by either method.
 */
package com.priretec.onepass.oms.asm.setup;

import android.content.Context;

import com.priretec.onepass.common.crypto.ks.KSRand;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.AuthResponse;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.storage.KeyMaterial;
import com.priretec.onepass.oms.asm.utility.ASMInstaller;
import com.priretec.onepass.oms.asm.utility.ShowMemory;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.storage.AssetReader;
import com.priretec.onepass.oms.storage.KeyStoreFacade;

public class AsmSetup {
    /**
     * CONFIG_ASSET, CERT_ASSET and KEY_NAME name assets read through AssetReader, and KEY_NAME is
     * also handed to ASMInstaller.install. LOG_SOURCE and LOG_MESSAGE pass through other classes'
     * decodeString before they are logged, and LOG_TAG is the logger tag.
     */
    public static final String EMPTY_NAME = "";
    public static final String ASM_NAME = "";
    public static final String LOG_SOURCE = "";
    public static final String CONFIG_ASSET = "";
    public static final String EMPTY_VALUE = "";
    public static final String LOG_TAG = "";
    public static final String KEY_NAME = "";
    public static final String CERT_ASSET = "";
    public static final String LOG_MESSAGE = "";
    /**
     * Used only in uninstall, where its bytes become the key id passed to
     * KeyStoreFacade.removeKey.
     */
    private static final String KEY_ALIAS = "";

    // Walks the string from the end, XOR-ing characters alternately with 0x50 and 0x75.
    public static String decodeString(String arg) {
        // The output has the same length as the input. An empty string skips the loop and yields
        // an empty string.
        int len = arg.length();
        char[] decoded = new char[len];
        // Each pass handles two positions, one through the loop's i-- and one through the --i
        // below. So the last index always gets 0x50 and the one before it gets 0x75; for length 3,
        // indexes 2, 1 and 0 get 0x50, 0x75 and 0x50.
        for (int i = len - 1; i >= 0; i--) {
            decoded[i] = (char) (0x50 ^ arg.charAt(i));
            // With an odd length, index 0 is handled with 0x50, this pre-decrement then reaches
            // -1, and the break ends the loop. With an even length, the loop condition ends it
            // instead.
            if (--i >= 0) {
                decoded[i] = (char) (0x75 ^ arg.charAt(i));
            } else {
                break;
            }
        }
        return new String(decoded);
    }

    public static boolean install(Context context) {
        OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));

        // A null result from any of the asset reads or the random generator ends install before
        // any transaction is opened, so there is nothing to close on those paths.
        AuthResponse data = AssetReader.readAssetConfig(context, CONFIG_ASSET);
        if(data == null) {
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }

        // The chain has room for exactly one DER certificate, the one read from CERT_ASSET.
        byte[][] chain = new byte[1][];

        byte[] icertDer = AssetReader.readAssetBytes(context, CERT_ASSET);
        if(icertDer == null) {
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }
        chain[0] = icertDer;

        byte[] public_key = AssetReader.readAssetBytes(context, KEY_NAME);
        if(public_key == null) {
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }
        // These 32 fresh bytes from KSRand go to saveKeyHandle together with the config, the key
        // and the chain.
        byte[] encoded = new KSRand().getRandByte(32);
        if(encoded == null) {
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }

        short out_index = (short) 64;
        AuthManager authMgr = AuthManager.getInstance(context);
        AuthenticatorDatabase authDB = AuthenticatorDatabase.getInstance(context);
        // Read before the transactions open and later cast to byte, so any value above 127 wraps;
        // for example, a stored 200 arrives as -56.
        short authenticatorIndex = authDB.getShortValue();

        // Both transactions stay open across the three steps below. Each failure branch ends them
        // without the commitTransaction and setTransactionSuccessful calls, which only the success
        // path makes.
        authMgr.beginTransaction();
        authDB.beginTransaction();

        if(!KeyStoreFacade.saveKeyHandle(context, data, public_key, chain, encoded, out_index, (byte) 0xA, (short) 4)) {
            authMgr.endTransaction();
            authDB.endTransaction();
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }

        if(!ASMInstaller.install(context, data, 0x4, ASM_NAME, KEY_NAME)) {
            authMgr.endTransaction();
            authDB.endTransaction();
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }

        // Passes the config's nonce as bytes in the platform default charset, together with the
        // index narrowed to a byte.
        if(!authMgr.updateAuthenticatorIndex(data.getNonce().getBytes(), (byte) authenticatorIndex)) {
            authMgr.endTransaction();
            authDB.endTransaction();
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }

        // Success is recorded on both objects before either transaction is ended, in the same
        // order the transactions were begun.
        authMgr.commitTransaction();
        authDB.setTransactionSuccessful();
        authMgr.endTransaction();
        authDB.endTransaction();

        OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
        return true;
    }

    public static boolean uninstall(Context context) {
        OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));

        AuthManager authMgr = AuthManager.getInstance(context);
        AuthenticatorDatabase authDB = AuthenticatorDatabase.getInstance(context);

        authMgr.beginTransaction();
        authDB.beginTransaction();

        // Key removal runs before the ASM uninstall, so if it fails the ASM step never runs.
        if(!KeyStoreFacade.removeKey(context, KEY_ALIAS.getBytes())) {
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            authMgr.endTransaction();
            authDB.endTransaction();
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }

        // When this fails, the key removal above has already been called, and both transactions
        // end without the commit calls.
        if(!ASMInstaller.uninstall(context, ASM_NAME)) {
            OnePassLogger.w(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            authMgr.endTransaction();
            authDB.endTransaction();
            OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
            return false;
        }

        authMgr.commitTransaction();
        authDB.setTransactionSuccessful();

        authMgr.endTransaction();
        authDB.endTransaction();

        OnePassLogger.d(LOG_TAG, KeyMaterial.decodeString(LOG_SOURCE), ShowMemory.decodeString(LOG_MESSAGE));
        return true;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}
