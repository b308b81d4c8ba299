/*
 * Drives an Android fingerprint prompt: it starts a FingerprintManager authentication, receives
 * the system callbacks itself, and updates the icon, title text, message text, error icon and
 * cancel button from the shared OMSFingerPrintDesign settings. Outcomes reach the owner through
 * the Callback interface: success through doAuthenticated, cancel through doCancel, lockout
 * through doLockout, and other errors through doError. Each of these may arrive after a delay
 * posted on one shared handler. Failed and help events show a temporary message that
 * mResetErrorTextRunnable replaces with the hint state after ERROR_TIMEOUT_MILLIS, while errors
 * keep their message until the outcome is sent. startListening must run before any callback
 * arrives; stopListening and release set mSelfCancelled so later system callbacks are ignored.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger;

import util.BundleHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;
import com.priretec.onepass.fido.uaf.protocol.Extension;
import com.priretec.onepass.oms.asm.support.AsmAuthenticatorInstaller;
import com.priretec.onepass.oms.listener.OPFingerPrintErrorMessageListener;
import com.priretec.onepass.oms.support.AsmStringLookup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own FingerprintManager.AuthenticationCallback, so the same instance passed to
 * authenticate in startListening receives every success, failure, help and error event.
 */
@SuppressLint("NewApi")
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
    private static final String CLASS_NAME = "FingerprintUiHelper";

    /**
     * Used for two different waits: how long a failure or help message stays before the reset
     * runnable restores the hint, and how long an error stays before sendErrorCode runs when the
     * prompt is not on screen.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600L;
    /**
     * Fallback delay before doAuthenticated when delayed success is enabled and the design returns
     * a negative delay.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300L;

    private Context mContext;
    private FingerprintManager mFingerprintManager;
    private Callback mCallback;
    private CancellationSignal mCancellationSignal;
    /**
     * Set by stopListening before the signal is cancelled; every system callback checks it first,
     * so the cancel-caused error and any late events are dropped instead of reaching the Callback.
     */
    private boolean mSelfCancelled;
    /**
     * Becomes true on the first FINGERPRINT_ERROR_LOCKOUT and is not cleared in this class, so
     * each later showError picks the over-try icon instead of the fail image.
     */
    private boolean mTryOver = false;

    private ImageView mIcon;
    private TextView mDescTextView;
    private TextView mErrorTextView;
    private ImageView mIvErrorIcon;

    /**
     * Holds the running icon animation between startIconAnimation and stopIconAnimation, so the
     * animation can be stopped before the icon image is replaced.
     */
    private AnimationDrawable mIconAniDrawale = null;

    /**
     * One handler carries the reset runnable, delayed error dispatch and delayed success.
     * removeCallbacksAndMessages(null) on it therefore cancels all three at once.
     */
    private OPHandler mUiHandler = new OPHandler();

    private OMSFingerPrintDesign mFingerPrintDesign = null;
    private View mCancelButton;
    /**
     * When true, getErrorTimeoutMillis returns 0, so errors are sent to the Callback right away
     * instead of after ERROR_TIMEOUT_MILLIS.
     */
    private boolean mIsOnScreen = false;

    /**
     * FingerPrintUI 인증 실패 횟수
     */
    private int mAuthFailCount = 0;

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    public FingerprintUiHelper(FingerprintManager fingerprintManager,
                               ImageView icon, TextView descTextView, TextView errorTextView, ImageView ivErrorIcon,
                               View cancelButton, Callback callback, Context context) {
        // The constructor only stores the views and collaborators and paints the initial hint
        // state; authentication does not begin until startListening.
        OnePassLogger.d(CLASS_NAME, FingerprintUiHelper.class.getSimpleName(), AsmAuthenticatorInstaller.decode(""));

        mFingerPrintDesign = OMSFingerPrintDesign.getInstance();
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mDescTextView = descTextView;
        mErrorTextView = errorTextView;
        mCallback = callback;
        mContext = context;
        mIvErrorIcon = ivErrorIcon;
        mAuthFailCount = 0;
        mCancelButton = cancelButton;

        // The message view starts in hint colour and text, and the title view in title colour and
        // text; showError and the reset runnable later switch these between fail and hint styles.
        mErrorTextView.setTextColor(mFingerPrintDesign.getHintColor(mContext));
        mErrorTextView.setText(mFingerPrintDesign.getHintMessage(mContext));

        mDescTextView.setTextColor(mFingerPrintDesign.getTitleColor(mContext));
        mDescTextView.setText(mFingerPrintDesign.getTitleMessage(mContext));

        if (mIvErrorIcon != null) {
            // A resource id of 0 means no error icon was configured, so a default is looked up by
            // name. getResourceId returns 0 again if that name is absent from the package.
            if (mFingerPrintDesign.getErrorIconResId() == 0) { // 설정된 아이콘이 없으면 기본 아이콘을 사용
                mFingerPrintDesign.setErrorIconResId(getResourceId(SPassError.decode(""),
                        AsmAuthenticatorInstaller.decode("")));
            }

            mIvErrorIcon.setImageResource(mFingerPrintDesign
                    .getErrorIconResId());
            // The error icon starts hidden; showError reveals it and the reset runnable hides it
            // again.
            showErrorIcon(false);
        }

        OnePassLogger.d(CLASS_NAME, FingerprintUiHelper.class.getSimpleName(), SPassError.decode(""));
    }

    /**
     * Default form starts the icon animation after the image is set; startListening uses the
     * two-argument form with false to show a static hint image.
     */
    private void setIconResource(int resId) {
        setIconResource(resId, true);
    }

    private void setIconResource(int resId, boolean animType) {
        // Stops any animation on the previous drawable first, so an animation never keeps running
        // on an image that is no longer shown.
        stopIconAnimation();
        if (mIcon == null) {
            OnePassLogger.e(CLASS_NAME,
                    SPassError.decode(""),
                    AsmAuthenticatorInstaller.decode(""));
        } else {
            mIcon.setImageResource(resId);
            if (animType) {
                startIconAnimation();
            }
        }
    }

    /**
     * 지문인증성공
     */
    private void doAuthenticated() {
        OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), SPassError.decode(""));

        if (mCallback != null) {
            mCallback.onAuthenticated();
        }
    }

    /**
     * 지문인증취소
     */
    private void doCancel() {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));

        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    /**
     * 지문인증 오류.
     * 
     * @param errorCode
     *            오류 코드
     * @param message
     *            오류 메세지
     */
    private void doError(int errorCode, String message) {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));

        if (mCallback != null) {
            mCallback.onError(errorCode, message);
        }
    }

    /**
     * 지문인증 잠금.
     */
    private void doLockout() {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));

        if (mCallback != null) {
            mCallback.onLockout();
        }
    }

    /**
     * 오류 표시 후 오류 콜백까지의 대기 시간.
     */
    private long getErrorTimeoutMillis() {

        // Gives 0 when on screen and 1600 ms otherwise. The value sets how long
        // onAuthenticationError waits before sendErrorCode hands the error to the Callback.
        if (mIsOnScreen)
            return 0;
        else
            return ERROR_TIMEOUT_MILLIS;
    }

    /**
     * 
     * @param errMsg 오류 메세지
     */
    private void sendErrorCode(int errorCode, String errMsg) {
        // Maps a system error to one Callback method. A lockout with no failed attempt counted
        // goes to onLockout. A lockout after at least one failure goes to onError with -1. A user
        // cancel goes to onCancel. Any other code is offset by 2000, so a code of 3 becomes
        // onError(2003, msg).
        if ((errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT)
                && mAuthFailCount <= 0) {
            // mAuthFailCount is only raised in onAuthenticationFailed, so this branch is the case
            // where the system was already locked before any failed touch in this session.
            doLockout();
        } else if ((errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT)
                && mAuthFailCount > 0) {
            // 인증 실패 후 잠금이 걸린 케이스
            doError(-1, errMsg);
        } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
            // Only FINGERPRINT_ERROR_USER_CANCELED is treated as a cancel here;
            // FINGERPRINT_ERROR_CANCELED falls through to the offset error branch.
            doCancel();
        } else {
            // 시스템 오류 코드에 2000을 더해 전달한다.
            doError(2000 + errorCode, errMsg);
        }
    }

    // ui 에 메세지를 보여줌.
    private void showError(CharSequence message, Boolean keepError) {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));
        OnePassLogger.i(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode("") + message);
        // All view updates need mContext for design lookups, so after release or setContext(null)
        // only the handler step below runs.
        if (mContext != null) {
            showErrorIcon(true);
            // The over-try icon replaces the fail image once a lockout has been seen.
            if (mTryOver) {
                setIconResource(mFingerPrintDesign.getOverTryIconResId(mContext));
            } else {
                setIconResource(mFingerPrintDesign.getFailImage(mContext));
            }

            if (mErrorTextView != null) {
                mErrorTextView.setText(message);
                mErrorTextView.setTextColor(mFingerPrintDesign.getFailColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME,
                        SPassError.decode(""),
                        AsmAuthenticatorInstaller.decode(""));

            }

            if (mDescTextView != null) {
                mDescTextView.setText(mFingerPrintDesign.getTitleMessage(mContext));
                mDescTextView.setTextColor(mFingerPrintDesign.getTitleColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME,
                        SPassError.decode(""),
                        AsmAuthenticatorInstaller.decode(""));
            }
        }

        if (mUiHandler != null) {
            // keepError false (failed and help events) schedules the hint reset after
            // ERROR_TIMEOUT_MILLIS. keepError true (errors) instead clears every pending post, so
            // an earlier reset cannot overwrite the error text.
            if (!keepError) {
                mUiHandler.postDelayed(mResetErrorTextRunnable,
                        ERROR_TIMEOUT_MILLIS);
            } else {
                // onAuthenticationError calls showError before posting its delayed sendErrorCode;
                // reversing that order would make this removal cancel the error dispatch itself.
                mUiHandler.removeCallbacksAndMessages(null);
            }
        } else {
            OnePassLogger.e(CLASS_NAME,
                    SPassError.decode(""),
                    AsmAuthenticatorInstaller.decode(""));
        }

        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));
    }

    /**
     * The error icon becomes visible only when the design enables it and the caller asks to show
     * it; otherwise it is made INVISIBLE, so its layout space is kept.
     */
    private void showErrorIcon(boolean isShow) {
        if (mIvErrorIcon != null) {
            if (mFingerPrintDesign.isShowErrorIcon() && isShow)
                mIvErrorIcon.setVisibility(View.VISIBLE);
            else
                mIvErrorIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the prompt after a failed or help message: it re-enables the cancel button, hides
     * the error icon, shows the animated hint image, and sets the fail-hint and fail-title texts.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            OnePassLogger.d(CLASS_NAME,
                    Extension.decodeText(""),
                    AsmStringLookup.decode(""));

            // The runnable may fire after release has cleared the context, and the design getters
            // below need it, so it stops here.
            if (mContext == null) {
                OnePassLogger.i(CLASS_NAME,
                        Extension.decodeText(""),
                        AsmStringLookup.decode(""));
                return;
            }

            if (mCancelButton != null) {
                mCancelButton.setEnabled(true);
            }
            showErrorIcon(false);

            setIconResource(mFingerPrintDesign.getHintImage(mContext));

            if (mErrorTextView != null) {
                mErrorTextView.setText(mFingerPrintDesign.getFailHintMessage(mContext));
                mErrorTextView.setTextColor(mFingerPrintDesign.getHintColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME,
                        Extension.decodeText(""),
                        AsmStringLookup.decode(""));
            }
            if (mDescTextView != null) {
                mDescTextView.setText(mFingerPrintDesign.getFailTitleMessage(mContext));
                mDescTextView.setTextColor(mFingerPrintDesign.getTitleColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME,
                        Extension.decodeText(""),
                        AsmStringLookup.decode(""));
            }

            OnePassLogger.d(CLASS_NAME,
                    Extension.decodeText(""),
                    AsmStringLookup.decode(""));
        }
    };

    /**
     * 지문 인터페이스 오류 문구를 가공하여 반환
     * 
     * @param errCode
     *            오류 코드
     * @param oriStr
     *            원본 오류 문구
     * @return 가공된 오류 문구
     */
    public String getFingerPrintInterfaceErrStr(int errCode, String oriStr) {
        // The system message is returned unchanged unless the configured mode matches. In that
        // mode, CANCELED and LOCKOUT codes first swap in replacement text. The text is then
        // rebuilt from only the pattern matches, each followed by a separator.
        String rlt = oriStr;

        if ("defaultAssets".equalsIgnoreCase(SPassError.decode(""))) {
            switch (errCode) {
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                rlt = AsmAuthenticatorInstaller.decode("");
                break;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                rlt = SPassError.decode("");
                break;
            default:
                break;
            }

            String assetPattern = AsmAuthenticatorInstaller.decode("");
            Matcher m = Pattern.compile(assetPattern).matcher(rlt);
            // The result is rebuilt from scratch, so text outside the pattern matches is dropped.
            rlt = "";

            while (m.find()) {
                rlt = BundleHelper.newStringBuilder(0, rlt).append(m.group()).append(SPassError.decode("")).toString();
            }

            // Drops the last character of the joined matches.
            rlt = rlt.substring(0, rlt.length() - 1);
        }

        return rlt;

    }

    /**
     * 리소스 ID를 동적으로 변환
     * 
     * @param type
     *            리소스 타입 이름
     * @param name
     *            리소스 이름
     * @return 리소스 ID
     */
    public int getResourceId(String type, String name) {
        // Resolves an id by name from the current context's package; Resources.getIdentifier
        // returns 0 when no such resource exists. mContext must be set, so this is only usable
        // before release.
        int result = mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
        return result;
    }

    /**
     * 지문 인증 장치의 사용 가능 여부
     * @return 지문 인증 장치 사용 가능 여부
     */
    public boolean isFingerprintAuthAvailable() {
        if (mFingerprintManager == null) {
            return false;
        }

        // Both checks must pass: a sensor must be present and at least one fingerprint enrolled. A
        // false result makes startListening return without authenticating.
        return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Error path: it formats the message, disables cancel, and records a lockout. It then shows
     * the message (customised by the design's listener when one is set) and keeps it on screen.
     * Finally it posts sendErrorCode after getErrorTimeoutMillis.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        OnePassLogger.d(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));
        String strErrString = getFingerPrintInterfaceErrStr(errMsgId, errString.toString());

        OnePassLogger.i(CLASS_NAME, AsmAuthenticatorInstaller.decode(""),
                SPassError.decode("") + strErrString);
        OnePassLogger.i(CLASS_NAME, AsmAuthenticatorInstaller.decode(""),
                SPassError.decode("") + errMsgId);

        // After stopListening, cancelling the signal makes the system report a cancel error; this
        // guard keeps that self-caused error from reaching the Callback.
        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode("") + mSelfCancelled);
            return;
        }
        if (mCancelButton != null) {
            // The cancel button stays disabled while the error waits to be dispatched.
            mCancelButton.setEnabled(false);
        }

        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            mTryOver = true;
        }

        OPFingerPrintErrorMessageListener errorMsgCallback = mFingerPrintDesign.getErrorMessageCallback();
        if (errorMsgCallback != null) {
            OnePassLogger.i(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode(""));

            // The listener receives a remapped code only for lockouts: 200243 when no failure was
            // counted, 241 after failures. Other codes pass through unchanged, along with the
            // current failure count.
            int customErrCode = errMsgId;
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                    || (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT)) {
                if (mAuthFailCount <= 0) {
                    customErrCode = 200243;
                } else {
                    customErrCode = 241;
                }
            }
            String customErrMsg = errorMsgCallback.onAuthenticationError(customErrCode, strErrString, mAuthFailCount);
            showError(customErrMsg, true);
        } else {
            showError(strErrString, true);
        }

        // Message and code are copied into final locals so the delayed runnable can use them.
        final String errorMsg = strErrString.toString();
        final int finalErrMsgId = errMsgId;
        long timeout = getErrorTimeoutMillis();

        // With mIsOnScreen true the delay is 0, but the call still goes through the handler
        // instead of running inline.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendErrorCode(finalErrMsgId, errorMsg);
            }
        }, timeout);

        OnePassLogger.d(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));
    }

    /**
     * 지문이 올바르게 인식되지 않음
     */
    @Override
    public void onAuthenticationFailed() {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));

        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME,
                    SPassError.decode(""),
                    AsmAuthenticatorInstaller.decode("") + mSelfCancelled);
            return;
        }
        // Counted before the message is shown; sendErrorCode and the listener later use a count
        // above zero to tell a lockout caused by failed attempts from an existing one.
        mAuthFailCount++;

        if (mFingerPrintDesign.getCancelHandler() != null) {
            // Notifies the design's cancel handler with message 1 on every failed or help event.
            mFingerPrintDesign.getCancelHandler().sendEmptyMessage(1);
        }

        // keepError is false, so the fail message is temporary and the reset runnable restores the
        // hint after ERROR_TIMEOUT_MILLIS.
        showError(mFingerPrintDesign.getFailMessage(mContext), false);

        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));
    }

    /**
     * 인식이 원활하게 되지 않음
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence stringBuffer) {
        OnePassLogger.d(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));

        // Help text goes through the same formatting as error text.
        String strHelpMsg = getFingerPrintInterfaceErrStr(helpMsgId, stringBuffer.toString());
        OnePassLogger.i(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode("") + helpMsgId);
        OnePassLogger.i(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode("") + strHelpMsg);

        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode("") + mSelfCancelled);
            return;
        }

        if (mFingerPrintDesign.getCancelHandler() != null) {
            mFingerPrintDesign.getCancelHandler().sendEmptyMessage(1);
        }

        // Help events do not count as failures and do not reach the Callback; they only show a
        // temporary message.
        showError(strHelpMsg, false);
        OnePassLogger.d(CLASS_NAME, AsmAuthenticatorInstaller.decode(""), SPassError.decode(""));
    }

    /**
     * 지문 인증 성공
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));

        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME,
                    SPassError.decode(""),
                    AsmAuthenticatorInstaller.decode("") + mSelfCancelled);
            return;
        }

        // Delayed mode shows the success icon and texts first and calls doAuthenticated later;
        // otherwise doAuthenticated runs at once.
        if (mFingerPrintDesign.isPostDelayedSuccessStatus()) {
            long callbackDelayMills = mFingerPrintDesign.getPostDelayMillis();
            // A negative configured delay falls back to SUCCESS_DELAY_MILLIS, while 0 is kept. For
            // example, -1 becomes 1300 ms.
            if (callbackDelayMills < 0) {
                callbackDelayMills = SUCCESS_DELAY_MILLIS;
            }

            setIconResource(mFingerPrintDesign.getSuccessIconImage(mContext));

            if (mUiHandler != null) {
                // Pending reset or error posts are removed, so a reset runnable queued by an
                // earlier failure cannot replace the success message during the delay.
                mUiHandler.removeCallbacksAndMessages(null);
            }

            if (mDescTextView != null) {
                mDescTextView.setText(mFingerPrintDesign.getTitleMessage(mContext));
                mDescTextView.setTextColor(mFingerPrintDesign.getTitleColor(mContext));
            }
            if (mErrorTextView != null) {
                mErrorTextView.setTextColor(mFingerPrintDesign.getSuccessColor(mContext));
                mErrorTextView.setText(mFingerPrintDesign.getSuccessMessage(mContext));
            }

            if (mUiHandler != null) {
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doAuthenticated();

                    }
                }, callbackDelayMills);
            }
        } else {
            // Clears pending posts before reporting, so a queued reset cannot run after success.
            if (mUiHandler != null) {
                mUiHandler.removeCallbacksAndMessages(null);
            }
            doAuthenticated();
        }

        OnePassLogger.d(CLASS_NAME,
                SPassError.decode(""),
                AsmAuthenticatorInstaller.decode(""));
    }

    /**
     * Drops references to the manager, callback, views and context, then cancels authentication
     * and pending posts. Callbacks that arrive later are ignored through mSelfCancelled, and a
     * context-dependent reset finds mContext null.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));
        mFingerprintManager = null;
        mCallback = null;
        mResetErrorTextRunnable = null;
        mDescTextView = null;
        mErrorTextView = null;
        mIcon = null;
        mContext = null;
        // Runs after mFingerprintManager is nulled; it only needs mCancellationSignal, so
        // cancellation still works.
        stopListening();

        if (mUiHandler != null)
            mUiHandler.removeCallbacksAndMessages(null);

        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));
    }

    /**
     * Replaces the context used for design lookups and resource ids.
     */
    public void setContext(Context c) {
        OnePassLogger.d(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));
        mContext = c;
        OnePassLogger.d(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));
    }

    /**
     * Controls the error dispatch delay through getErrorTimeoutMillis.
     */
    public void setOnScreen(boolean isOnScreen) {
        mIsOnScreen = isOnScreen;
    }

    /**
     * gif 형식으로 제작된 애니메이션(icon) 시작
     */
    public void startIconAnimation() {
        // Runs only when the design enables animated icons. Only a drawable that is an
        // AnimationDrawable is kept and started; any other drawable leaves mIconAniDrawale null.
        OnePassLogger.i(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));

        if (!mFingerPrintDesign.isUseAniGIF()) {
            OnePassLogger.i(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode(""));
            return;
        }

        if (mIcon == null) {
            OnePassLogger.e(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode(""));
            return;
        }

        Drawable drw = mIcon.getDrawable();
        if (drw == null) {
            OnePassLogger.e(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode("") + drw.toString());
        // A static image set by the design leaves nothing to stop later.
        if (drw instanceof AnimationDrawable) {
            mIconAniDrawale = (AnimationDrawable) drw;
            mIconAniDrawale.start();
        } else {
            OnePassLogger.i(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode(""));
            mIconAniDrawale = null;
        }

        OnePassLogger.i(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));
    }

    /**
     * 지문 인증 장치 사용 활성화
     * @param cryptoObject CryptoObject
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Begins authentication with this object as the system callback. It returns without
        // starting anything when hardware or enrolled fingerprints are missing.
        OnePassLogger.d(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));

        if (!isFingerprintAuthAvailable()) {
            OnePassLogger.w(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode(""));
            OnePassLogger.d(CLASS_NAME,
                    AsmAuthenticatorInstaller.decode(""),
                    SPassError.decode(""));
            return;
        }

        // A fresh signal per session, with mSelfCancelled cleared, lets callbacks from the new
        // session through again after a previous stopListening.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        // Passing a null handler makes the system deliver the callbacks on the main looper.
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0/* flags */, this,
                null);

        // The hint image is set without starting its animation; setIconResource still stops any
        // running one first.
        setIconResource(mFingerPrintDesign.getHintImage(mContext), false);
        OnePassLogger.d(CLASS_NAME,
                AsmAuthenticatorInstaller.decode(""),
                SPassError.decode(""));
    }

    /**
     * 애니메이션(icon) 중지
     */
    public void stopIconAnimation() {
        // Does nothing when animated icons are disabled. Otherwise it stops and forgets the
        // current animation.
        OnePassLogger.i(CLASS_NAME,
                SPassError.decode(""),
                AsmAuthenticatorInstaller.decode(""));

        if (!mFingerPrintDesign.isUseAniGIF()) {
            OnePassLogger.i(CLASS_NAME,
                    SPassError.decode(""),
                    AsmAuthenticatorInstaller.decode(""));
            return;
        }

        if (mIconAniDrawale != null) {
            mIconAniDrawale.stop();
            mIconAniDrawale = null;
        }
    }

    /**
     * 지문 인증 장치사용 비활성화
     */
    public void stopListening() {
        // Does nothing when no session is active, so calling it twice, or from release after it
        // already ran, is harmless.
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));
        if (mCancellationSignal != null) {
            // mSelfCancelled is set before cancel so the cancel error the system then reports is
            // already filtered out.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }

        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), AsmAuthenticatorInstaller.decode(""));
    }

    /**
     * Outcome contract for the owner of the prompt. Exactly which method is called is decided by
     * sendErrorCode for errors and by onAuthenticationSucceeded for success.
     */
    public interface Callback {
        /**
         * 생체 인증 성공 시 Callback
         */
        void onAuthenticated();

        /**
         * 생체 인증 중 오류 발생 시 Callback
         * @param ec 오류 코드
         * @param em 오류 내용
         */
        void onError(int ec, String em);

        /**
         * 생체 인증 잠금 시 Callback
         */
        void onLockout();

        /** 생체 인증 중 취소 Callback */
        void onCancel();
    }
}
