/*
 * Shows a fingerprint prompt dialog over a FingerprintManager, starts identification when the
 * dialog is created, and passes the results to a caller's authenticate listener and a close
 * listener. onCreate picks one of two layouts by matching the device model against a list, decides
 * whether an entry and exit animation runs, looks up views by resource name, and then calls
 * startIdentify with an internal listener. That internal listener updates the image and help text
 * and counts failed attempts. It either forwards events at once or routes them through a delayed
 * handler message and dismissDialog, which plays the exit animation before notifying. The flag
 * mIsAnim, shared by every close path, chooses between the animated dismissal and a direct
 * callback.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import util.BundleHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.common.FidoLabels;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.asm.labels.GetRegistrationsLabels;
import com.priretec.onepass.oms.asm.labels.InfoLabels;
import com.priretec.onepass.oms.asm.utility.ASMInstaller;
import com.priretec.onepass.oms.core.labels.RequestLabels;
import com.priretec.onepass.oms.core.extra.SettingsLabels;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;

import java.util.ArrayList;

/**
 * Also acts as the click listener for the cancel view; onCreate registers this instance on it, and
 * the success, error and final-failure paths unregister it so a late tap cannot start a second
 * close.
 */
public class SPassFingerDialog extends Dialog implements View.OnClickListener {
    private static final String CLASS_NAME = "";

    /**
     * Receives onClickClose for cancel and back, and onTryOver for error codes 7 and 9; it is
     * called without a null check, so it must be set through onClickCloseFingerListener before any
     * of those events can arrive.
     */
    private setOnCloseFingerListener mSetOnCloseFingerListener;
    /**
     * Caller's listener; success, forwarded errors, help and the final failures reach it, but the
     * early failures still under MAX_COUNT never do.
     */
    private FingerprintManager.FingerprintAuthenticateListener mFingerPrintAuthenticateListener;

    private Context mContext;
    private FingerprintManager mFingerPrint;

    private View mBtnFingerCancel;
    private ImageView mIvFingerView;
    private TextView mTvFingerHelpMsg;

    private LinearLayout mLayoutPopup;
    private Animation anim;

    /**
     * Counts failures the dialog has absorbed so far; nothing here resets it, so it spans the
     * whole life of this instance.
     */
    private int mFingerVerifyCount = 0;
    /**
     * With the count starting at 0, failures one to five are absorbed (the count ends at 5), and
     * the sixth and every later failure is forwarded.
     */
    private final int MAX_COUNT = 5;
    /**
     * These codes serve both as handler message codes and as the type argument of dismissDialog,
     * which maps each one to a different callback.
     */
    private final int DISMISS_CANCEL = 0;
    private final int DISMISS_AUTHENTICATED = 1;
    private final int DISMISS_TRYOVER = 2;

    /**
     * Animation resource ids for entry and exit, filled in by setDirectionAnim; only the UP_DOWN
     * and DOWN_UP branches assign them.
     */
    private int mAnimStart;
    private int mAnimEnd;
    /**
     * Set by onCreate when the design asks for an animation and the popup layout exists; every
     * close path checks it to choose dismissDialog over a direct callback.
     */
    private boolean mIsAnim = false;
    /**
     * Shared design singleton fetched in onCreate; compareModelName reads its model list, so it
     * must run after that assignment.
     */
    private SpassDesign mSpassDesign = null;
    private AdditionalInfoContext mAdditionalInfoContext;
    /**
     * Internal listener handed to startIdentify; it is built in the constructor but writes to
     * views assigned only in onCreate, which works because identification starts after those
     * lookups.
     */
    private FingerprintManager.FingerprintAuthenticateListener mAuthenticateListener;

    public interface setOnCloseFingerListener {
        void onClickClose();

        void onTryOver();
    }

    /**
     * Only stores its arguments and builds the internal listener; no view or identification work
     * happens until onCreate, and the theme goes straight to the Dialog superclass.
     */
    public SPassFingerDialog(Context context, FingerprintManager fm,
                             FingerprintManager.FingerprintAuthenticateListener fmListener, int theme, AdditionalInfoContext additionalInfoContext) {
        super(context, theme);
        OnePassLogger.d(CLASS_NAME, "", ASMInstaller.decode(""));

        this.mContext = context;
        this.mFingerPrint = fm;
        this.mFingerPrintAuthenticateListener = fmListener;

        mAuthenticateListener = getFingerPrintListener();
        mAdditionalInfoContext = additionalInfoContext;

        OnePassLogger.d(CLASS_NAME, "", SpassDesign.decode(""));
    }

    /**
     * Handles the delayed messages posted by the internal listener. DISMISS_AUTHENTICATED, sent
     * one second after success, either starts the exit animation or reports success directly;
     * DISMISS_CANCEL, sent after each absorbed failure, does nothing beyond logging.
     */
    @SuppressLint("HandlerLeak")
    private OPHandler mHandler = new OPHandler() {

        @Override
        public void handleMessage(Message msg) {
            OnePassLogger.d(CLASS_NAME, AuthenticateIn.decodeString(""), FidoLabels.decode(""));
            switch (msg.what) {
                case DISMISS_AUTHENTICATED:
                    if (mIsAnim) {
                        dismissDialog(DISMISS_AUTHENTICATED);
                    } else {
                        mFingerPrintAuthenticateListener.onAuthenticationSucceeded();
                    }
                case DISMISS_CANCEL:
                default:
                    break;
            }
            OnePassLogger.d(CLASS_NAME, AuthenticateIn.decodeString(""), FidoLabels.decode(""));
        }

    };

    /**
     * Returns true when Build.MODEL contains any listed entry as a substring; for example a model
     * "AB-123X" matches an entry "123". The list comes from the additional-info context when it
     * provides one, otherwise from the design singleton. A null additional-info context gives
     * false without any scan.
     */
    private boolean compareModelName() {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
        if (mAdditionalInfoContext != null) {
            String[] onScreenModels = mAdditionalInfoContext.getOnScreen();
            String tag = ASMInstaller.decode("");
            BundleHelper.appendAndLog(new StringBuilder().insert(0, SpassDesign.decode("")), Build.MODEL, "", tag);

            if (onScreenModels != null) {
                for (String onScreenModel : onScreenModels) {
                    OnePassLogger.i(CLASS_NAME, ASMInstaller.decode(""),
                            BundleHelper.buildMessage("", new StringBuilder(), 0, onScreenModel));
                    // contains is a substring test, so the first entry found anywhere in the model
                    // string ends the search with true.
                    if (Build.MODEL.contains(onScreenModel)) {
                        OnePassLogger.i(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
                        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
                        return true;
                    }
                }
            } else {
                OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));

                // Entries are appended to the list object the singleton returns, and the scan
                // below covers both the entries it already held and these new ones.
                ArrayList<String> onUis = mSpassDesign.getOnUIModelList();
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));
                onUis.add(ASMInstaller.decode(""));
                onUis.add(SpassDesign.decode(""));

                for (String onUiModel : onUis) {
                    OnePassLogger.i(CLASS_NAME, ASMInstaller.decode(""),
                            BundleHelper.buildMessage("", new StringBuilder(), 0, onUiModel));
                    if (Build.MODEL.contains(onUiModel)) {
                        OnePassLogger.i(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
                        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
                        return true;
                    }
                }
            }
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
            return false;
        } else {
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
            return false;
        }
    }

    /**
     * Wraps the caller's listener so the dialog can update its own image and text first, then
     * decide which events to forward, delay or absorb.
     */
    private FingerprintManager.FingerprintAuthenticateListener getFingerPrintListener() {
        return new FingerprintManager.FingerprintAuthenticateListener() {
            @Override
            public void onAuthenticationSucceeded() {
                OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), RequestLabels.decode(""));
                // Unregisters the cancel tap so a cancel cannot compete with the delayed success
                // report.
                mBtnFingerCancel.setOnClickListener(null);

                setFingerImage(true, GetRegistrationsLabels.decode(""));
                // The one-second delay keeps the success image and text on screen before the
                // handler dismisses or reports.
                mHandler.sendEmptyMessageDelayed(DISMISS_AUTHENTICATED, 1000);

                OnePassLogger.d(CLASS_NAME, RequestLabels.decode(""), GetRegistrationsLabels.decode(""));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence error) {
                OnePassLogger.d(CLASS_NAME, RequestLabels.decode(""), GetRegistrationsLabels.decode(""));

                OnePassLogger.i(CLASS_NAME, RequestLabels.decode(""), GetRegistrationsLabels.decode("") + errorCode
                        + RequestLabels.decode("") + error.toString());
                // Every error disables the cancel view, including the codes that are otherwise
                // ignored.
                mBtnFingerCancel.setOnClickListener(null);
                // Codes 7 and 9 end the attempts, 5 and 51 are ignored, the rest are shown and passed on
                switch (errorCode) {
                    case 7:
                    case 9:
                        if (mIsAnim) {
                            dismissDialog(DISMISS_TRYOVER);
                        } else {
                            mSetOnCloseFingerListener.onTryOver();
                        }
                        break;

                    case 5:
                    case 51:
                        break;

                    default:
                        setFingerImage(false, error.toString());
                        mFingerPrintAuthenticateListener.onAuthenticationError(errorCode, error);
                        break;
                }
                OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), RequestLabels.decode(""));
            }

            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), RequestLabels.decode(""));
                setFingerImage(false, GetRegistrationsLabels.decode(""));

                OnePassLogger.i(CLASS_NAME, RequestLabels.decode(""), GetRegistrationsLabels.decode("") + mFingerVerifyCount);

                // Below the limit the failure is only shown and counted; the message posted here
                // reaches the handler, which only logs it.
                if (mFingerVerifyCount < MAX_COUNT) {
                    mHandler.sendEmptyMessageDelayed(DISMISS_CANCEL, 1000);
                    mFingerVerifyCount++;
                } else {
                    // From the sixth failure on, the cancel view is disabled and each failure
                    // reaches the caller, while the dialog itself stays open.
                    mBtnFingerCancel.setOnClickListener(null);
                    mFingerPrintAuthenticateListener.onAuthenticationFailed();
                }
                OnePassLogger.d(CLASS_NAME, RequestLabels.decode(""), GetRegistrationsLabels.decode(""));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence help) {
                OnePassLogger.d(CLASS_NAME, RequestLabels.decode(""), GetRegistrationsLabels.decode(""));
                OnePassLogger.i(CLASS_NAME, RequestLabels.decode(""), GetRegistrationsLabels.decode("") + helpCode
                        + RequestLabels.decode("") + help.toString());

                // Help is shown with the failure image and colour and always passed on; it neither
                // counts as a failure nor disables cancel.
                setFingerImage(false, help.toString());

                mFingerPrintAuthenticateListener.onAuthenticationHelp(helpCode, help);
                OnePassLogger.d(CLASS_NAME, GetRegistrationsLabels.decode(""), RequestLabels.decode(""));
            }
        };
    }

    /**
     * Stores the close listener, replacing any earlier one.
     */
    public void onClickCloseFingerListener(setOnCloseFingerListener closeFingerListener) {
        mSetOnCloseFingerListener = closeFingerListener;
    }

    /**
     * Adds only logging to the normal Dialog dismissal; dismissDialog calls this once the exit
     * animation ends.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
    }

    /**
     * Plays the exit animation on the popup layout and, when it ends, dismisses the dialog and
     * notifies by type: DISMISS_CANCEL calls onClickClose, DISMISS_AUTHENTICATED calls the
     * caller's success, and DISMISS_TRYOVER calls onTryOver. Callers reach it only when mIsAnim is
     * true, which onCreate allows only with a non-null popup layout and after setDirectionAnim has
     * run.
     */
    public void dismissDialog(final int type) {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
        OnePassLogger.i(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode("") + type);

        // Replaces the entry animation held in anim; the field keeps only the latest one.
        anim = AnimationUtils.loadAnimation(mContext, mAnimEnd);
        Animation.AnimationListener animListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                OnePassLogger.d(CLASS_NAME, InfoLabels.decode(""), SettingsLabels.decode(""));
                if (animation != null && animation.hasEnded()) {

                    OnePassLogger.i(CLASS_NAME, InfoLabels.decode(""), SettingsLabels.decode(""));
                    OnePassLogger.d(CLASS_NAME, InfoLabels.decode(""), SettingsLabels.decode(""));
                    return;
                }
                dismiss();
                // Removes the finished animation from the layout before the callbacks run.
                mLayoutPopup.clearAnimation();

                // Any other type value only dismisses, with no callback.
                switch (type) {
                    case DISMISS_CANCEL:
                        mSetOnCloseFingerListener.onClickClose();
                        break;
                    case DISMISS_AUTHENTICATED:
                        mFingerPrintAuthenticateListener.onAuthenticationSucceeded();
                        break;
                    case DISMISS_TRYOVER:
                        mSetOnCloseFingerListener.onTryOver();
                        break;
                }
                OnePassLogger.d(CLASS_NAME, InfoLabels.decode(""), SettingsLabels.decode(""));
            }
        };
        anim.setAnimationListener(animListener);
        mLayoutPopup.startAnimation(anim);

        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
    }

    /**
     * Looks a resource up by name in this app's package; Resources.getIdentifier takes the name
     * before the type and returns 0 when nothing matches.
     */
    public int getResourceId(String type, String name) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * Runs the Dialog default first, then notifies through the same animated or direct close path
     * as the cancel view.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));

        if (mIsAnim) {
            dismissDialog(DISMISS_CANCEL);
        } else {
            mSetOnCloseFingerListener.onClickClose();
        }
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
    }

    /**
     * Acts only when the clicked view's id equals the id resolved by name, and unregisters itself
     * first so repeated taps cannot start a second close.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == getResourceId(ASMInstaller.decode(""), SpassDesign.decode(""))) {
            mBtnFingerCancel.setOnClickListener(null);

            if (mIsAnim) {
                dismissDialog(DISMISS_CANCEL);
                return;
            }
            mSetOnCloseFingerListener.onClickClose();
        }
    }

    /**
     * Same close choice as onClick but without the id check or unregistering the cancel view, so
     * each call notifies again.
     */
    public void onClickCancel(View v) {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
        if (mIsAnim) {
            dismissDialog(DISMISS_CANCEL);
        } else {
            mSetOnCloseFingerListener.onClickClose();
        }
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
    }

    /**
     * Sets up the window, picks the layout and animation, finds the views, and finally starts
     * identification. startIdentify comes last because the internal listener writes to the views
     * found just before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
        // Window features must be requested before setContentView, which runs further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND with a dim amount of 0.0 keeps the dim flag but leaves what is behind at
        // full brightness.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.0f;
        getWindow().setAttributes(lpWindow);
        mSpassDesign = SpassDesign.getInstance();

        // Returning true consumes the back key, so that key goes through this listener's close
        // path rather than the Dialog's own back handling.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode,
                                 final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsAnim) {
                        dismissDialog(DISMISS_CANCEL);
                    } else {
                        mSetOnCloseFingerListener.onClickClose();
                    }
                    return true;
                }
                return false;
            }
        });
        OnePassLogger.i(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode("") + OPUIDesign.getInstance().getLightStatusBar());
        // Dark status bar icons are requested only when the shared UI design asks for a light
        // status bar.
        if (OPUIDesign.getInstance().getLightStatusBar()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // A model match selects one layout and forces the shared animation type to NONE, which
        // also changes what the singleton reports to any other reader. Otherwise the other layout
        // is used and the configured animation type decides.
        if (compareModelName()) {
            setContentView(getResourceId(ASMInstaller.decode(""), SpassDesign.decode("")));
            mSpassDesign.setSpassAnimationType(SpassDesign.AnimationType.NONE);
            mIsAnim = false;
        } else {
            setContentView(getResourceId(ASMInstaller.decode(""), SpassDesign.decode("")));
        }

        if (mSpassDesign.getSpassAnimationType() != SpassDesign.AnimationType.NONE) {
            mIsAnim = true;
            setDirectionAnim();
        }
        mLayoutPopup = (LinearLayout) findViewById(getResourceId(ASMInstaller.decode(""), SpassDesign.decode("")));
        // Without the popup layout there is nothing to animate, so every close path falls back to
        // direct callbacks.
        if (mLayoutPopup == null) mIsAnim = false;

        if (mIsAnim) {
            anim = AnimationUtils.loadAnimation(mContext, mAnimStart);
            mLayoutPopup.startAnimation(anim);
        }

        mBtnFingerCancel = (View)findViewById(getResourceId(ASMInstaller.decode(""), SpassDesign.decode("")));
        mIvFingerView = (ImageView) findViewById(getResourceId(ASMInstaller.decode(""), SpassDesign.decode("")));
        mTvFingerHelpMsg = (TextView) findViewById(getResourceId(ASMInstaller.decode(""), SpassDesign.decode("")));

        // The cancel, image and text views are used without null checks, so both layouts must
        // contain them.
        mBtnFingerCancel.setOnClickListener(this);
        // The first argument is null, and the internal listener, not the caller's, receives the
        // results.
        mFingerPrint.startIdentify(null, mAuthenticateListener);
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
    }

    /**
     * Resolves the entry and exit animation ids by name for the two directional types; for any
     * other type both fields keep their previous values.
     */
    private void setDirectionAnim() {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
        if (mSpassDesign.getSpassAnimationType() == SpassDesign.AnimationType.UP_DOWN) {
            mAnimStart = getResourceId(ASMInstaller.decode(""), SpassDesign.decode(""));
            mAnimEnd = getResourceId(ASMInstaller.decode(""), SpassDesign.decode(""));
        } else if (mSpassDesign.getSpassAnimationType() == SpassDesign.AnimationType.DOWN_UP) {
            mAnimStart = getResourceId(ASMInstaller.decode(""), SpassDesign.decode(""));
            mAnimEnd = getResourceId(ASMInstaller.decode(""), SpassDesign.decode(""));
        }
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
    }

    /**
     * Adds only logging around the default show; Dialog runs onCreate on the first show, which is
     * when identification starts.
     */
    @Override
    public void show() {
        super.show();
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
    }

    /**
     * Needs onCreate to have run, since the text view is looked up there.
     */
    public void setFingerGuideText(CharSequence message) {
        mTvFingerHelpMsg.setText(message);
    }


    /**
     * true selects the success image and colour, false the failure ones; in both cases the message
     * replaces the help text. Color.parseColor throws IllegalArgumentException for a colour string
     * it cannot parse.
     */
    public void setFingerImage(boolean flag, String errorMessage) {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
        OnePassLogger.i(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode("") + flag);
        OnePassLogger.i(CLASS_NAME, ASMInstaller.decode(""),
                BundleHelper.buildMessage("", new StringBuilder(), 0, errorMessage));

        if (flag) {
            mIvFingerView.setImageResource(getResourceId(ASMInstaller.decode(""), SpassDesign.decode("")));

            mTvFingerHelpMsg.setText(errorMessage);
            mTvFingerHelpMsg.setTextColor(Color.parseColor(ASMInstaller.decode("")));
        } else {
            mIvFingerView.setImageResource(getResourceId(SpassDesign.decode(""), ASMInstaller.decode("")));

            mTvFingerHelpMsg.setText(errorMessage);
            mTvFingerHelpMsg.setTextColor(Color.parseColor(SpassDesign.decode("")));
        }
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decode(""), SpassDesign.decode(""));
    }
}
