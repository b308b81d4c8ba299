/*
 * Turns registration, authentication, deregistration, generic request and device-support calls
 * into posted handler messages, then into Intents that start the processing flow. Entry points
 * first store the request parameters in the instance and in static OnePassSessionState. Apart from
 * innerExecute, they also take a busy flag that is kept statically on MainProcessor, then post a
 * message tagged with a Job code. processMessage reads that message, registers the caller's
 * ResponseCallback with the ResponseManager singleton and builds the Intent. That Intent runs
 * in-process through a MainProcessor, starts OPBackgroundActivity, or goes to DiscoveryProcessor.
 * release clears the busy flag, the context and the shared session state.
 */
package com.priretec.onepass.api;

import app.util.GeneralUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.activity.OPBackgroundActivity;
import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.lifecycle.IOPLifeCycleListener;
import com.priretec.onepass.common.lifecycle.OPLifeCycle;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.state.ServerEndpoints;
import com.priretec.onepass.MainProcessor;
import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.DiscoveryProcessor;
import com.priretec.onepass.param.OPRequestBaseParams;
import com.priretec.onepass.param.OPRequestCheckDeviceParams;
import com.priretec.onepass.param.OPRequestDefaultParams;
import com.priretec.onepass.param.OPRequestParams;
import com.priretec.onepass.struct.AuthenticatorTypeList;
import com.priretec.onepass.struct.InfoNotice;
import com.priretec.onepass.token.AuthKeyManager;

/**
 * Registered as the listener of its own OPLifeCycle, so onStopBackground is called back from that
 * lifecycle object.
 */
public class OnePassManager implements IOPLifeCycleListener {
    /**
     * Used for explicit intents, startActivity and the instanceof Activity checks that pick the
     * launch path; release sets it to null.
     */
    private Context context;
    /**
     * Most recently applied parameters, overwritten by every applyParams; processMessage reads
     * them when the message is handled, not when it was posted.
     */
    private OPRequestBaseParams params;
    /**
     * In-process processor created by launchIntent; onStopBackground and release call into it when
     * it is non-null.
     */
    private MainProcessor customView = null;
    private static final String TAG = "OnePassManager";
    /**
     * Created in the constructor with this manager as listener; launchIntent adds the observer
     * before in-process processing and onStopBackground removes it.
     */
    private OPLifeCycle lifeCycle = null;
    /**
     * Put unchanged into each REQUEST intent as an extra.
     */
    private String pendingResult = null;
    /**
     * Every entry point posts here instead of building intents directly; after the base class
     * handling, each message is forwarded to processMessage.
     */
    private OPHandler handler = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processMessage(msg);
        }
    };

    /**
     * Posts a REQUEST with a caller-built bundle and skips checkAndLock, so the busy flag is
     * neither checked nor set; params are applied first because processMessage reads this.params.
     */
    public void innerExecute(OPRequestBaseParams params, Bundle data) {
        applyParams(params);
        Message msg = handler.obtainMessage();
        msg.what = Job.REQUEST;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Dispatches on msg.what among the three Job codes; any other code only produces the log
     * calls. The request id read from the bundle is the key under which the caller's callback is
     * registered.
     */
    private void processMessage(Message msg) {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        Bundle data = msg.getData();
        int requestId = data.getInt(ResponseManager.decodeString(""));

        String logMessage = InfoNotice.decodeXorString("");
        StringBuilder builder = new StringBuilder().insert(0, ResponseManager.decodeString(""));
        GeneralUtils.appendAndLog(msg.what, TAG, logMessage, builder);
        switch (msg.what) {
            case Job.REQUEST:
                String token = data.getString(InfoNotice.decodeXorString(""));
                String svcId = data.getString(ResponseManager.decodeString(""));
                String userId = data.getString(InfoNotice.decodeXorString(""));
                Bundle extras = data.getBundle(ResponseManager.decodeString(""));
                Intent intent;
                // With no loading view and an Activity context, an Intent with no target is enough
                // because launchIntent takes the in-process path on the same condition; e.g. a
                // loading view id of -1 with a non-Activity context still gets
                // OPBackgroundActivity.
                if (this.params.getLoadingViewResId() == -1 && context instanceof Activity) {
                    intent = new Intent();
                } else {
                    intent = new Intent(this.context, OPBackgroundActivity.class);
                }

                intent.putExtra(InfoNotice.decodeXorString(""), 6);
                intent.putExtra(ResponseManager.decodeString(""), this.params.getTopsUrl());
                intent.putExtra(InfoNotice.decodeXorString(""), this.params.getSiteId());
                intent.putExtra(ResponseManager.decodeString(""), token);
                intent.putExtra(InfoNotice.decodeXorString(""), this.params.getSvcId());
                intent.putExtra(ResponseManager.decodeString(""), this.params.getUserId());
                intent.putExtra(InfoNotice.decodeXorString(""), svcId);
                intent.putExtra(ResponseManager.decodeString(""), userId);

                // The callback is registered with the ResponseManager singleton at handling time
                // under this request id and token, and the value returned by registration travels
                // in the intent.
                intent.putExtra(InfoNotice.decodeXorString(""), ResponseManager.getInstance().registerCallback(this.params.getResponseCallback(), requestId, token));
                intent.putExtra(ResponseManager.decodeString(""), pendingResult);

                intent.putExtra(InfoNotice.decodeXorString(""), this.params.getLoadingViewResId());
                intent.putExtra(ResponseManager.decodeString(""), this.params.isEnableCustomView());
                intent.putExtra(InfoNotice.decodeXorString(""), this.params.getTokenKey());
                // Added last, so putExtras replaces any extra set above that has the same key.
                if (extras != null) {
                    intent.putExtras(extras);
                }

                launchIntent(intent, requestId);
                break;
            // Posted by startRequest; mode comes from params.getWhat(). A negative mode, such as
            // -1, puts the fixed value 5 under one key; zero or above puts mode itself under
            // another.
            case Job.REQUEST_WITHTRID:
                token = data.getString("");
                int mode = data.getInt(ResponseManager.decodeString(""));
                if (this.params.getLoadingViewResId() == -1 && context instanceof Activity) {
                    intent = new Intent();
                } else {
                    intent = new Intent(this.context, OPBackgroundActivity.class);
                }
                if (mode < 0) {
                    intent.putExtra(InfoNotice.decodeXorString(""), 5);
                } else {
                    intent.putExtra(ResponseManager.decodeString(""), mode);
                }
                intent.putExtra(InfoNotice.decodeXorString(""), ResponseManager.getInstance()
                        .registerCallback(this.params.getResponseCallback(), requestId, token));
                intent.putExtra(ResponseManager.decodeString(""), this.params.getLoadingViewResId());
                // Added only when comparison data was supplied.
                if (this.params.getPlainDataToCompare() != null) {
                    intent.putExtra(InfoNotice.decodeXorString(""),
                            this.params.getPlainDataToCompare());
                }
                intent.putExtra(ResponseManager.decodeString(""), this.params.isEnableCustomView());
                // Unlike REQUEST, this path passes the token and the server base URL through
                // static state rather than intent extras, and sets them before launch.
                OnePassSessionState.setOutputText(token);
                ServerEndpoints.setBaseUrl(this.params.getTopsUrl());

                launchIntent(intent, requestId);
                break;
            // Always uses an Intent with no target and hands it straight to DiscoveryProcessor,
            // bypassing launchIntent, so loading-view and custom-view settings do not choose the
            // path and no lifecycle observer is added; the callback is registered with a null
            // token.
            case Job.REQUEST_ISSUPPORTED:
                intent = new Intent();
                intent.putExtra(InfoNotice.decodeXorString(""), 5);

                intent.putExtra(ResponseManager.decodeString(""), ResponseManager.getInstance()
                        .registerCallback(this.params.getResponseCallback(), requestId, null));
                intent.putExtra(InfoNotice.decodeXorString(""), data.getStringArray(ResponseManager.decodeString("")));

                intent.putExtra(InfoNotice.decodeXorString(""), this.params.getLoadingViewResId());

                new DiscoveryProcessor().startDiscovery(intent, context);
                break;
        }
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
    }

    public static String getVersion() {
        return "";
    }

    /**
     * In-process when custom view is enabled, or when there is no loading view (-1) and the
     * context is an Activity; && binds tighter than ||, so custom view alone is enough. Any
     * earlier MainProcessor is replaced by a fresh one.
     */
    private void launchIntent(Intent intent, int requestId) {
        if (this.params.isEnableCustomView() || this.params.getLoadingViewResId() == -1
                && this.context instanceof Activity) {
            lifeCycle.addObserver();
            this.customView = null;

            this.customView = new MainProcessor();
            this.customView.handleIntent(intent, this.context);
        } else {
            // Required by Android when starting an activity from a context that is not an
            // Activity, which this path allows.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            if (this.context instanceof Activity) {
                Activity activity = (Activity) this.context;
                // Zero resources suppress the transition animation, so the background activity
                // appears without one.
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Clears the static busy flag, so constructing a manager resets any lock left by an earlier
     * instance, and records the host package name in session state.
     */
    public OnePassManager(Context context) {
        OnePassLogger.d(TAG, TAG, InfoNotice.decodeXorString(""));
        OnePassLogger.i(TAG, TAG, ResponseManager.decodeString("") + context.getClass());
        this.context = context;
        setBusy(false);
        OnePassSessionState.setMessage(this.context.getPackageName());
        this.lifeCycle = new OPLifeCycle(this);
        OnePassLogger.d(TAG, TAG, InfoNotice.decodeXorString(""));
    }

    /**
     * Besides storing params, it copies the site id, service id, allowed AAID list and ASM list
     * listener into static session state shared by all instances.
     */
    private void applyParams(OPRequestBaseParams params) {
        this.params = params;
        OnePassSessionState.setHintText(params.getSiteId());
        OnePassSessionState.setTransactionText(params.getSvcId());
        OnePassSessionState.setChoices(params.getLocalAaidAllowedList());
        OnePassSessionState.setListener(params.getAsmListUIListener());
    }

    /**
     * checkAndLock runs before applyParams, so a call rejected as busy leaves the previous params
     * untouched. The bundle carries the transaction id, the request id and params.getWhat() as the
     * mode read by the REQUEST_WITHTRID case.
     */
    private void startRequest(OPRequestBaseParams params, int requestId) throws OPException {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        RaonUtil.startTiming(ResponseManager.decodeString(""));
        RaonUtil.startTiming(InfoNotice.decodeXorString(""));
        checkAndLock();
        applyParams(params);
        Bundle bundle = new Bundle();
        bundle.putString("", params.getTrId());
        bundle.putInt(ResponseManager.decodeString(""), requestId);
        bundle.putInt(InfoNotice.decodeXorString(""), params.getWhat());
        Message msg = this.handler.obtainMessage();
        msg.what = Job.REQUEST_WITHTRID;
        msg.setData(bundle);
        handler.sendMessage(msg);
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Reads this.params, which its callers have already applied, so a call rejected here as busy
     * has still replaced the stored params. It posts a REQUEST whose bundle has the service
     * transaction id, transaction data, plain data and params.getWhat().
     */
    private void startTransaction(String plainData) throws OPException {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        checkAndLock();
        Bundle bundle = new Bundle();
        bundle.putString(ResponseManager.decodeString(""), params.getSvcTranId());
        bundle.putString(InfoNotice.decodeXorString(""), params.getTranData());
        bundle.putString(ResponseManager.decodeString(""), plainData);
        bundle.putInt(InfoNotice.decodeXorString(""), params.getWhat());
        OnePassLogger.i(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString("") + bundle.toString());
        Message msg = this.handler.obtainMessage();
        msg.what = Job.REQUEST;
        msg.setData(bundle);
        handler.sendMessage(msg);
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Throws OPException 206073 when a request is already in progress; otherwise it sets the flag,
     * which stays set until release, a new manager, or code outside this class clears it.
     */
    private void checkAndLock() throws OPException {
        if (isBusy()) {
            OnePassLogger.e(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
            throw new OPException(206073, ResponseManager.decodeString(""));
        } else {
            setBusy(true);
        }
    }

    /**
     * The flag is static on MainProcessor, so every manager instance sees and changes the same
     * value.
     */
    private boolean isBusy() {
        return MainProcessor.isInProgress();
    }

    private void setBusy(boolean inProgress) {
        OnePassLogger.i(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString("") + inProgress);
        MainProcessor.setInProgress(inProgress);
    }

    /**
     * The observer is removed first; the processor is notified only when custom view is disabled,
     * which here means it was created through the no-loading-view Activity path.
     */
    @Override
    public void onStopBackground(boolean isConfigChanges) {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        if (lifeCycle != null) lifeCycle.removeObserver();
        if (!params.isEnableCustomView() && customView != null) customView.onLogSent();
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Parameters must be applied before startTransaction, which reads them; deregistration and
     * registration run the same sequence, so the three differ here only in their log calls.
     */
    public void authentication(OPRequestDefaultParams params)
            throws OPException {
        OnePassLogger.i(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        applyParams(params);
        startTransaction("");
    }

    public void deregistration(OPRequestDefaultParams params)
            throws OPException {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        applyParams(params);
        startTransaction("");
    }

    public void registration(OPRequestDefaultParams params)
            throws OPException {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        applyParams(params);
        startTransaction("");
    }

    /**
     * Also clears the static session options, authenticator types and list listener, and destroys
     * the AuthKeyManager state, so it affects shared state beyond this instance.
     */
    public void release() {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        setBusy(false);
        this.context = null;
        if (customView != null) {
            customView.release2();
            customView = null;
        }
        OnePassSessionState.setOptions((String[]) null);
        OnePassSessionState.setAuthenticatorTypes((AuthenticatorTypeList) null);
        OnePassSessionState.setListener((OPAsmListUIListener) null);

        AuthKeyManager.destroy();
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Uses request id -1, so the callback for this call is registered under -1.
     */
    public void request(OPRequestParams params) throws OPException {
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        startRequest(params, -1);
        OnePassLogger.d(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
    }

    /**
     * Locks before applying params, then posts the AAID list and params.getWhat() for the
     * REQUEST_ISSUPPORTED case.
     */
    public void checkSupportedDevice(OPRequestCheckDeviceParams params) throws OPException {
        OnePassLogger.i(TAG, ResponseManager.decodeString(""), InfoNotice.decodeXorString(""));
        checkAndLock();
        applyParams(params);
        Bundle bundle = new Bundle();
        bundle.putStringArray(ResponseManager.decodeString(""), params.getAaids());
        bundle.putInt(InfoNotice.decodeXorString(""), params.getWhat());
        Message msg = this.handler.obtainMessage();
        msg.what = Job.REQUEST_ISSUPPORTED;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * processMessage registers the implementation supplied in the request parameters with
     * ResponseManager, and results for that request id arrive through it.
     */
    public interface ResponseCallback {
        /**
         * @param data
         * 기본 리턴되는 데이터 외에 추가적인 정보 필요시 이 메소드를 통해 받는다.
         * Key.MULTISIGN_DATA_PARCELABLE, Key.SESSION_KEY 등
         */
        public abstract void onSuccess(Bundle data);

        /**
         * @param errorCode
         * @param errorMessage
         * @param data
         * 에러발생 시 사용 될 수 있는 추가 정보 TRANSACTION_ID (트랜잭션 아이디) 참고
         */
        public abstract void onFailure(int errorCode, String errorMessage, Bundle data);
    }

    /**
     * Message codes for the handler, consecutive from 0x2710 (10000) to 0x2712 (10002).
     */
    public interface Job {
        public static final int REQUEST_WITHTRID = 0x2710;
        public static final int REQUEST = 0x2711;
        public static final int REQUEST_ISSUPPORTED = 0x2712;
    }

    /**
     * Bundle key names that the ResponseCallback comments refer to when describing extra result
     * data.
     */
    public interface Key {
        //주요 정보 입력값
        public static final String TRANSACTION_ID = "";
        //응답 결과 상세 Json
        public static final String TRANSACTION_CONTENT = "transactionContent";
        public static final String SESSION_KEY = "sessionKey";
        //Certification
        public static final String CERT_PEM = "";
        public static final String CERT_DER = "";
        public static final String SECURETOKEN = "securetoken";
        //암호화 전 데이터(Plain Text)를 Array로 받는 경우
        public static final String PLAIN_DATALIST = "plainDataList";
        //암호화 전 데이터(Plain Text)값 받는 경우
        public static final String PLAIN_DATA = "plainData";
        //PKCS#7 전자서명 데이터 값 받는 경우
        public static final String P7SIGNED_DATA = "p7SignedData";
        //PKCS#7 전자서명 데이터 Array로 받는 경우
        public static final String P7SIGNED_DATALIST = "p7SignedDataList";
        //PDF 전자서명 데이터 값 받는 경우
        public static final String PDFSIGNED_DATA = "PDFSignedData";
        //PDF 전자서명 데이터 Array로 받는 경우
        public static final String PDFSIGNED_DATALIST = "PDFSignedDataList";
        //복합서명 데이터 값 받는 경우
        public static final String MULTISIGN_DATA = "multiSignData";
        public static final String MULTISIGN_DATA_PARCELABLE = "multiSignDataParcelable";
        //JWT 데이터
        public static final String JWT = "JsonWebToken";
        public static final String MULTISIGNED_DATA_SIGNREQID = "signReqId";
        //복합서명 시 signType 받기 위한 용도
        public static final String MULTISIGNED_DATA_SIGNTYPE = "signType";
        public static final String MULTISIGNED_DATA_SIGNEDDATA = "signedData";

        //AAID목록 확인
        public static final String SUPPORTED_AAIDS = "supportedaaids";
        //VC 서명 검증 값 갖는 경우
        public static final String RVALUE = "RValue";
        public static final String LIMITTARGET = "limitTarget";
        public static final String IS_SUPPORTED_DEVICE = "issupporteddevice";
        public static final String ALLOWED_COUNT = "allowedaaidcount";

        /** @info 로컬 인증 실패 누적 횟수*/
        public static final String LOCALFAIL_COUNT = "localFailCnt";
        /** @info 로컬 인증 실패 누적 허용 횟수*/
        public static final String LOCALFAIL_ALLOWCOUNT = "localFailAllowCnt";
        /** @info 로컬 인증 실패 타입*/
        public static final String LOCALFAIL_TYPE = "localFailType";
        /** @info 로컬 인증 실패 시 인증서 잠금 시간*/
        public static final String LOCALFAIL_LOCKTIME = "localFailLockTime";
        /** @info 인증서 잠금 여부*/
        public static final String LOCK_STATUS = "lockStatus";
        /** @info 잠금 풀림 시간*/
        public static final String LOCK_TIME = "lockDt";
    }
}
