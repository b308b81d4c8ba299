/*
 * Handles an authenticator sign command. It parses the request bytes, finds the key info and auth
 * record through AuthManager, unwraps each key handle entry, and keeps the entries whose header
 * equals the command's signature field. With exactly one match it builds a DataRecord, signs its
 * encoded body with a loaded private key or a TEE, and increments and saves the registration
 * counter. With two or more matches it returns the candidate key handles without signing.
 * Depending on the job type in the info passed earlier to setAdditionalInfo, a single-match sign
 * can also produce multi-sign results or a two-step signature. These stay in fields that the
 * getters read afterwards.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;
import android.util.Base64;

import com.priretec.onepass.biocertmanager.OPPrivateCertManager;
import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.MultiSignDataContext;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.crypto.ks.KSHex;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.common.FidoStrings;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.crypto.CryptoUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.protocol.TagFlags;
import com.priretec.onepass.fido.tlv.DataRecord;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.priretec.onepass.oms.asm.strings.AsmStrings;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.model.AuthRecord;
import com.priretec.onepass.oms.model.KeyInfo;
import com.priretec.onepass.oms.model.RegistrationData;
import com.priretec.onepass.oms.sign.KeyHandleData;
import com.priretec.onepass.oms.sign.SignCmdResp;
import com.priretec.onepass.oms.sign.SignCommand;
import com.priretec.onepass.oms.storage.RawKeyHandle;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds state across calls: the additional info, the Android context and the signing outputs. No
 * method clears the outputs, so each getter returns whatever the most recent call that set its
 * field left there, or null if no call has set it.
 */
public class AuthSignProcessor {
    private static final String logTag = "Auth_Sign";
    /**
     * Set only through setAdditionalInfo. Both single-match sign paths call getJobType on it
     * without a null check, so it must be set before any command that ends in a single match.
     */
    private AdditionalInfoContext additionalInfo;
    /**
     * Assigned only in processSign and read by signMultiSignData when it builds the
     * OPPrivateCertManager.
     */
    private Context context;
    /**
     * Written only by signTwice, before the second signature is attempted, so it can hold a value
     * even when signTwice then throws.
     */
    private byte[] firstSignature;
    /**
     * Filled by signMultiSignData with one slot per MultiSignDataContext, in input order; a
     * failure partway leaves later slots null.
     */
    private ResponseMultiSignDataContext[] responseSignData;
    /**
     * Written only by signTwice, after the first signature succeeds.
     */
    private byte[] secondSignature;

    /**
     * Signs for the one matched key handle. Returns status 0 with the record as payload on
     * success, or status 1 on each handled failure. StatusException from signTwice,
     * resolvePublicKey or signMultiSignData is not caught and reaches the caller.
     */
    private SignCmdResp processSignRequest(SignCommand signCommand, AuthManager authManager, KeyInfo keyInfo, RawKeyHandle rawKeyHandle) throws StatusException {
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        SignCmdResp signCmdResp = new SignCmdResp();
        // The registration is looked up by the key info's handle and the unwrapped handle's MAC.
        // Without one there is nothing to take a counter from, so status 1 is returned with no
        // payload.
        RegistrationData registrationData = authManager.findRegistration(keyInfo.getKeyHandle(), rawKeyHandle.getMac());
        if (registrationData == null) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            signCmdResp.setStatus((short) 1);
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return signCmdResp;
        }
        DataRecord dataRecord = new DataRecord();
        dataRecord.setUid(keyInfo.getKeyHandle());
        dataRecord.setKeyRef(Short.valueOf(keyInfo.getMaxAttempts()));
        // The mode flag records whether the app parameter was supplied. When it was, only its hash
        // is stored as the extra field; when it was not, the extra field is null and the ABSENT
        // flag marks that case.
        if (signCommand.getAppParam() == null) {
            dataRecord.setMode(Byte.valueOf(TagFlags.APP_PARAM_ABSENT));
            dataRecord.setExtra((byte[]) null);
        } else {
            dataRecord.setMode(Byte.valueOf(TagFlags.APP_PARAM_PRESENT));
            byte[] appParamDigest;
            try {
                appParamDigest = CryptoUtil.hash(signCommand.getAppParam());
            } catch (StatusException e) {
                OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("") + e.getMessage());
                signCmdResp.setStatus((short) 1);
                OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                return signCmdResp;
            }
            dataRecord.setExtra(appParamDigest);
        }
        dataRecord.setCounter(Short.valueOf(keyInfo.getKeyLength()));
        // Twenty fresh random bytes go into the record before encoding, so two signs over the same
        // challenge still produce different signed bodies.
        byte[] randomBytes = new byte[20];
        try {
            CryptoUtil.fillRandom(randomBytes);
        } catch (StatusException e) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("") + e.getMessage());
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            signCmdResp.setStatus((short) 1);
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return signCmdResp;
        }
        dataRecord.setPublicKey(randomBytes);
        dataRecord.setKeyHandle(signCommand.getChallenge());
        dataRecord.setAttestation(rawKeyHandle.getMac());
        // The stored counter goes into the record before the increment at the end of the method.
        // For example, a stored counter of 5 is signed as 5, and 6 is saved only after signing
        // succeeds.
        dataRecord.setCount(Integer.valueOf(registrationData.getCounter()));
        short keyLength;
        PrivateKey privateKey;
        byte[] signature;
        try {
            // The body is encoded after every field except the signature has been set. The
            // signature covers only those fields, so a field set after this point would not be
            // signed.
            byte[] encodeBody = dataRecord.encodeBody();
            keyLength = keyInfo.getKeyLength();
            OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            // The private key is rebuilt from the unwrapped handle's nonce and the key length. It
            // and keyLength are declared outside the try so that the multi-sign and two-step
            // branches below can reuse them.
            privateKey = CryptoUtil.loadPrivateKey(rawKeyHandle.getNonce(), keyLength);
            signature = CryptoUtil.signData(privateKey, encodeBody, keyLength);
            OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        } catch (StatusException e) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("") + e.getMessage());
            signCmdResp.setStatus((short) 1);
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return signCmdResp;
        }
        dataRecord.setSignature(signature);
        OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("") + this.additionalInfo.getJobType());
        // The job type picks the extra work. One value runs signMultiSignData for private-cert
        // authenticators, another resolves the public key and runs signTwice, and any other value
        // adds nothing beyond the record signature.
        if (AsmStrings.decode("").equals(this.additionalInfo.getJobType())) {
            if (ASMUtility.isPrivateCertAuthnr(new String(keyInfo.getKeyHandle()))) {
                signMultiSignData(privateKey, keyLength, keyInfo.getKeyHandle(), null);
            }
        } else if (FidoStrings.decode("").equals(this.additionalInfo.getJobType()) && ASMUtility.isPrivateCertAuthnr(new String(keyInfo.getKeyHandle()))) {
            // resolvePublicKey already stores the key in the publicKey field; this assignment
            // repeats it. The same key bytes are then passed to signTwice both as the data to sign
            // and as the prefix of the second signed block.
            byte[] resolvedKey = resolvePublicKey(keyInfo.getKeyHandle());
            this.publicKey = resolvedKey;
            signTwice(privateKey, resolvedKey, privateKey, resolvedKey);
        }
        // Status and payload are set before the save. If the save fails, only the status is
        // changed to 1; the payload and any signatures already stored in fields stay set.
        signCmdResp.setStatus((short) 0);
        signCmdResp.setPayload(dataRecord);
        // The counter is incremented only after every signature above has succeeded. Earlier
        // failures return before this line, so they leave the stored counter unchanged.
        registrationData.setCounter(registrationData.getCounter() + 1);
        if (!authManager.saveRegistration(registrationData)) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode("")).append(registrationData.toString()).toString());
            signCmdResp.setStatus((short) 1);
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return signCmdResp;
        }
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        return signCmdResp;
    }

    /**
     * Follows processSignRequest's record building, but the signature comes from the TEE and only
     * the multi-sign branch is possible. A StatusException from encoding or from signMultiSignData
     * reaches the caller instead of becoming status 1.
     */
    private SignCmdResp processSignRequestWithTee(SignCommand signCommand, AuthManager authManager, KeyInfo keyInfo, RawKeyHandle rawKeyHandle, TEE tee) throws StatusException {
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        SignCmdResp signCmdResp = new SignCmdResp();
        RegistrationData registrationData = authManager.findRegistration(keyInfo.getKeyHandle(), rawKeyHandle.getMac());
        if (registrationData == null) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            signCmdResp.setStatus((short) 1);
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return signCmdResp;
        }
        DataRecord dataRecord = new DataRecord();
        dataRecord.setUid(keyInfo.getKeyHandle());
        dataRecord.setKeyRef(Short.valueOf(keyInfo.getMaxAttempts()));
        if (signCommand.getAppParam() == null) {
            dataRecord.setMode(Byte.valueOf(TagFlags.APP_PARAM_ABSENT));
            dataRecord.setExtra((byte[]) null);
        } else {
            dataRecord.setMode(Byte.valueOf(TagFlags.APP_PARAM_PRESENT));
            byte[] appParamDigest;
            try {
                appParamDigest = CryptoUtil.hash(signCommand.getAppParam());
            } catch (StatusException e) {
                OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("") + e.getMessage());
                OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                signCmdResp.setStatus((short) 1);
                OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                return signCmdResp;
            }
            dataRecord.setExtra(appParamDigest);
        }
        dataRecord.setCounter(Short.valueOf(keyInfo.getKeyLength()));
        byte[] randomBytes = new byte[20];
        try {
            CryptoUtil.fillRandom(randomBytes);
        } catch (StatusException e) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("") + e.getMessage());
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            signCmdResp.setStatus((short) 1);
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return signCmdResp;
        }
        dataRecord.setPublicKey(randomBytes);
        dataRecord.setKeyHandle(signCommand.getChallenge());
        dataRecord.setAttestation(rawKeyHandle.getMac());
        dataRecord.setCount(Integer.valueOf(registrationData.getCounter()));
        // Unlike the non-TEE path, encoding here is outside any try, so an encoding failure
        // propagates rather than producing status 1.
        byte[] encodeBody = dataRecord.encodeBody();
        short keyLength = keyInfo.getKeyLength();
        // readyToSign is given the handle's MAC only when this comparison holds; otherwise Sign
        // runs on the TEE as the caller left it.
        if (Arrays.equals(keyInfo.getKeyHandle(), "".getBytes())) {
            tee.readyToSign(rawKeyHandle.getMac());
        }
        byte[] signature = tee.Sign(encodeBody);
        OnePassLogger.i(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode("")).append(KSHex.encodeUpper(tee.getPublicKey(rawKeyHandle.getMac()).getEncoded())).toString());
        OnePassLogger.i(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode("")).append(KSHex.encodeUpper(signature)).toString());
        dataRecord.setSignature(signature);
        OnePassLogger.i(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode("")).append(this.additionalInfo.getJobType()).toString());
        // signMultiSignData receives a null private key and the TEE, so every signature it makes
        // comes from tee.Sign.
        if (AsmStrings.decode("").equals(this.additionalInfo.getJobType()) && ASMUtility.isPrivateCertAuthnr(new String(keyInfo.getKeyHandle()))) {
            signMultiSignData(null, keyLength, keyInfo.getKeyHandle(), tee);
        }
        signCmdResp.setStatus((short) 0);
        signCmdResp.setPayload(dataRecord);
        // As in processSignRequest, the counter is saved only after signing, and a failed save
        // turns the status to 1 while leaving the payload attached.
        registrationData.setCounter(registrationData.getCounter() + 1);
        if (!authManager.saveRegistration(registrationData)) {
            OnePassLogger.e(logTag, FidoStrings.decode(""), new StringBuilder().append(AsmStrings.decode("")).append(registrationData.toString()).toString());
            signCmdResp.setStatus((short) 1);
            OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
            return signCmdResp;
        }
        OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
        return signCmdResp;
    }

    /**
     * Encodes a response that carries only a status. If encoding itself fails it returns null, and
     * the public methods pass that null straight back to their callers.
     */
    private static byte[] buildErrorResponse(short status) {
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        OnePassLogger.i(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode("")).append(status).toString());
        SignCmdResp signCmdResp = new SignCmdResp();
        signCmdResp.setStatus(status);
        byte[] responseBytes;
        try {
            responseBytes = signCmdResp.toBytes();
        } catch (StatusException e) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode(""))
                    .append(e.getMessage()).toString());
            responseBytes = null;
        }
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        return responseBytes;
    }

    /**
     * Unwraps each entry with wrapKey and keeps it only when the unwrapped header equals the given
     * header. An entry that unwraps to null or throws StatusException is logged and skipped, and
     * the loop continues. With three entries, where the second fails to unwrap and the third has
     * another header, the result holds one item. No match returns null.
     */
    private AuthDataHolder selectMatchingAuthenticators(byte[] wrapKey, byte[][] keyHandles, byte[] header) {
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        int length = keyHandles.length;
        ArrayList rawKeyHandleList = new ArrayList();
        ArrayList keyHandleDataList = new ArrayList();
        int count = 0;
        for (int index = 0; index < length; index++) {
            try {
                RawKeyHandle rawKeyHandle = RawKeyHandle.unwrap(wrapKey, keyHandles[index]);
                if (rawKeyHandle == null) {
                    OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                } else if (Arrays.equals(rawKeyHandle.getHeader(), header)) {
                    rawKeyHandleList.add(rawKeyHandle);
                    // Each kept entry pairs the unwrapped key with the original wrapped bytes, so
                    // a caller can send back exactly the entry it received.
                    keyHandleDataList.add(new KeyHandleData(rawKeyHandle.getKey(), keyHandles[index]));
                    count++;
                }
            } catch (StatusException e) {
                OnePassLogger.e(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode(""))
                        .append(e.getMessage()).toString());
            }
        }
        // count only grows from 0, so this check is reached only when no entry matched, and
        // callers then see null instead of an empty holder.
        if (count <= 0) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return null;
        }
        // Both arrays are sized to count and filled in the same loop order, so index i in items
        // and in keys refers to the same entry.
        RawKeyHandle[] rawKeyHandles = new RawKeyHandle[count];
        rawKeyHandleList.toArray(rawKeyHandles);
        KeyHandleData[] keyHandleDatas = new KeyHandleData[count];
        keyHandleDataList.toArray(keyHandleDatas);
        AuthDataHolder authDataHolder = new AuthDataHolder(this, null);
        authDataHolder.setItems(rawKeyHandles);
        authDataHolder.setKeys(keyHandleDatas);
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        return authDataHolder;
    }

    /**
     * Public entry for software-key signing. Failures return encoded error responses: status 1 for
     * a parse, key-info, auth-record or encoding failure, status 2 for a rejected validation, and
     * status 8 when no entry matches. With one match it signs; with several it returns the key
     * handle list and changes no counter.
     */
    public byte[] processSign(Context context, byte[] request, byte[] wrapKey) throws StatusException {
        OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
        OnePassLogger.i(logTag, FidoStrings.decode(""),
                new StringBuilder().append(AsmStrings.decode(""))
                        .append(ArrayCopier.describe(request)).toString());
        SignCommand signCommand;
        try {
            signCommand = SignCommand.parse(request);
        } catch (StatusException e) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("") + e.getMessage());
            OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("") + ArrayCopier.describe(errorResponse));
            OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
            return errorResponse;
        }
        SignCmdResp signCmdResp = new SignCmdResp();
        // Stored so that signMultiSignData can construct its certificate manager later in this
        // call.
        this.context = context;
        AuthManager authManager = AuthManager.getInstance(context);
        // The key info is selected by the command's type byte, and a null result gives status 1.
        KeyInfo keyInfo = authManager.findKeyInfo(signCommand.getType().byteValue());
        if (keyInfo == null) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("") + signCommand.getType() + FidoStrings.decode("")
                    + ArrayCopier.describe(errorResponse));
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return errorResponse;
        }
        AuthRecord authRecord = authManager.findAuthRecord(keyInfo.getKeyHandle());
        if (authRecord == null) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode(""))
                    .append(ArrayCopier.describe(errorResponse)).toString());
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return errorResponse;
        }
        // The auth record is checked against the command's extra field before any key handle is
        // unwrapped, so a rejected request never reaches the unwrap step.
        if (!AuthenticatorValidator.validate(authRecord, signCommand.getExtra())) {
            byte[] errorResponse = buildErrorResponse((short) 2);
            OnePassLogger.e(logTag, AsmStrings.decode(""), new StringBuilder()
                    .append(FidoStrings.decode("")).append(ArrayCopier.describe(errorResponse)).toString());
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return errorResponse;
        }
        byte[][] entries = signCommand.getEntries();
        // A null wrapKey makes the key info's certificate bytes serve as the unwrap key. In both
        // cases the command's signature field is the header that entries must match.
        AuthDataHolder authDataHolder = wrapKey != null
                ? selectMatchingAuthenticators(wrapKey, entries, signCommand.getSignature())
                : selectMatchingAuthenticators(keyInfo.getCertificate(), entries,
                signCommand.getSignature());
        if (authDataHolder == null) {
            byte[] errorResponse = buildErrorResponse((short) 8);
            OnePassLogger.e(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode(""))
                    .append(ArrayCopier.describe(errorResponse)).toString());
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return errorResponse;
        }
        RawKeyHandle[] items = authDataHolder.getItems();
        int length = items.length;
        if (length == 0) {
            byte[] errorResponse = buildErrorResponse((short) 2);
            OnePassLogger.e(logTag, AsmStrings.decode(""), new StringBuilder().append(FidoStrings.decode(""))
                    .append(ArrayCopier.describe(errorResponse)).toString());
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return errorResponse;
        }
        // Exactly one match signs at once. Two or more return status 0 with every candidate's
        // KeyHandleData so the caller can choose one and send a narrower request.
        if (length == 1) {
            signCmdResp = processSignRequest(signCommand, authManager, keyInfo, items[0]);
        } else if (length >= 2) {
            KeyHandleData[] keyHandleDatas = authDataHolder.getKeys();
            signCmdResp.setStatus((short) 0);
            signCmdResp.setKeys(keyHandleDatas);
        }
        byte[] responseBytes;
        try {
            // A response that builds but cannot be encoded is replaced by a status 1 error
            // response.
            responseBytes = signCmdResp.toBytes();
        } catch (StatusException e) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("")
                    + e.getMessage());
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("")
                    + ArrayCopier.describe(errorResponse));
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return errorResponse;
        }
        // Both branches only log; the same encoded bytes are returned whatever the status.
        if (signCmdResp.getStatus() == 0) {
            OnePassLogger.i(logTag, AsmStrings.decode(""),
                    new StringBuilder().append(FidoStrings.decode(""))
                            .append(ArrayCopier.describe(responseBytes)).toString());
        } else {
            OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("")
                    + ArrayCopier.describe(responseBytes));
        }
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        return responseBytes;
    }

    /**
     * TEE variant, run in two passes through macHolder, which needs at least one slot when exactly
     * one entry matches. If macHolder[0] is null, the matched handle's MAC is copied there and
     * null is returned. Only a call where macHolder[0] is already set goes on to sign. Unlike
     * processSign, this method skips AuthenticatorValidator and does not set the context field.
     */
    public byte[] processSignWithTee(Context context, byte[] request, TEE tee, byte[][] macHolder) throws StatusException {
        OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        OnePassLogger.i(logTag, AsmStrings.decode(""),
                new StringBuilder().append(FidoStrings.decode("")).append(ArrayCopier.describe(request)).toString());
        SignCommand signCommand;
        try {
            signCommand = SignCommand.parse(request);
        } catch (StatusException e) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("")
                    + ArrayCopier.describe(errorResponse));
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("")
                    + e.getMessage());
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            return errorResponse;
        }
        SignCmdResp signCmdResp = new SignCmdResp();
        AuthManager authManager = AuthManager.getInstance(context);
        KeyInfo keyInfo = authManager.findKeyInfo(signCommand.getType().byteValue());
        if (keyInfo == null) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("") + signCommand.getType() + AsmStrings.decode("")
                    + ArrayCopier.describe(errorResponse));
            OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
            return errorResponse;
        }
        if (authManager.findAuthRecord(keyInfo.getKeyHandle()) == null) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("")
                    + ArrayCopier.describe(errorResponse));
            OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
            return errorResponse;
        }
        byte[][] entries = signCommand.getEntries();
        AuthDataHolder authDataHolder = selectMatchingAuthenticators(new byte[16], entries,
                signCommand.getSignature());
        // No matching entry gives status 1 here, where processSign returns status 8.
        if (authDataHolder == null) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("")
                    + ArrayCopier.describe(errorResponse));
            OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
            return errorResponse;
        }
        RawKeyHandle[] items = authDataHolder.getItems();
        int length = items.length;
        if (length == 0) {
            byte[] errorResponse = buildErrorResponse((short) 2);
            OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("")
                    + ArrayCopier.describe(errorResponse));
            OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
            return errorResponse;
        }
        if (length == 1) {
            // On the first pass only the MAC is handed back to the caller
            if (macHolder[0] == null) {
                // The MAC is copied into a new array, so the caller receives its own bytes rather
                // than the handle's array.
                macHolder[0] = new byte[items[0].getMac().length];
                System.arraycopy(items[0].getMac(), 0, macHolder[0], 0, items[0].getMac().length);
                OnePassLogger.w(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
                OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
                // A null return is not an error response. It marks the first pass, and the caller
                // is expected to repeat the call with macHolder[0] filled.
                return null;
            }
            signCmdResp = processSignRequestWithTee(signCommand, authManager, keyInfo, items[0], tee);
            // For key states 4 and 3 the TEE's public key for this MAC is looked up, and a missing
            // key is only logged; the response built above is returned either way.
            if (keyInfo.getState() == 4 || keyInfo.getState() == 3) {
                if (tee.getPublicKey(items[0].getMac()) != null) {
                    tee.getPublicKey(items[0].getMac()).getEncoded();
                } else {
                    OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
                }
            }
        } else if (length >= 2) {
            // As in processSign, several matches return every candidate's KeyHandleData without
            // signing.
            KeyHandleData[] keyHandleDatas = authDataHolder.getKeys();
            signCmdResp.setStatus((short) 0);
            signCmdResp.setKeys(keyHandleDatas);
        }
        byte[] responseBytes;
        try {
            // A response that cannot be encoded is replaced by a status 1 error response, and that
            // response is returned instead.
            responseBytes = signCmdResp.toBytes();
        } catch (StatusException e) {
            byte[] errorResponse = buildErrorResponse((short) 1);
            OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("")
                    + ArrayCopier.describe(errorResponse));
            OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("")
                    + e.getMessage());
            OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
            return errorResponse;
        }
        if (signCmdResp.getStatus() == 0) {
            OnePassLogger.i(logTag, FidoStrings.decode(""),
                    AsmStrings.decode("") + ArrayCopier.describe(responseBytes));
        } else {
            OnePassLogger.i(logTag, FidoStrings.decode(""),
                    AsmStrings.decode("") + ArrayCopier.describe(responseBytes));
        }
        OnePassLogger.d(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
        return responseBytes;
    }

    /**
     * Stores the reference as given; the sign paths read from it later during processing, so it
     * must be in place before a single-match sign.
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfoContext) {
        this.additionalInfo = additionalInfoContext;
    }

    // Signs the data, then signs the public key joined with that first signature
    private void signTwice(PrivateKey firstKey, byte[] data, PrivateKey secondKey, byte[] publicKeyBytes) throws StatusException {
        // One Signature object serves both steps. Calling initSign again resets it, so the second
        // signature covers only the combined block and not the earlier data. Any exception becomes
        // StatusException 206039 carrying the original message.
        OnePassLogger.i(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
        try {
            Signature signature = Signature.getInstance("", "");
            signature.initSign(firstKey);
            signature.update(data);
            this.firstSignature = signature.sign();
            // The combined block is the public key bytes followed by the first signature. For
            // example, a 65-byte key and a 70-byte first signature give a 135-byte block, with the
            // signature starting at offset 65.
            byte[] combined = new byte[publicKeyBytes.length + this.firstSignature.length];
            System.arraycopy(publicKeyBytes, 0, combined, 0, publicKeyBytes.length);
            byte[] first = this.firstSignature;
            System.arraycopy(first, 0, combined, publicKeyBytes.length, first.length);
            signature.initSign(secondKey);
            signature.update(combined);
            this.secondSignature = signature.sign();
        } catch (Exception e) {
            OnePassLogger.e(logTag, FidoStrings.decode(""), e.toString());
            throw new StatusException(206039, e.getMessage());
        }
    }

    /**
     * Acts only when aaid equals one of ASMConst.aaidsPrivAuthnr; otherwise it logs and returns
     * without touching responseSignData. For a match, it loads the certificate from the cert info
     * with the same aaid and then signs every multi-sign entry. Each signature uses the private
     * key when tee is null, or the TEE otherwise.
     */
    private void signMultiSignData(PrivateKey privateKey, short keyLength, byte[] aaid, TEE tee) {
        try {
            OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            String[] aaidsPrivAuthnr = ASMConst.aaidsPrivAuthnr;
            for (String privAaid : aaidsPrivAuthnr) {
                if (Arrays.equals(privAaid.getBytes(), aaid)) {
                    AdditionalInfoContext additionalInfoContext = this.additionalInfo;
                    // Missing additional info or cert info fails with 206099 before any signing
                    // starts.
                    if (additionalInfoContext == null || additionalInfoContext.getCertInfoContext() == null) {
                        OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                        throw new StatusException(206099, AsmStrings.decode(""));
                    }
                    if (tee == null) {
                        OnePassLogger.i(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
                    }
                    AdditionalCertInfoContext[] certInfoContext = this.additionalInfo.getCertInfoContext();
                    int length = certInfoContext.length;
                    AdditionalCertInfoContext certContext = null;
                    int index = 0;
                    // A linear search where the first cert info with an equal aaid wins, and later
                    // duplicates are never read.
                    while (true) {
                        if (index >= length) {
                            break;
                        }
                        AdditionalCertInfoContext candidate = certInfoContext[index];
                        if (Arrays.equals(candidate.getAaid().getBytes(), aaid)) {
                            certContext = candidate;
                            break;
                        }
                        index++;
                    }
                    // No cert info for this aaid fails with 206067.
                    if (certContext == null) {
                        OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
                        throw new StatusException(206067, FidoStrings.decode(""));
                    }
                    String statusCode = certContext.getStatusCode();
                    // A rejected status code is reused as the exception's numeric code, so it has
                    // to parse as an int.
                    if (statusCode.isEmpty() || !statusCode.equals("")) {
                        OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode("") + statusCode);
                        throw new StatusException(Integer.valueOf(statusCode).intValue(), AsmStrings.decode(""));
                    }
                    // The certificate is stored as Base64 without line wrapping. The decoded bytes
                    // feed both the authenticated attributes and the final signed structures.
                    byte[] certificate = Base64.decode(certContext.getCertificate(), Base64.NO_WRAP);
                    if (certificate == null) {
                        OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
                        throw new StatusException(206067, FidoStrings.decode(""));
                    }
                    OnePassLogger.printHex(logTag, AsmStrings.decode(""), "certificate", certificate);
                    // A missing or empty multi-sign list fails with 206098 before the response
                    // array is allocated, so a previous result stays in place.
                    if (this.additionalInfo.getMultiSignData() == null || this.additionalInfo.getMultiSignData().length <= 0) {
                        OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
                        throw new StatusException(206098, FidoStrings.decode(""));
                    }
                    OnePassLogger.d(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                    OPPrivateCertManager manager = new OPPrivateCertManager(this.context);
                    // A new array replaces any earlier results, sized to the number of multi-sign
                    // entries and filled in their order.
                    this.responseSignData = new ResponseMultiSignDataContext[this.additionalInfo.getMultiSignData().length];
                    MultiSignDataContext[] multiSignData = this.additionalInfo.getMultiSignData();
                    int responseIndex = 0;
                    byte[] signedData = null;
                    for (MultiSignDataContext signData : multiSignData) {
                        OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("") + signData.toString());
                        String signType = signData.getSignType();
                        String tranType = signData.getTranType();
                        byte[] signReqData = signData.getSignReqDtToByte();
                        byte[] tranData = signData.getTranDataToByte();
                        try {
                            if ("".equals(signType)) {
                                OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                                // In this branch the raw transaction data is the first argument
                                // and the second is null; the signature over the attributes is the
                                // result itself, with no wrapping structure.
                                byte[] authAttributes = OPCertManagerUtil.getAthenticatedAttributes(tranData,
                                        null, certificate, signReqData);
                                OnePassLogger.i(logTag, AsmStrings.decode(""),
                                        FidoStrings.decode("") + KSHex.encodeUpper(authAttributes));
                                if (tee == null) {
                                    signedData = CryptoUtil.signData(privateKey, authAttributes, keyLength);
                                } else {
                                    signedData = tee.Sign(authAttributes);
                                }
                            } else if ("".equals(signType)) {
                                OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("") + tranType);
                                // The transaction type picks the wrapping. In the matching case
                                // the transaction data is hex-decoded and goes through
                                // pdfSignFromP1Sign; otherwise the raw data goes through
                                // p7SignFromP1Sign. Both receive the raw signature over the
                                // authenticated attributes.
                                if ("".equalsIgnoreCase(tranType)) {
                                    OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                                    byte[] decodedTranData = KSHex.decode(tranData);
                                    byte[] authAttributes = OPCertManagerUtil.getAthenticatedAttributes(null,
                                            decodedTranData, certificate, signReqData);
                                    // The last argument is true only when keyLength is 3 or 4, for
                                    // example false for 2 and true for 3.
                                    signedData = manager.pdfSignFromP1Sign(tee == null
                                            ? CryptoUtil.signData(privateKey, authAttributes, keyLength)
                                            : tee.Sign(authAttributes), decodedTranData, certificate, signReqData,
                                            keyLength == 3 || keyLength == 4);
                                    OnePassLogger.i(logTag, AsmStrings.decode(""),
                                            FidoStrings.decode("") + KSHex.encodeUpper(signedData));
                                } else {
                                    OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                                    byte[] authAttributes = OPCertManagerUtil.getAthenticatedAttributes(tranData,
                                            null, certificate, signReqData);
                                    signedData = manager.p7SignFromP1Sign(tee == null
                                            ? CryptoUtil.signData(privateKey, authAttributes, keyLength)
                                            : tee.Sign(authAttributes), tranData, certificate, signReqData,
                                            keyLength == 3 || keyLength == 4);
                                }
                            }
                        } catch (OPException e) {
                            // Certificate-manager failures keep their own code and message but
                            // surface as StatusException, which the outer catch then rethrows.
                            throw new StatusException(e.getCode(), e.getMessage());
                        }
                        OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("") + signType);
                        OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("") + tranType);
                        OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("") + KSHex.encodeUpper(tranData));
                        OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("") + KSHex.encodeUpper(certificate));
                        OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode("") + KSHex.encodeUpper(signedData));
                        ResponseMultiSignDataContext response = new ResponseMultiSignDataContext();
                        response.setSignReqId(signData.getSignReqId());
                        response.setSignType(signType);
                        response.setTranType(tranType);
                        // Each result is stored as Base64 without line wrapping, together with the
                        // request id, sign type and transaction type copied from its input entry.
                        response.setSignedData(Base64.encodeToString(signedData, Base64.NO_WRAP));
                        this.responseSignData[responseIndex] = response;
                        responseIndex++;
                    }
                    // Returns after the first matching aaid, so the list of private-cert aaids is
                    // scanned at most once per call.
                    return;
                }
            }
            OnePassLogger.i(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
        } catch (Throwable thrown) {
            // Every Throwable, including the StatusExceptions thrown above, is rethrown unchanged.
            // sneakyThrow never returns, and the throw keyword exists only to satisfy the
            // compiler.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the field itself, not a copy; it stays null until a multi-sign has run on this
     * instance.
     */
    public ResponseMultiSignDataContext[] getResponseSignData() {
        return this.responseSignData;
    }

    /**
     * Null until signTwice has completed both steps on this instance.
     */
    public byte[] getSecondSignature() {
        return this.secondSignature;
    }

    /**
     * Set by signTwice as soon as its first step succeeds.
     */
    public byte[] getFirstSignature() {
        return this.firstSignature;
    }

    /**
     * Set by resolvePublicKey during the two-step job type, and read back through getPublicKey.
     */
    private byte[] publicKey = null;

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    /**
     * Runs the same aaid lookup as signMultiSignData, with the same 206099 and 206067 failures. An
     * accepted status code also needs a non-null issue info context, or it fails with 206090. On
     * success the Base64URL public key is decoded, stored in the publicKey field and returned.
     */
    private byte[] resolvePublicKey(byte[] aaid) throws StatusException {
        AdditionalInfoContext additionalInfoContext = this.additionalInfo;
        if (additionalInfoContext == null || additionalInfoContext.getCertInfoContext() == null) {
            OnePassLogger.i(logTag, FidoStrings.decode(""), AsmStrings.decode(""));
            throw new StatusException(206099, FidoStrings.decode(""));
        }
        AdditionalCertInfoContext[] certInfoContext = this.additionalInfo.getCertInfoContext();
        int length = certInfoContext.length;
        AdditionalCertInfoContext additionalCertInfoContext = null;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            AdditionalCertInfoContext candidate = certInfoContext[index];
            if (Arrays.equals(candidate.getAaid().getBytes(), aaid)) {
                additionalCertInfoContext = candidate;
                break;
            }
            index++;
        }
        if (additionalCertInfoContext == null) {
            OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
            throw new StatusException(206067, AsmStrings.decode(""));
        }
        String statusCode = additionalCertInfoContext.getStatusCode();
        if (!statusCode.isEmpty() && statusCode.equals("")) {
            if (this.additionalInfo.getIssueInfoContext() == null) {
                OnePassLogger.e(logTag, AsmStrings.decode(""), FidoStrings.decode(""));
                throw new StatusException(206090, AsmStrings.decode(""));
            }
            return this.publicKey = OPBase64URLHelper.decode(additionalCertInfoContext.getPublicKey());
        }
        OnePassLogger.e(logTag, FidoStrings.decode(""), AsmStrings.decode("") + statusCode);
        // As in signMultiSignData, a rejected status code becomes the exception's numeric code and
        // must parse as an int.
        throw new StatusException(Integer.valueOf(statusCode).intValue(), FidoStrings.decode(""));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is thrown as is.
        // At the call site T is inferred as RuntimeException, which lets checked exceptions pass
        // without being declared.
        throw (T) thrown;
    }
}
