/*
 * Stores, reads, deletes and checks tokens kept under a key the caller chooses. Saving, getting
 * and deleting each pass verifyNotBlocked, which rejects the call with 206073 while MainProcessor
 * reports an operation in progress and otherwise marks one as started. Token existence comes from
 * OpInfoDbHelper: 206041 means a value is stored for the key and 206042 means none is. After their
 * key work, these three methods call startTokenOperation. That method builds a bundle with a fresh
 * numeric transaction ID, the display text and the params' what value, and runs it through a new
 * OnePassManager.
 */
package com.priretec.onepass.api;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.MainProcessor;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.param.OPRequestTokenParams;
import com.priretec.onepass.token.AuthKeyManager;
import com.priretec.onepass.token.OpInfoDbHelper;

/**
 * OnePass를 통해 Token을 사용하기 위한 API의 집합입니다.
 */
public class OPTokenManager {

    /**
     * Used both as the log tag and as the prefix that turns values into log text.
     */
    private static final String EMPTY = "";
    private Context context;

    /**
     * OPTokenManager Constructor.
     *
     * OPTokenManager 객체를 생성하여 Token관련 기능을 호출합니다.
     *
     * @param context 호출한 앱의 Context
     */
    public OPTokenManager(Context context) {
        this.context = context;
    }

    /**
     * Checks MainProcessor's in-progress flag and then sets it; while the flag is set, save, get
     * and delete all throw 206073 before touching any token.
     */
    private void verifyNotBlocked() throws OPException {
        if (isBlocked()) {
            OnePassLogger.e(EMPTY , ErrorCode.decode(""), MetadataTOCPayload.decode(""));
            throw new OPException(206073, ErrorCode.decode(""));
        } else {
            setBlocked(true);
        }
    }

    private boolean isBlocked() {
        return MainProcessor.isInProgress();
    }

    private void setBlocked(boolean blocked) {
        OnePassLogger.i(EMPTY, MetadataTOCPayload.decode(""), ErrorCode.decode("") + blocked);
        MainProcessor.setInProgress(blocked);
    }

    /**
     * Builds a fresh OnePassManager from the stored context for each operation.
     */
    private void executeOperation(OPRequestTokenParams params, Bundle bundle) {
        new OnePassManager(context).innerExecute(params, bundle);
    }

    /**
     * Token Key가 존재하는지 체크합니다.
     *
     * @param tokenKey 체크하고자 하는 Token Key
     * @return Token 존재 여부 코드
     */
    public int checkToken(String tokenKey) {
        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
        OnePassLogger.i(EMPTY, ErrorCode.decode(""), EMPTY + tokenKey);

        int result;
        // A null or zero-length key returns 206028 without a database lookup; any other key gives
        // 206041 if a value is stored for it and 206042 if not.
        if (tokenKey == null || tokenKey.length() <= 0) {
            OnePassLogger.e(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
            result = 206028;
        } else {
            result = findTokenState(tokenKey);
        }
        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
        return result;
    }
    /**
     * OPRequestTokenParams 객체에 입력한 Key에 해당하는 값을 지웁니다.
     *
     * @param params OPRequestTokenParams 객체. Token Key와 사용자 정보를 입력합니다.
     * @throws OPException OnePass 내부 오류
     *
     * @see com.priretec.onepass.param.OPRequestTokenParams
     */
    public void deleteToken(OPRequestTokenParams params) throws OPException {
        OnePassLogger.i(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
        verifyNotBlocked();

        String tokenKey = params.getTokenKey();
        // The stored token is removed before the operation starts, whatever state the key is in.
        AuthKeyManager.getInstance(context).removeToken(tokenKey);

        Bundle data = new Bundle();
        data.putString(ErrorCode.decode(""), tokenKey);
        // Delete runs the shared operation with its own display text, while save passes EMPTY.
        startTokenOperation(MetadataTOCPayload.decode(""), params);
        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
    }

    /**
     * OPRequestTokenParams 객체에 입력한 Key에 해당하는 값을 가져옵니다.
     * Token Key가 존재하지 않을 경우 OPException을 throw합니다.
     *
     * @param params OPRequestTokenParams 객체. Token Key와 사용자 정보를 입력합니다.
     * @throws OPException OnePass 내부 오류
     *
     * @see com.priretec.onepass.param.OPRequestTokenParams
     */
    public void getToken(OPRequestTokenParams params) throws OPException {
        OnePassLogger.i(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
        verifyNotBlocked();

        String tokenKey = params.getTokenKey();
        // A key with nothing stored is rejected with 206042 before any key is selected in
        // AuthKeyManager.
        int tokenState = findTokenState(tokenKey);
        if (tokenState == 206042) {
            OnePassLogger.e(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
            throw new OPException(206042, ErrorCode.decode(""));
        }

        // Marks this key as the one the following operation works with.
        AuthKeyManager.getInstance(context).setKeyId(tokenKey);

        startTokenOperation(MetadataTOCPayload.decode(""), params);

        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
    }

    /**
     * OPRequestTokenParams 객체에 입력한 Key와 data를 이용해 토큰을 저장합니다.
     *
     * @param params OPRequestTokenParams 객체. Token Key와 사용자 정보를 입력합니다.
     * @throws OPException OnePass 내부 오류
     *
     * @see com.priretec.onepass.param.OPRequestTokenParams
     */
    public void saveToken(OPRequestTokenParams params) throws OPException {
        OnePassLogger.i(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
        verifyNotBlocked();

        String tokenKey = params.getTokenKey();
        byte[] tokenData = params.getTokenData();
        // Empty token data is rejected; 239 bytes is the largest size accepted, so 240 bytes
        // throws.
        if (OPByteUtils.isEmpty(tokenData)) {
            throw new OPInvalidParameterException(ErrorCode.decode(""));
        }
        if (tokenData.length > 239) {
            throw new OPInvalidParameterException(MetadataTOCPayload.decode(""));
        }

        int tokenState = findTokenState(tokenKey);
        // An existing token is only logged here; createKey below is still called with the same
        // key.
        if (tokenState == 206041) {
            OnePassLogger.i(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
        }

        AuthKeyManager authKeyManager = AuthKeyManager.getInstance(context);
        authKeyManager.createKey(tokenKey, tokenData);
        authKeyManager.setKeyId(tokenKey);

        // Save passes EMPTY as the display text, unlike get and delete.
        startTokenOperation(EMPTY, params);

        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
    }

    /**
     * Returns 206041 when OpInfoDbHelper holds a non-empty value for the key, and 206042 for a
     * null or empty value, which includes a key that was never stored.
     */
    private int findTokenState(String tokenKey) {
        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
        OnePassLogger.i(EMPTY, ErrorCode.decode(""), EMPTY + tokenKey);

        OpInfoDbHelper opInfoDbHelper = new OpInfoDbHelper(context);
        String keyId = opInfoDbHelper.getValue(tokenKey);

        int result;
        if(keyId != null && !keyId.isEmpty() && keyId.length() > 0) {
            result = 206041;
        } else {
            result = 206042;
        }

        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));

        return result;
    }

    private void startTokenOperation(String transactionConfirmationDisplay, OPRequestTokenParams params) {
        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));

        OnePassLogger.i(EMPTY, ErrorCode.decode(""), EMPTY + transactionConfirmationDisplay);

        // Each operation gets a new numeric transaction ID from OPRandomKeyGenerator.
        String clientTransactionID = new OPRandomKeyGenerator().nextNumberKey();
        OnePassLogger.i(EMPTY, ErrorCode.decode(""), EMPTY + clientTransactionID);

        Bundle data = new Bundle();
        data.putString(ErrorCode.decode(""), clientTransactionID);
        data.putString(MetadataTOCPayload.decode(""), "");
        data.putString(ErrorCode.decode(""), transactionConfirmationDisplay);
        // The caller's what value from params travels in the bundle to OnePassManager.innerExecute
        // along with the transaction ID and display text.
        data.putInt(MetadataTOCPayload.decode(""), params.getWhat());

        executeOperation(params, data);

        OnePassLogger.d(EMPTY, ErrorCode.decode(""), MetadataTOCPayload.decode(""));
    }
}
