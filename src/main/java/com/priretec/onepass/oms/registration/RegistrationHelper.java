/*
 * Prepares registration material from bundled assets and removes a stored key, reporting each
 * outcome as a boolean instead of throwing. prepareRegistration reads a configuration object and
 * three byte blobs through AssetReader, stops at the first one that is missing, and hands all of
 * them to KeyStoreFacade.saveKeyHandle. checkDevice asks KeyStoreFacade.removeKey to delete a key,
 * and buildRegistrationRequest fills an AuthResponse with fixed defaults. Every exit writes a
 * debug log entry, and failure exits log a warning first.
 */
package com.priretec.onepass.oms.registration;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.AuthResponse;
import com.priretec.onepass.fido.common.DeviceReport;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common.ShortVector2;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.priretec.onepass.oms.storage.AssetReader;
import com.priretec.onepass.oms.storage.KeyStoreFacade;

public class RegistrationHelper {

    /**
     * Log tag passed as the first argument to every logger call in this class.
     */
    private static final String TAG_H = "";
    public static final String TAG_U = "";
    public static final String TAG_Z = "";
    public static final String TAG_D = "";
    public static final String TAG_O = "";
    public static final String TAG_C = "";
    public static final String TAG_L = "";
    public static final String TAG_W = "";
    public static final String TAG_A = "";
    public static final String TAG_I = "";

    /**
     * Overwrites the given response in place with fixed values that depend on no input, and always
     * returns true; the response must be non-null because the first setter call dereferences it.
     */
    private static boolean buildRegistrationRequest(AuthResponse response) {
        OnePassLogger.d(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));

        // 고정된 기본 값으로 채운다.
        response.setNonce("");
        response.setRelyingParty(GetRegistrationsOut.decode(""));
        response.setStatus((short) 1);
        // The authenticator list has exactly one entry, a pair whose first value is 1 and whose
        // second value is 0.
        ShortVector2[] authenticators = new ShortVector2[1];
        ShortVector2 authenticator = new ShortVector2();
        authenticators[0] = authenticator;
        authenticator.setFirst((short) 1);
        authenticator.setSecond((short) 0);
        response.setAuthenticators(authenticators);
        response.setAccountId("");
        response.setResponseCode((short) 2);
        response.setKeyType((short) 257);
        response.setAlgorithms(new short[]{15879, 15880});
        // Signatures form a jagged array with one row holding one DeviceReport; the row is built
        // first and then attached as row 0.
        DeviceReport[][] signatures = new DeviceReport[1][];
        DeviceReport[] signatureRow = new DeviceReport[1];
        (signatureRow[0] = new DeviceReport()).setValue(4);
        signatures[0] = signatureRow;
        response.setSignatures(signatures);
        response.setTimeout((short) 1);
        response.setKeyLength((short) 1);
        response.setCount(1);
        response.setSuccess(false);
        response.setFlags((short) 3);
        response.setChallenge("");
        DisplayPNGCharacteristicsDescriptor[] descriptors = new DisplayPNGCharacteristicsDescriptor[1];
        DisplayPNGCharacteristicsDescriptor descriptor = new DisplayPNGCharacteristicsDescriptor();
        descriptors[0] = descriptor;
        descriptor.setWidth(320);
        descriptor.setHeight(240);
        descriptor.setBitDepth((byte) 16);
        descriptor.setColorType((byte) 2);
        descriptor.setCompression((byte) 0);
        descriptor.setFilter((byte) 0);
        descriptor.setInterlace((byte) 0);
        response.setDescriptors(descriptors);

        OnePassLogger.d(TAG_H, RequestServiceContext.decode(""), GetRegistrationsOut.decode(""));
        return true;
    }

    /**
     * Deletes the key identified by a fixed byte array through KeyStoreFacade.removeKey and
     * returns true only when that removal reports success; a failure is logged as a warning and
     * returned, not thrown.
     */
    public static boolean checkDevice(Context applicationContext) {
        OnePassLogger.d(TAG_H, RequestServiceContext.decode(""), GetRegistrationsOut.decode(""));

        if (!KeyStoreFacade.removeKey(applicationContext, "".getBytes())) {
            OnePassLogger.w(TAG_H, RequestServiceContext.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(TAG_H, RequestServiceContext.decode(""), GetRegistrationsOut.decode(""));
            return false;
        }

        OnePassLogger.d(TAG_H, RequestServiceContext.decode(""), GetRegistrationsOut.decode(""));
        return true;
    }

    /**
     * Loads four inputs from the app's assets in a fixed order and returns false at the first one
     * that comes back null, without touching the key store; only when all four are present does it
     * try to save them.
     */
    public static boolean prepareRegistration(Context applicationContext) {
        OnePassLogger.d(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));

        // 인증 데이터 로딩
        AuthResponse requestData = AssetReader.readAssetConfig(applicationContext, "");
        if (requestData == null) {
            OnePassLogger.w(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            OnePassLogger.d(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            return false;
        }

        // 인증서 로딩
        byte[][] certs = {AssetReader.readAssetBytes(applicationContext, "")};
        if (certs[0] == null) {
            OnePassLogger.w(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            OnePassLogger.d(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            return false;
        }

        byte[] privKey = AssetReader.readAssetBytes(applicationContext, "");
        if (privKey == null) {
            OnePassLogger.w(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            OnePassLogger.d(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            return false;
        }

        byte[] certPack = AssetReader.readAssetBytes(applicationContext, "");
        if (certPack == null) {
            OnePassLogger.w(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            OnePassLogger.d(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            return false;
        }

        // The three numeric arguments are fixed here, not read from the assets; the method's
        // result is exactly whether saveKeyHandle succeeded.
        if (!KeyStoreFacade.saveKeyHandle(applicationContext, requestData, privKey, certs, certPack,
                (short) 64, (byte) 10, (short) 4)) {
            OnePassLogger.w(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            OnePassLogger.d(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
            return false;
        }

        OnePassLogger.d(TAG_H, GetRegistrationsOut.decode(""), RequestServiceContext.decode(""));
        return true;
    }
}
