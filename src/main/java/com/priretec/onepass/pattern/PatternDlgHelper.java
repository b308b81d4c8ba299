/*
 * Bridges an authenticator SDK's dialog calls to a pattern lock. Each inner* entry point first
 * stores the caller's bundle and key id in the shared LockManager. It then either answers a
 * registration query, clears or reinitialises the lock, or opens PatternAuthActivity (or a
 * configured custom view) to enroll or verify. Outcomes come back through patternResult, which
 * this object implements and registers on LockManager, and are posted to the caller's m_handler as
 * a Bundle keyed by PATTERNHELPER_RESULT. In the change flow, innerAsyncChangeDlg keeps its bundle
 * in savedBundle and starts a PatternRequest that replies to authHandler; processBundle is the
 * static route into handleAuthRequest, which reads the lock status and then either launches
 * verification or reports a locked result.
 */
package com.priretec.onepass.pattern;

import helper.BundleHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.oms.asm.context.LockStatusContext;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternResultListener;
import com.priretec.onepass.pattern.core.PatternRequest;
import com.priretec.onepass.pattern.view.PatternCustomView;

/**
 * Acts both as the SDK-side dialog helper and as the PatternResultListener that receives
 * enrollment and verification outcomes, so requests and their results pass through the same
 * instance and the same m_handler.
 */
public class PatternDlgHelper extends ASMAccessDlgSDKHelper implements PatternResultListener {

    /**
     * Compared with the bundle's "aaid" value in innerAsyncResetEnrollment; a match takes the
     * deregistration branch instead of reinitialising the key.
     */
    public static final String BIO_PATTERN_AAID = "";
    public static final String PATTERNHELPER_AAID = "aaid";
    /**
     * Key under which every result message in this class stores its code, whether it is a short
     * status, an int status or a numeric code such as 200241.
     */
    public static final String PATTERNHELPER_RESULT = "res";
    public static final String PATTERNHELPER_RES = "result";
    public static final String PATTERNHELPER_BIODATA = "pattern_biodata";
    public static final String PATTERNHELPER_ERRORCODE = "resultCode";
    public static final String PATTERNHELPER_BIOKEYID = "key_id";
    public static final String PATTERNHELPER_SVCID = "";
    public static final String PATTERNHELPER_SITEID = "siteId";
    public static final String PATTERNHELPER_DEVICEID = "device_id";
    public static final String PATTERNHELPER_TRANSACTIONID = "transaction_id";
    public static final String PATTERNHELPER_LOCKSTATUSINFO = "lockstatusinfo";

    /**
     * sendResult stores these codes with putShort, while innerAsyncResetEnrollment and
     * patternResult use putInt, so a receiver must read them with the getter that matches the type
     * stored.
     */
    public static final short PATTERNHELPER_CANCEL = 1;
    public static final short PATTERNHELPER_FAIL = 2;
    public static final short PATTERNHELPER_SUCCESS = 0;
    public static final short PATTERNHELPER_NOTFOUNDKEYID = 0x100;
    public static final short PATTERNHELPER_FAIL_DBUPDATE = 0x101;

    public static final int DIALOG_RESULT_SUCCESS = 0;
    public static final int DIALOG_RESULT_CANCEL = 1;

    private static final String TAG = "PatternDlgHelper";

    /**
     * Obtained through getInstance(m_context), so the request bundle, key id and cached biodata
     * set here live in that shared object; each entry point overwrites what the previous call set.
     */
    private LockManager lockManager;
    private PatternDesign patternDesign;

    /**
     * Set to this by both constructors; innerAsnycAuthDlg resets it to this if it is found null
     * before calling it.
     */
    private PatternResultListener patternListener;

    // LockManager.init()에 전달되는 모드
    private int mode = 2;

    /**
     * Null until innerAsyncChangeDlg stores its dialogBundle here; handleAuthRequest writes the
     * fail counters into it on the unlocked path, so that path needs the change flow to have run
     * first.
     */
    private Bundle savedBundle = null;

    /**
     * Built around this helper and handed to PatternRequest in the change flow and to LockManager
     * before deregistration, so their replies are handled on this helper's behalf.
     */
    private OPHandler authHandler = new PatternHandler(this);

    /**
     * Fetches the shared LockManager and PatternDesign and registers this object as the
     * pattern-result listener; unlike the three-argument constructor it does not call setMode.
     */
    public PatternDlgHelper(Context context, Handler messageHandler) {
        super(context, messageHandler);

        OnePassLogger.d(TAG, "PatternDlgHelper", PatternRequest.decode(""));
        OnePassLogger.i(TAG, "PatternDlgHelper", PatternRequest.decode(""));

        // 初始化LockManager
        lockManager = LockManager.getInstance(m_context);

        // 初始化PatternDesign
        patternDesign = PatternDesign.getInstance(m_context);

        patternListener = this;

        // Makes this helper the receiver of the LockManager's pattern results, which arrive in
        // patternResult.
        lockManager.setAuthenPattern(this);

        OnePassLogger.d(TAG, "PatternDlgHelper", PatternRequest.decode(""));
    }

    /**
     * Posts a single short status under PATTERNHELPER_RESULT to the caller's handler.
     */
    private void sendResult(short result) {
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + result);
        // obtainMessage takes a pooled Message already targeted at m_handler, so sendMessage
        // delivers it to that same handler.
        Message msg = m_handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putShort(PATTERNHELPER_RESULT, result);
        msg.setData(bundle);

        m_handler.sendMessage(msg);

        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
    }


    /**
     * Performs the same setup as the two-argument constructor and additionally passes the given
     * mode to LockManager.setMode.
     */
    public PatternDlgHelper(Context context, Handler messageHandler, int mode) {
        super(context, messageHandler);

        OnePassLogger.d(TAG, "PatternDlgHelper", PatternRequest.decode(""));
        OnePassLogger.i(TAG, "PatternDlgHelper", PatternRequest.decode("") + mode);
        OnePassLogger.i(TAG, "PatternDlgHelper", PatternRequest.decode(""));

        // 초기화 LockManager
        lockManager = LockManager.getInstance(m_context);

        //초기화 PatternDesign
        patternDesign = PatternDesign.getInstance(m_context);

        patternListener = this;

        lockManager.setAuthenPattern(this);

        lockManager.setMode(mode);
        OnePassLogger.d(TAG, "PatternDlgHelper", PatternRequest.decode(""));
    }

    /**
     * 인증실행을 요청 할 때, 잠금 상태 정보를 받아 잠금이 아니면 PatternAuthActivity를 실행한다.
     */
    private void handleAuthRequest(Bundle patternAuthDlgBundle) {
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + patternAuthDlgBundle);

        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + -1
                + PatternRequest.decode("") + -1 + PatternRequest.decode("") + -1);


        // Each value stays -1 when the bundle carries no lock status; lockStatusValue -1 then
        // fails the check against 0 below and the request is reported as locked.
        int maxWrongCntValue = -1;
        int lockStatusValue = -1;
        int authFailCntValue = -1;

        // The lock status arrives as a JSON string and is parsed by LockStatusContext.fromJSON.
        String lockStatusByes = patternAuthDlgBundle.getString(PatternRequest.decode(""));
        if (lockStatusByes != null) {
            LockStatusContext lockStatus = LockStatusContext.fromJSON(lockStatusByes);
            // The limit handed to PatternDesign is the allowed failure count plus one; for example
            // an allowed count of 4 gives 5.
            maxWrongCntValue = lockStatus.getAuthFailAllowCnt() + 1;
            authFailCntValue = lockStatus.getAuthFailCnt();
            lockStatusValue = lockStatus.getLockStatus();
        }

        // Called on both paths, so without lock status PatternDesign receives -1.
        patternDesign.setMaxWrongCnt(maxWrongCntValue);

        // Only status 0 opens verification; any other value, including the -1 default, goes to the
        // else branch.
        if (lockStatusValue == 0) {
            // Writes into savedBundle, the same object the caller passed to innerAsyncChangeDlg,
            // so those counters also appear in the caller's bundle.
            savedBundle.putInt(PatternRequest.decode(""), maxWrongCntValue);
            savedBundle.putInt(PatternRequest.decode(""), authFailCntValue);

            Intent authIntent = new Intent(m_context, PatternAuthActivity.class);
            // The value 7 marks this verification; patternResult's failure branch checks the
            // returned bundle for 7 to decide whether to forward that bundle whole.
            authIntent.putExtra(PatternRequest.decode(""), 7);
            authIntent.putExtra(PatternRequest.decode(""), savedBundle);

            launchAuthActivity(authIntent);
        } else {
            OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            // Type 99 matches no case in patternResult, so its default branch posts 200243 as the
            // result; the bundle argument is not read there.
            patternResult(99, null, 200243, patternAuthDlgBundle);
        }

        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
    }

    /**
     * PatternAuthActivity 실행
     */
    private void launchAuthActivity(Intent i) {
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));

        // Returns the same PatternDesign as the field through getInstance, and with it the
        // custom-view settings.
        PatternDesign patternDesign = PatternDesign.getInstance(m_context);
        // When custom views are enabled and one exists, the view handles the request and the
        // activity is never started.
        if (patternDesign.isEnableCustomView()) {
            OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));

            // Type 4 selects the registration view; any other type, including the -1 default when
            // the extra is missing, selects the authentication view.
            int patternType = i.getIntExtra(PatternRequest.decode(""), -1);

            //customView 가져옴 (등록또는 인증)
            PatternCustomView customView = null;
            if (patternType == 4) {
                customView = patternDesign.getRegCustomView();
            } else {
                customView = patternDesign.getAuthCustomView();
            }

            if (customView != null) {
                OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                Bundle dialogBundleInfo = null;
                // If the bundle extra is absent, the error is logged and the custom view receives
                // a null bundle.
                if (i.hasExtra(PatternRequest.decode(""))) {
                    dialogBundleInfo = i.getBundleExtra(PatternRequest.decode(""));
                } else {
                    OnePassLogger.e(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                }

                //customview처리 로직 호출
                customView.process(patternType, dialogBundleInfo, m_context);

                OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));

                // Notifies the view's own status listener that the authenticator has started,
                // passing the view's cancel callback so a cancel in the view can be reported.
                customView.getAuthnrStatusListener().onAuthnrStart(customView, 128, customView.getCancelCallback(), null);


                OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                // Returning here skips startActivity, so only one of the custom view or
                // PatternAuthActivity handles a request.
                return;
            } else {
                //custom view가 없는경우 error 처리하고 하단 부분 default 동작함.
                OnePassLogger.e(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            }
        }

        // startActivity
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        // Default path, used when custom views are disabled or none is configured for this type.
        m_context.startActivity(i);

        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
    }

    /**
     * getMessageHandler, getHandler, getDialogHandler, getResultHandler, getCallbackHandler and
     * getSenderHandler all return the same m_handler, so a message sent through any of them
     * reaches the same receiver.
     */
    public static Handler getMessageHandler(PatternDlgHelper patternDlgHelper) {

        return patternDlgHelper.m_handler;
    }


    /**
     * Static route into the private handleAuthRequest, which expects a bundle carrying the
     * lock-status JSON.
     */
    public static void processBundle(PatternDlgHelper handler, Bundle data) {
        handler.handleAuthRequest(data);
    }

    public static Handler getHandler(PatternDlgHelper handler) {
        return handler.m_handler;
    }

    public static LockManager getLockManager(PatternDlgHelper handler) {
        return handler.lockManager;
    }

    /**
     * Returns the mode field, which starts at 2 and is the value innerAsyncSetupDlg passes to
     * LockManager.init.
     */
    public static int getMode(PatternDlgHelper handler) {
        return handler.mode;
    }


    public static Handler getDialogHandler(PatternDlgHelper handler) {
        return handler.m_handler;
    }

    public static Handler getResultHandler(PatternDlgHelper handler) {
        return handler.m_handler;
    }

    public static Handler getCallbackHandler(PatternDlgHelper handler) {
        return handler.m_handler
                ;
    }

    public static Handler getSenderHandler(PatternDlgHelper handler) {
        return handler.m_handler;
    }

    /**
     * Stores the bundle and key id even when operationMode is negative; that case returns without
     * posting anything to m_handler, so the caller gets no reply.
     */
    @Override
    public void innerAsnycAuthDlg(Bundle dialogBundle, int operationMode) {

        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + dialogBundle);
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + operationMode);
        lockManager.setAddInfo(dialogBundle);

        // getString yields null when the key is absent, and that null is passed to setKeyID as is.
        String keyId = dialogBundle.getString(PATTERNHELPER_BIOKEYID);
        lockManager.setKeyID(keyId);

        // pre process
        if(operationMode < 0) {
            OnePassLogger.w(TAG, PatternRequest.decode(""), PatternRequest.decode("") + operationMode);
            OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            return ;
        }

        // With no cached biodata, PatternAuthActivity (or the authentication custom view) is
        // opened as type 5 to collect a pattern.
        if (lockManager.getBiodata() == null) {
            OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));

            Intent intent = new Intent(m_context, PatternAuthActivity.class);
            intent.putExtra(PatternRequest.decode(""), dialogBundle);
            intent.putExtra(PatternRequest.decode(""), 5);

            launchAuthActivity(intent);
        } else {
            OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            if (patternListener == null) {
                patternListener = this;
            }
            // Cached biodata is reported at once as a type 5 success, then cleared so that the
            // next request opens the activity again.
            patternListener.patternResult(5, lockManager.getBiodata(), -1, null);
            lockManager.setBiodata(null);
        }
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
    }

    /**
     * Looks up a resource id by name and type in the app's own package through
     * Resources.getIdentifier, which returns 0 when no match exists.
     */
    public int getResourceId(String resType, String resName) {
        return m_context.getResources().getIdentifier(resName, resType,
                m_context.getPackageName());
    }

    /**
     * 패턴 변경: 저장된 정보로 인증 요청을 시작한다.
     * @param dialogBundle
     * @param context
     */
    public void innerAsyncChangeDlg(Bundle dialogBundle, Context context) {
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        lockManager.setAddInfo(dialogBundle);

        // Keeps a reference, not a copy, so handleAuthRequest later adds its counters to the
        // caller's own bundle.
        this.savedBundle = dialogBundle;

        // Registers this helper with LockManager as the SDK helper for the change flow.
        lockManager.setPatternDlgSDKHelper(this);

        String keyId = dialogBundle.getString(PATTERNHELPER_BIOKEYID);
        lockManager.setKeyID(keyId);

        // The request replies to authHandler rather than to m_handler, so the lock-status step
        // happens before any result reaches the caller.
        PatternRequest paternRequest= new PatternRequest(context);
        paternRequest.setHandler(authHandler);
        // Each argument is read directly from the bundle; any missing key becomes null.
        paternRequest.startRequest(dialogBundle.getString(PATTERNHELPER_BIOKEYID),
                dialogBundle.getString(PATTERNHELPER_SITEID),
                dialogBundle.getString(PATTERNHELPER_SVCID),
                dialogBundle.getString(PATTERNHELPER_DEVICEID),
                1005);

        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
    }

    /**
     * 등록해제
     * @param dialogBundle
     */
    @Override
    public void innerAsyncResetEnrollment(Bundle dialogBundle) {
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + dialogBundle);

        lockManager.setAddInfo(dialogBundle);



        //AAID 확인
        if (BIO_PATTERN_AAID.equals(dialogBundle.getString(PATTERNHELPER_AAID))) {
            // Deregistration path: LockManager gets authHandler for its reply, and nothing is
            // posted to m_handler on this branch.
            OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));

            lockManager.setAuthenPatternHandler(authHandler);
            lockManager.deregistration();

            OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            return;
        }

        // Any other AAID, including a missing one, resets by setting the key and calling init();
        // an exception yields FAIL and a normal return yields SUCCESS, both as int.
        try {
            String keyId = dialogBundle.getString(PATTERNHELPER_BIOKEYID);
            lockManager.setKeyID(keyId);
            lockManager.init();

        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternRequest.decode(""), PatternRequest.decode("") + e.getMessage());
            OnePassLogger.e(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            Message msg = m_handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_FAIL); // 실패
            msg.setData(bundle);

            m_handler.sendMessage(msg);

            OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            return;
        }

        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        Message msg = m_handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_SUCCESS); // 성공
        msg.setData(bundle);

        m_handler.sendMessage(msg);
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
    }

    /**
     * 추가 정보 설정
     * @param dialogBundle
     */
    @Override
    public void innerAsyncSettingDlg(Bundle dialogBundle) {
        // Only stores the extra settings in LockManager; no result is posted.
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + dialogBundle);

        lockManager.setAddInfo(dialogBundle);

        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
    }

    /**
     * 등록화면 호출
     * @param dialogBundle
     */
    @Override
    public void innerAsyncSetupDlg(Bundle dialogBundle) {
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + dialogBundle);

        // Calls init(mode) with the mode field (2 unless changed) before enrollment, then opens
        // type 4, which launchAuthActivity maps to the registration custom view.
        lockManager.setAddInfo(dialogBundle);

        String keyId = dialogBundle.getString(PATTERNHELPER_BIOKEYID);
        lockManager.setKeyID(keyId);
        lockManager.init(mode);

        Intent intent = new Intent(m_context, PatternAuthActivity.class);
        intent.putExtra(PatternRequest.decode(""), 4);
        intent.putExtra(PatternRequest.decode(""), dialogBundle);

        launchAuthActivity(intent);
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
    }

    /**
     * 인증패턴설정 유무 판단.
     * @param dialogBundle
     */
    @Override
    public boolean innerIsEnrollment(Bundle dialogBundle) {
        // Answers synchronously from LockManager.isRegistered for the bundle's key id; no message
        // is posted to m_handler.
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + dialogBundle);

        lockManager.setAddInfo(dialogBundle);

        String vIisReg = dialogBundle.getString(PATTERNHELPER_BIOKEYID);

        lockManager.setKeyID(vIisReg);

        if (lockManager.isRegistered()) {
            OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));

            OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            return true;
        } else {
            OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));

            OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                return false;
        }
    }

    /**
     * Dispatches on type: 2 is a failure reported as 200241, 3 is a cancel, 4 is an enrollment and
     * 5 is a verification, both carrying the pattern bytes, and any other type forwards result
     * unchanged. It returns true only when a type 2, 4 or 5 success message was sent.
     */
    @Override
    public boolean patternResult(int type, byte[] referencePattern, int result, Bundle failCnt) {
        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + type + PatternRequest.decode("") + result);
        OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode("") + failCnt);

        // A negative type returns false before setSendResult is called and posts nothing.
        if(type<0) {
            OnePassLogger.w(TAG, PatternRequest.decode(""), PatternRequest.decode("") + type);
            OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
            return false;
        }

        boolean rst = false;

        switch (type) {
            case 2:
                OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));

                try {
                    Message msg = m_handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // When the incoming bundle holds 7 (a verification started by
                    // handleAuthRequest), that bundle itself is forwarded with res set to 200241;
                    // otherwise only its lock-status string is copied into a new bundle.
                    if (failCnt != null) {
                        int patternType = failCnt.getInt(PatternRequest.decode(""), -1);
                        if (patternType == 7) {
                            failCnt.putInt(PATTERNHELPER_RESULT, 200241);
                            bundle = failCnt;
                        } else {
                            bundle.putInt(PATTERNHELPER_RESULT, 200241);
                            bundle.putString(PATTERNHELPER_LOCKSTATUSINFO, failCnt.getString(PATTERNHELPER_LOCKSTATUSINFO));
                        }
                    } else {
                        // With no bundle, the caller receives only the 200241 code.
                        bundle.putInt(PATTERNHELPER_RESULT, 200241);
                    }
                    msg.setData(bundle);
                    m_handler.sendMessage(msg);

                    OnePassLogger.i(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                    rst = true;
                } catch (Exception e) {
                    String method = PatternRequest.decode("");
                    BundleHelper.logError(e, new StringBuilder().insert(0, PatternRequest.decode("")), TAG, method);
                }

                break;

            case 3:
                OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                try {
                    Message msg = m_handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // The cancel message is posted, but rst stays false, so this case returns
                    // false.
                    bundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_CANCEL);
                    msg.setData(bundle);

                    m_handler.sendMessage(msg);
                } catch (Exception e) {
                    String method = PatternRequest.decode("");
                    BundleHelper.logError(e, new StringBuilder().insert(0, PatternRequest.decode("")), TAG, method);
                }
                break;

            //등록 단계에서 결과 받을 시
            case 4:
                OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                try {

                    Bundle bundle = new Bundle();
                    bundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_SUCCESS);
                    // The enrolled pattern bytes go in the same message as SUCCESS.
                    bundle.putByteArray(PatternRequest.decode(""), referencePattern);

                    Message msg = m_handler.obtainMessage();
                    msg.setData(bundle);

                    m_handler.sendMessage(msg);
                    rst = true;
                } catch (Exception e) {
                    String method = PatternRequest.decode("");
                    BundleHelper.logError(e, new StringBuilder().insert(0, PatternRequest.decode("")), TAG, method);
                }
                break;

            case 5:
                OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                try {
                    // A verification without pattern bytes posts FAIL; the break leaves the switch
                    // with rst still false.
                    if(referencePattern==null){
                        OnePassLogger.w(TAG, PatternRequest.decode(""),
                                PatternRequest.decode(""));

                        Bundle bundle = new Bundle();
                        bundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_FAIL);
                        Message msg = m_handler.obtainMessage();
                        msg.setData(bundle);

                        m_handler.sendMessage(msg);
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_SUCCESS);
                    bundle.putByteArray(PatternRequest.decode(""), referencePattern);

                    Message msg = m_handler.obtainMessage();
                    msg.setData(bundle);

                    m_handler.sendMessage(msg);
                    rst = true;
                } catch (Exception e) {
                    String method = PatternRequest.decode("");
                    BundleHelper.logError(e, new StringBuilder().insert(0, PatternRequest.decode("")), TAG, method);
                }
                break;

            // Covers type 99 from handleAuthRequest (result 200243) and every other unlisted type;
            // result is forwarded as an int and rst stays false.
            default: {
                OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
                Bundle bundle = new Bundle();
                bundle.putInt(PATTERNHELPER_RESULT, result);
                Message msg = m_handler.obtainMessage();
                msg.setData(bundle);

                m_handler.sendMessage(msg);
                break;
            }
        }

        // Runs for every non-negative type, even when posting inside a case threw and was logged.
        lockManager.setSendResult(true);

        OnePassLogger.d(TAG, PatternRequest.decode(""), PatternRequest.decode(""));
        return rst;
    }

}
