/*
 * Validates and assembles a check-device request. The Builder collects aaids and a response
 * callback through chained setters. build logs the builder state, rejects missing values with
 * OPInvalidParameterException and copies both into a new OPRequestCheckDeviceParams. Every other
 * inherited field stays at its default.
 */
package com.priretec.onepass.param;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;

import java.util.Arrays;

public class OPRequestCheckDeviceParams extends OPRequestBaseParams {

    public static final class Builder {
        private String[] aaids;
        private OnePassManager.ResponseCallback responseCallback;

        /**
         * 設定されたデータをもとにOPRequestCheckDeviceParams生成
         * ・AAIDは設定必須
         * ・responseCallbackは設定必須
         * @return OPRequestCheckDeviceParams
         * @throws OPInvalidParameterException ・AAIDが空(null)の場合
         *                                      ・responseCallbackが空(null)の場合
         */
        public OPRequestCheckDeviceParams build() throws OPInvalidParameterException {

            // Logging runs before validation, so rejected inputs are logged too.
            OnePassLogger.i(ErrorCode.decode(""),AuthPubKey.unscramble(""),toString());
            // This is checked before the callback, so when both are missing the exception reports
            // the aaids problem.
            if (OPByteUtils.isEmpty(aaids)) {
                throw new OPInvalidParameterException(ErrorCode.decode(""));
            }

            if(responseCallback == null ){
                throw new OPInvalidParameterException(AuthPubKey.unscramble(""));
            }

            final OPRequestCheckDeviceParams checkInputObject = new OPRequestCheckDeviceParams();
            checkInputObject.responseCallback = responseCallback;
            // The array reference is shared, not copied, so later changes to the caller's array
            // show up in the built object, and repeated build calls share the same array.
            checkInputObject.aaids = aaids;

            return checkInputObject;
        }

        /**
         * AAID設定<br>
         *
         * @param aaids 認証に使用するAAIDリスト
         *
         * @return OPRequestCheckDeviceParams.Builder
         */
        public Builder setAaids(String[] aaids) {

            // No check is made here; a null or empty array is only rejected when build runs.
            this.aaids = aaids;
            return this;
        }

        /**
         * Onepass RequestCallback設定
         * @param responseCallback ResponseCallback
         * @return OPRequestCheckDeviceParams.Builder
         */
        public Builder setResponseCallback(OnePassManager.ResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
            return this;
        }

        @Override
        public String toString() {
            // Arrays.toString yields "null" for a null array, so this works before any setter is
            // called.
            return ErrorCode.decode("") + responseCallback +
                    AuthPubKey.unscramble("") + Arrays.toString(aaids) +
                    '}';
        }
    }
}
