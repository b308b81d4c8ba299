/*
 * Builds an OPRequestParams from values set on a chained Builder. build logs the builder state,
 * requires a non-null response callback, a non-empty topsUrl and a non-empty trId, then copies all
 * eight builder fields into a new object. Inherited fields the builder does not carry, such as
 * aaids, tokenKey and svcId, stay null. Setters store values without checks, so all validation
 * happens only in build.
 */
package com.priretec.onepass.param;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;

import java.util.Arrays;

public class OPRequestParams extends OPRequestBaseParams{
    /**
     * The builder can be reused: each build call returns a new object, but arrays and listeners
     * are handed over by reference, so objects built from one builder share them.
     */
    public static final class Builder {
        protected String topsUrl;
        protected String trId;
        protected int loadingViewResId;
        protected OnePassManager.ResponseCallback responseCallback;
        /**
         * These defaults match the ones in OPRequestBaseParams, so leaving a setter uncalled
         * yields the same value in the built object.
         */
        protected boolean enableCustomView = false;
        protected String verifyType;
        protected String[] localAaidAllowedList = null;
        protected OPAsmListUIListener asmListUIListener = null;

        /**
         * 設定されたデータをもとにOPRequestParams生成
         * ・topsUrlは設定必須
         * ・trIdは設定必須
         * ・responseCallbackは設定必須
         *
         * @return OPRequestParams
         * @throws OPInvalidParameterException ・topsUrlが空の場合
         *                                      ・responseCallbackがnullの場合
         *                                      ・trIdが空の場合
         */

        public OPRequestParams build() throws OPInvalidParameterException {
            // The log call comes before any check, so the state of a rejected builder still
            // reaches the log.
            OnePassLogger.i(AuthPubKey.unscramble(""),
                    MetadataTOCPayload.decode(""), toString());
            // The checks run in this order, callback then topsUrl then trId, so with several
            // values missing the exception reports the first of these.
            if(responseCallback == null ){
                throw new OPInvalidParameterException(AuthPubKey.unscramble(""));
            }
            if (OPByteUtils.isEmpty(topsUrl)) {
                throw new OPInvalidParameterException(MetadataTOCPayload.decode(""));
            }
            if (OPByteUtils.isEmpty(trId)) {
                throw new OPInvalidParameterException(AuthPubKey.unscramble(""));
            }

            final OPRequestParams checkInputObject = new OPRequestParams();
            checkInputObject.enableCustomView = enableCustomView;
            checkInputObject.responseCallback = responseCallback;
            // An unset loadingViewResId copies over as 0, which equals
            // OPRequestBaseParams.LoadingViewType.DEFAULT.
            checkInputObject.loadingViewResId = loadingViewResId;
            checkInputObject.trId = trId;
            checkInputObject.topsUrl = topsUrl;
            // verifyType, localAaidAllowedList and asmListUIListener are optional; if left unset
            // they pass through as null.
            checkInputObject.verifyType = verifyType;
            checkInputObject.localAaidAllowedList = localAaidAllowedList;
            checkInputObject.asmListUIListener = asmListUIListener;
            return checkInputObject;
        }

        /**
         * CustomProgressUI view 設定
         * @param loadingViewResId ProgressUI view resource ID
         * @return OPRequestParams.Builder
         */
        public Builder setLoadingViewResId(int loadingViewResId) {
            // Any int is accepted; nothing here checks that it names a resource.
            this.loadingViewResId = loadingViewResId;
            return this;

        }

        public Builder setEnableCustomView(boolean enableCustomView) {
            this.enableCustomView = enableCustomView;
            return this;
        }



        /**
         * トランザクションID設定
         *
         * @param trId String (トランザクションID)
         * @return OPRequestParams.Builder
         */
        public Builder setTrId(String trId) {

            this.trId = trId;
            return this;
        }

        /**
         * TOPS URL設定<br>
         * TOPSサーバーのURLを設定する
         *
         * @param topsUrl URL
         *
         * @return OPRequestParams.Builder
         */
        public Builder setTopsUrl(String topsUrl) {

            this.topsUrl = topsUrl;
            return this;
        }


        /**
         * Onepass RequestCallback設定
         * @param responseCallback ResponseCallback
         * @return OPRequestParams.Builder
         */
        public Builder setResponseCallback(OnePassManager.ResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
            return this;
        }

        /**
         * 認証方法設定
         * @param verifyType 認証方法
         * @return OPRequestParams.Builder
         */
        public Builder setVerifyType(String verifyType) {

            this.verifyType = verifyType;
            return this;
        }

        /**
         * ローカルAAIDリスト設定
         * @param list ローカルAAIDリスト
         * @return the builder
         */
        public Builder setLocalAaidAllowedList(String[] list){
            localAaidAllowedList = list;
            return this;
        }

        /**
         * 認証方法選択UIの処理Callback設定
         * @param listener 認証方法選択UIの処理Callback
         * @return the builder
         */
        public Builder setAsmListUIListener(OPAsmListUIListener listener){
            asmListUIListener = listener;
            return this;
        }


        @Override
        public String toString() {
            // The values of topsUrl, trId and verifyType are each followed by a quote character.
            // The list goes through Arrays.toString, which prints "null" for a null array.
            return AuthPubKey.unscramble("") + topsUrl + '\'' +
                    MetadataTOCPayload.decode("") + trId + '\'' +
                    AuthPubKey.unscramble("") + loadingViewResId +
                    MetadataTOCPayload.decode("") + responseCallback +
                    AuthPubKey.unscramble("") + enableCustomView +
                    MetadataTOCPayload.decode("") + verifyType + '\'' +
                    AuthPubKey.unscramble("") + Arrays.toString(localAaidAllowedList) +
                    MetadataTOCPayload.decode("") + asmListUIListener +
                    '}';
        }
    }
}
