/*
 * A LinearLayout that hosts a pattern-lock screen: it inflates a layout chosen by mode, finds its
 * child views by resource name, styles the pattern view from PatternDesign, and registers itself
 * as the pattern view's PatternAuthCallback. Mode 4 uses the regist layout and texts, while modes
 * 5 and 7 use the auth ones. process() is the entry point and must run before the callbacks,
 * because it creates the AccessibilityManager and TextToSpeech that AuthenMessage, speak and
 * handleSuccess use. Errors and status go out through the status, error and finish listeners, and
 * finishAuth fires them at most once per process() call. Public static accessors give the separate
 * listener classes access to private views and state.
 */
package com.priretec.onepass.pattern.view;

import app.util.GeneralUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.listener.IOPAuthnrCancelCallback;
import com.priretec.onepass.common.listener.IOPAuthnrErrorListener;
import com.priretec.onepass.common.listener.IOPAuthnrStatusListener;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternAuthCallback;
import com.priretec.onepass.pattern.core.PatternStrings;
import com.priretec.onepass.pattern.PatternMessages;
import com.priretec.onepass.pattern.patternlock.PatternCodec;

/**
 * Acts both as the pattern view's result receiver and as the cancel callback handed out by
 * getCancelCallback, so both an outside cancel and a pattern result end in the same finishAuth
 * path.
 */
public class PatternCustomView extends LinearLayout implements PatternAuthCallback, IOPAuthnrCancelCallback {
    private Context context;
    private LinearLayout footerLayout;
    private ImageView leftIcon;
    private ImageView closeIcon;
    private ImageView errorIcon;
    private View headerView;
    private TextView titleView;
    private TextView contentText;
    private TextView errorText;
    private LockManager lockManager;
    private PatternDesign design;
    private PatternMessages messages;
    private PatternAuthView patternView;
    /**
     * Stays -1 until setupMode stores the mode that actually drove inflation; process() compares
     * against it to decide whether the views must be rebuilt.
     */
    private int mode = -1;
    /**
     * Set by setupMode and cleared by finishAuth, so the first process() call after any finished
     * session always rebuilds the layout.
     */
    private boolean initialized = false;
    private TextToSpeech tts;
    private AccessibilityManager am;
    private AccessibilityEvent ac;
    private View hoverView;
    /**
     * These listeners are set from outside between sessions and are nulled by clearListeners at
     * the end of finishAuth, so they must be set again before each new process() call.
     */
    private IOPAuthnrStatusListener statusListener = null;
    private IOPAuthnrErrorListener errorListener = null;
    /**
     * Read and written only through the private getTryCount and setTryCount.
     */
    private int tryCnt = 4;
    private final String emptyStr = "";
    /**
     * Guards finishAuth and onAuthnrCancel against running twice; process() resets it to false and
     * isInputMode reports its inverse.
     */
    private boolean finishFlag = false;
    private AuthCallback finishListener;
    private final String none = "";

    /**
     * Unlike the attribute constructors, this one inflates nothing, so the child views stay null
     * until process() calls setupMode.
     */
    public PatternCustomView(Context context) {
        super(context);
        this.context = context;
    }

    public PatternCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // getMode() always returns 4, so inflation from XML always builds the mode-4 layout and
        // then disables input until process() enables it.
        setupMode(getMode());
        setInputEnabled(false);
    }

    public PatternCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setupMode(getMode());
        setInputEnabled(false);
    }

    public PatternCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupMode(getMode());
        setInputEnabled(false);
    }

    public IOPAuthnrCancelCallback getCancelCallback() {
        return this;
    }

    /**
     * Ignores the call once finishFlag is set; otherwise it clears the lock manager's send-result
     * flag, sends a cancel while isSendResult reports false, and then runs finishAuth, which
     * notifies and clears the listeners.
     */
    public void onAuthnrCancel() {
        OnePassLogger.i(emptyStr, PatternStrings.decode(""), PatternCodec.decode(""));
        if (this.finishFlag) {
            OnePassLogger.i(emptyStr, PatternStrings.decode(""), PatternCodec.decode(""));
            return;
        }
        lockManager.setSendResult(false);
        if (!lockManager.isSendResult()) {
            lockManager.sendCancel();
        }
        finishAuth();
        OnePassLogger.i(emptyStr, PatternStrings.decode(""), PatternCodec.decode(""));
    }

    /**
     * Returns the constant 4 rather than the mode field, so constructors and finishAuth's text
     * reset always use the mode-4 titles whatever mode process() was given.
     */
    public int getMode() {
        return 4;
    }

    /**
     * Changes only the field; no views are rebuilt until process() sees a mismatch with its own
     * argument.
     */
    public void setMode(int p_mode) {
        mode = p_mode;
    }

    public IOPAuthnrStatusListener getAuthnrStatusListener() {
        return statusListener;
    }

    public void setAuthnrStatusListener(IOPAuthnrStatusListener p_listener) {
        this.statusListener = p_listener;
    }

    public IOPAuthnrErrorListener getAuthnrErrorListener() {
        return errorListener;
    }

    public void setAuthnrErrorListener(IOPAuthnrErrorListener p_listener) {
        this.errorListener = p_listener;
    }

    public void setFinishListener(AuthCallback p_listener) {
        this.finishListener = p_listener;
    }

    /**
     * The order matters: design, messages and lockManager must exist before initViews reads
     * colours and icon ids, and updateForMode reads message texts.
     */
    private void setupMode(int p_mode) {
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        mode = p_mode;
        initialized = true;
        design = PatternDesign.getInstance(context);
        messages = new PatternMessages(design, context);
        lockManager = LockManager.getInstance(context);
        initViews();
        updateForMode(mode);
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
    }

    /**
     * Each case inflates the design's pattern-view layout when its id is non-zero, using 0 as "not
     * set", and otherwise falls back to the design's default layout for that mode.
     */
    private void initViews() {
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        switch (mode) {
            case 4:
                if (design.getRegistPatternView() != 0) {
                    inflateLayout(design.getRegistPatternView());
                } else {
                    inflateLayout(design.getRegLayout());
                }
                break;
            case 5:
            case 7:
                if (design.getAuthPatternView() != 0) {
                    inflateLayout(design.getAuthPatternView());
                } else {
                    inflateLayout(design.getAuthLayout());
                }
                break;
        }
        // Each lookup turns a resource name into an id through getResourceId; a missing view is
        // logged by findViewByName and stored as null.
        patternView = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        patternView.setMode(mode);
        titleView = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        contentText = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        errorText = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        footerLayout = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        headerView = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        leftIcon = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        closeIcon = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        errorIcon = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        hoverView = findViewByName(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        // The close button is wired only when the design provides a non-empty resource name and
        // that view exists; clicking it goes through CancelClickListener.
        if (design.getCloseResId() != null && !design.getCloseResId().isEmpty()) {
            View closeButton = findViewByName(PatternStrings.decode(emptyStr), design.getCloseResId());
            if (closeButton != null) {
                closeButton.setOnClickListener(new CancelClickListener(this));
            }
        }

        leftIcon = findViewByName(PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr));

        // Color.parseColor throws IllegalArgumentException on an unparseable string, so every
        // colour the design returns here must be a valid colour string.
        patternView.setSelectedColor(Color.parseColor(design.getSelPointColor()));
        patternView.setLineColor(Color.parseColor(design.getLineColor()));
        patternView.setDefaultColor(Color.parseColor(design.getPointColor()));
        patternView.setErrorColor(Color.parseColor(design.getErrorColor()));
        patternView.setDotAlpha(design.getDotAlpha());
        patternView.setLineAlpha(design.getLineAlpha());

        // The pattern view's background is replaced only when the design's background colour
        // string is not empty; otherwise the inflated layout's background stays.
        if (!design.getBgPatternColor().equals(emptyStr)) {
            patternView.setBackgroundColor(Color.parseColor(design.getBgPatternColor()));

        }

        // Registers this view as the receiver of AuthenMessage and AuthenResult for the pattern
        // view.
        patternView.setAuthenViewResult(this);

        // When the design has no error icon id (0), one is looked up by name and written back into
        // the design so later setups reuse it; the icon then starts hidden.
        if (errorIcon != null) {
            if (design.getErrorIconImage() == 0)
                design.setErrorIconImage(getResourceId(PatternCodec.decode(emptyStr), PatternStrings.decode("")));

            errorIcon.setImageResource(design.getErrorIconImage());
            showErrorIcon(false);
        }

        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
    }


    /**
     * Resets the screen for a new session: it clears the drawn pattern, blanks the error line
     * (showError with an empty text also hides the icon), and sets title and content for modes 4,
     * 5 or 7, leaving other modes' texts unchanged.
     */
    private void updateForMode(int p_mode) {
        if (patternView != null) {
            patternView.clear();
        }
        if (errorText != null) {
            showError("", -1);
            reportWrongCount("", -1);
            errorText.invalidate();
        }

        // setContentText also runs the content text through reportWrongCount, so the error
        // listener may receive a code just from the content being shown.
        if (p_mode == 4) {
            titleView.setText(messages.registTitle());
            setContentText(messages.registContent());
        } else if (p_mode == 5) {
            titleView.setText(messages.authTitle());
            setContentText(messages.authContent());
        } else if (p_mode == 7) {
            titleView.setText(messages.authTitle());
            setContentText(messages.authContent());
        }
    }

    // =========================================================================
    // Input Control
    // =========================================================================

    private void setInputEnabled(boolean p_enabled) {
        // leftIcon, footerLayout and patternView are dereferenced without checks, so this needs
        // initViews to have found all three views.
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(p_enabled).toString());
        leftIcon.setFocusable(p_enabled);
        footerLayout.setFocusable(p_enabled);
        patternView.setEnabled(p_enabled);
        patternView.setInputEnable(p_enabled);
        patternView.setFocusable(p_enabled);
    }

    // =========================================================================
    // PatternAuthCallback - Message
    // =========================================================================

    public boolean AuthenMessage(int messageType, String message, int wrongCount) {
        // Returns false and changes nothing when messageType or wrongCount is negative; otherwise
        // it dispatches on messageType and returns true, including for unknown types.
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(messageType).append(PatternStrings.decode(emptyStr)).append(message).append(PatternCodec.decode(none)).append(wrongCount).toString());
        if (messageType < 0) {
            OnePassLogger.w(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(messageType).toString());
            OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(none));
            return false;
        }

        if (wrongCount < 0) {
            OnePassLogger.w(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(wrongCount).toString());
            OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(none));
            return false;
        }

        // A null message becomes empty so that the equals and contains calls below cannot throw.
        if (message == null)
            message = "";

        // Type 0 sets the title, 1 the content, 2 the error line or finishes, 3 speaks, 4
        // interrupts and speaks, 5 and 6 speak and wait, and 7 clears the error.
        switch (messageType) {
            case 0:
                titleView.setText(message);
                break;
            case 1:
                setContentText(message);
                break;
            case 2:
                // One specific message text ends the session through finishAuth instead of being
                // displayed.
                if (message.equals(PatternStrings.decode(emptyStr))) {
                    finishAuth();
                } else {
                    // In mode 5, a message containing the plain error text is shown as is; with a
                    // positive wrongCount, the count and the design's maximum are appended between
                    // fixed pieces, for example message, a separator, 2, another separator, 5, and
                    // a closing piece when wrongCount is 2 and the maximum is 5.
                    if (mode == 5) {
                        if (message.contains(messages.plainErrorMessage())) {
                            showError(message, wrongCount);
                        } else if (wrongCount > 0) {
                            showError(GeneralUtils.newBuilder(0, message).append(PatternCodec.decode(emptyStr)).append(wrongCount).append(PatternStrings.decode("")).append(design.getMaxWrongCnt()).append(PatternCodec.decode(emptyStr)).toString(), wrongCount);
                            // Once the count reaches the maximum under touch exploration, the
                            // pattern and hover views leave the accessibility tree so a screen
                            // reader can no longer reach the grid; am is set in process(), so this
                            // relies on process() having run.
                            if (wrongCount >= design.getMaxWrongCnt() && am.isEnabled() && am.isTouchExplorationEnabled()) {
                                OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));

                                if (hoverView != null) {
                                    hoverView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                }
                                patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            }
                        } else {
                            showError(message, wrongCount);
                        }
                    } else if (mode == 7) {
                        // Mode 7 mirrors mode 5, except that an empty message is shown empty
                        // instead of getting the count suffix.
                        if (message.contains(messages.plainErrorMessage())) {
                            showError(message, wrongCount);
                        } else if (wrongCount > 0) {
                            String finalStr = !message.isEmpty() && !message.equals(emptyStr) ? GeneralUtils.newBuilder(0, message).append(PatternStrings.decode(emptyStr)).append(wrongCount).append(PatternCodec.decode("")).append(design.getMaxWrongCnt()).append(PatternStrings.decode(emptyStr)).toString() : message;
                            showError(finalStr, wrongCount);
                            if (wrongCount >= design.getMaxWrongCnt() && am.isEnabled() && am.isTouchExplorationEnabled()) {
                                OnePassLogger.d(emptyStr, PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr));

                                if (hoverView != null) {
                                    hoverView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                }
                                patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            }
                        } else {
                            showError(message, wrongCount);
                        }
                    } else {
                        showError(message, wrongCount);
                    }
                }
                break;
            case 3:
                speak(message);
                break;
            // Stopping first drops any queued speech, so this message is heard right away rather
            // than after earlier utterances.
            case 4:
                if (tts != null) {
                    tts.stop();
                }
                speak(message);
                break;
            // Types 5 and 6 take the hover view out of accessibility and then block the calling
            // thread while the speech plays.
            case 5:
            case 6:
                if (hoverView != null) {
                    hoverView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                speak(message);
                if (am.isEnabled() && am.isTouchExplorationEnabled()) {
                    int count = 0;
                    // Polls every 100 ms and gives up after 50 polls, so the wait lasts about 5
                    // seconds at most; a failed sleep is ignored and polling continues.
                    while (tts.isSpeaking()) {
                        try {
                            java.lang.Thread.sleep(100);
                            String tag = PatternStrings.decode(emptyStr);
                            OnePassLogger.d(emptyStr, tag, new StringBuilder().append(PatternCodec.decode(emptyStr)).append(++count).toString());
                            if (count == 50) {
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
                }
                break;
            // Clears the error text and icon; the following call reports with an empty message and
            // a count of -1.
            case 7:
                showError(emptyStr, wrongCount);
                reportWrongCount(emptyStr, -1);
                break;
            default:
                break;
        }
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
        return true;
    }

    // =========================================================================
    // PatternAuthCallback - Result
    // =========================================================================

    public boolean AuthenResult(boolean isSuccess, int errCode, int wrongCount, Bundle extras) {
        // Returns false without effect for a negative errCode or wrongCount; a success goes to
        // handleSuccess, and failures are handled by errCode 4, 5 or 7, with other codes ignored.
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        if (errCode < 0) {
            OnePassLogger.w(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(errCode).toString());
            OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(none));
            return false;
        }

        if (wrongCount < 0) {
            OnePassLogger.w(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(wrongCount).toString());
            OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(none));
            return false;
        }

        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(isSuccess).append(PatternStrings.decode(emptyStr)).append(errCode).append(PatternCodec.decode(none)).append(wrongCount).toString());

        if (isSuccess) {
            handleSuccess(extras);
        } else {
            // errCode 4 only shows the registration error text and leaves the session running.
            if (errCode == 4) {
                showError(messages.registErrorMessage(), wrongCount);
            } else if (errCode == 5) {
                // While the lock manager holds biodata, a failure shows the wrong-pattern text
                // with count and maximum; the biodata is then cleared, so the next failure takes
                // the limit branch.
                if (lockManager.getBiodata() != null) {
                    showError(messages.wrongPatternMessage() + PatternStrings.decode(emptyStr) + wrongCount + PatternCodec.decode(emptyStr) + design.getMaxWrongCnt() + PatternStrings.decode(emptyStr), wrongCount);
                    lockManager.setBiodata(null);
                } else {
                    // Without biodata, nothing is shown below the maximum; at or above it, the
                    // session either ends at once (hideDialog) or waits for the dialog.
                    if (wrongCount >= design.getMaxWrongCnt()) {
                        if (design.isHideDialog()) {
                            handleSuccess(extras);
                        } else {
                            // The limit dialog's confirm button uses ConfirmClickListener, and its
                            // dismiss listener receives extras so the end of the session can still
                            // use them.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(getResourceId(PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr))));
                            builder.setMessage(messages.limitExceededMessage() + PatternCodec.decode(emptyStr) + wrongCount + PatternStrings.decode(emptyStr) + design.getMaxWrongCnt() + PatternCodec.decode(emptyStr));
                            builder.setPositiveButton(context.getResources().getString(getResourceId(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr))), new ConfirmClickListener(this));
                            builder.setOnDismissListener(new DismissListener(this, extras));
                            builder.show();
                        }
                    }
                }
            } else if (errCode == 7) {
                // The builder is created up front for errCode 7 but is shown only in the limit
                // branch with a dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(getResourceId(PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr))));

                if (lockManager.getBiodata() != null) {
                    showError(messages.wrongPatternMessage() + PatternStrings.decode(emptyStr) + wrongCount + PatternCodec.decode(emptyStr) + design.getMaxWrongCnt() + PatternStrings.decode(emptyStr), wrongCount);
                    lockManager.setBiodata(null);
                } else {
                    if (wrongCount >= design.getMaxWrongCnt()) {
                        // For errCode 7 the limit text also goes to the error line before the
                        // dialog or the direct finish, so it stays visible behind the dialog.
                        showError(messages.limitExceededMessage() + PatternCodec.decode(emptyStr) + wrongCount + PatternStrings.decode(emptyStr) + design.getMaxWrongCnt() + PatternCodec.decode(emptyStr), wrongCount);
                        if (design.isHideDialog()) {
                            handleSuccess(extras);
                        } else {
                            builder.setMessage(messages.limitExceededMessage() + PatternStrings.decode(emptyStr) + wrongCount + PatternCodec.decode(emptyStr) + design.getMaxWrongCnt() + PatternStrings.decode(emptyStr));
                            builder.setPositiveButton(context.getResources().getString(getResourceId(PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr))), new CancelClickListener2(this));
                            builder.setOnDismissListener(new WrongCountDismissListener(this, extras));
                            builder.show();
                        }
                    }
                }

                if (wrongCount < 0) {
                    handleSuccess(extras);
                }
            }
        }
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
        return true;
    }

    // =========================================================================
    // Success / Cancel Handling
    // =========================================================================

    private void handleSuccess(Bundle extras) {
        // Locks the screen before finishing: focus and pattern input are switched off here, and
        // finishAuth later calls setInputEnabled(false), which also disables the pattern view.
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        leftIcon.setFocusable(false);
        footerLayout.setFocusable(false);
        patternView.setInputEnable(false);
        patternView.setFocusable(false);

        // After success only the footer remains reachable through its custom delegate; the other
        // views leave the accessibility tree, and the hover view only logs hovers and clicks.
        footerLayout.setAccessibilityDelegate(new PatternAccessibilityDelegate(this));
        patternView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        contentText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        errorText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        leftIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        if (hoverView != null) {
            hoverView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            hoverView.setOnHoverListener(new HoverLogger(this));
            hoverView.setOnClickListener(new ClickLogger(this));
        }

        // Blocks up to 100 polls of 100 ms, about 10 seconds, so pending speech can finish before
        // the screen closes; tts must have been created by process().
        int count = 0;
        while (tts.isSpeaking()) {
            try {
                Thread.sleep(100);
                OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(++count).toString());
                if (count == 100) break;
            } catch (Exception e) {
                String tag = PatternStrings.decode(emptyStr);
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().append(PatternCodec.decode(emptyStr)), emptyStr, tag);
            }
        }

        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));

        // The wrong count is reset and sent with extras only when it equals the maximum exactly;
        // for example, a maximum of 5 with a count of 5 resets to 0, while a count of 6 is left as
        // is.
        if (lockManager.getWrongCount() == design.getMaxWrongCnt()) {
            lockManager.setWrongCount(0);
            lockManager.sendTryCnt(extras);
        }
        finishAuth();
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
    }

    /**
     * Ends a session at most once per process() call; later calls return after logging until
     * process() clears finishFlag.
     */
    private void finishAuth() {
        OnePassLogger.i(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));

        if (finishFlag) {
            OnePassLogger.i(emptyStr, PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr));
            return;
        }

        // The flag is set before any listener runs, so a listener that cancels or finishes again
        // re-enters and returns early.
        finishFlag = true;
        initialized = false;

        // The texts are reset through getMode(), which is 4, so a finished screen shows the mode-4
        // title and content whatever mode was active.
        setInputEnabled(false);
        updateForMode(getMode());

        // The status listener gets this view and the value 128, and then the error listener gets a
        // fixed code; both run before clearListeners removes them.
        if (statusListener != null) {
            OnePassLogger.i(emptyStr, PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr));
            statusListener.onAuthnrFinish(this, 128, null);
            OnePassLogger.i(emptyStr, PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr));
        }

        notifyError(PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr), null);

        // The finish listener runs last, after the status and error listeners.
        if (finishListener != null)
            finishListener.onReady();

        // Clearing here means later reports from this view reach no listener until new ones are
        // set.
        clearListeners();
        OnePassLogger.i(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
    }

    private void clearListeners() {
        statusListener = null;
        errorListener = null;
        finishListener = null;
    }

    // =========================================================================
    // Error Handling
    // =========================================================================

    private void showError(String msg, int pwDiffCount) {
        // Writes the text and shows the icon when the error view exists; an empty or null message
        // then hides the icon again and is not reported, and a non-empty one is passed on with its
        // count.
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(msg).toString());
        if (errorText != null) {
            errorText.setText(msg);
            showErrorIcon(true);
        }
        if (msg != null && !msg.isEmpty()) {
            reportWrongCount(msg, pwDiffCount);
        } else {
            showErrorIcon(false);
        }
    }

    /**
     * Forces the error line visible and posts a HideViewTask 3000 ms later; the count -1 marks
     * that there is no wrong-count value.
     */
    private void showTempError(String msg) {
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
        showError(msg, -1);
        errorText.setVisibility(View.VISIBLE);
        new OPHandler().postDelayed(new HideViewTask(this), 3000L);
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
    }

    /**
     * Does nothing without an error listener; a null or empty code is only logged, and otherwise
     * the listener gets the code, message, the value 128 and the optional Bundle.
     */
    private void notifyError(String errorCode, String message, Bundle result) {
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(message).toString());
        if (errorListener == null) {
            return;
        }
        if (errorCode != null && !errorCode.isEmpty()) {
            errorListener.onAuthnrError(errorCode, message, 128, result);
        } else {
            OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        }
    }

    /**
     * Maps a displayed text to a code by the first message it contains, checked in a fixed order,
     * so a text holding several known messages gets the earlier one's code; callers must pass a
     * non-null text.
     */
    private void reportWrongCount(String msg, int wrongCnt) {
        OnePassLogger.i(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
        if (errorListener == null) {
            return;
        }
        String code = null;
        if (msg.contains(messages.plainErrorMessage())) {
            code = PatternCodec.decode(emptyStr);
        } else if (msg.contains(messages.firstErrorMessage())) {
            code = PatternStrings.decode(emptyStr);
        } else if (msg.contains(messages.secondErrorMessage())) {
            code = PatternCodec.decode(none);
        } else if (msg.contains(messages.thirdErrorMessage())) {
            code = PatternStrings.decode(emptyStr);
        } else if (msg.contains(messages.registContent())) {
            code = PatternCodec.decode(none);
        } else if (msg.contains(messages.authContent())) {
            code = PatternStrings.decode(emptyStr);
        } else if (msg.contains(messages.wrongPatternMessage()) || msg.contains(messages.limitExceededMessage())) {
            code = PatternCodec.decode(emptyStr);
        } else if (msg.contains(none)) {
            code = PatternStrings.decode(none);
        }

        // A text matching none of the checks is only logged and not reported.
        if (code == null) {
            OnePassLogger.i(emptyStr, PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr));
            return;
        }
        Bundle portData = null;
        // Only one code carries a Bundle, holding wrongCnt and the design's maximum; all others
        // are reported with a null Bundle.
        if (PatternCodec.decode(none).equals(code)) {
            portData = new Bundle();
            portData.putInt(PatternStrings.decode(emptyStr), wrongCnt);
            portData.putInt(PatternCodec.decode(emptyStr), design.getMaxWrongCnt());
        }
        notifyError(code, msg, portData);
    }

    // =========================================================================
    // Icon / Display
    // =========================================================================

    public void showErrorIcon(boolean visible) {
        // The icon is shown only when the design enables error icons and visible is true; in every
        // other case it becomes INVISIBLE, keeping its layout space.
        if (design.isShowErrorIcon() && visible && errorIcon != null) {
            errorIcon.setVisibility(View.VISIBLE);
            return;
        }
        if (errorIcon != null) {
            errorIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Besides updating the text, a non-empty content text is reported with count -1, so a listener
     * can tell which content is on screen.
     */
    private void setContentText(String text) {
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(text).toString());
        if (contentText != null) {
            contentText.setText(text);
        }
        if (text != null && !text.isEmpty()) {
            reportWrongCount(text, -1);
        }
    }

    private void inflateLayout(int resId) {
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        // Old children are removed first so that rebuilding for another mode does not stack two
        // layouts inside this view.
        removeAllViews();
        ((LayoutInflater) getContext().getSystemService(PatternStrings.decode(emptyStr))).inflate(resId, this, true);
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
    }

    /**
     * Returns null when the context is not an Activity, because only an Activity supplies a Window
     * here.
     */
    private Window getWindow2() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.getWindow();
        }
        return null;
    }

    /**
     * Chooses one of two fixed system UI flag sets, depending on OPUIDesign's light status bar
     * setting.
     */
    private void applyStatusBarStyle() {
        View decorView = getWindow2().getDecorView();
        if (OPUIDesign.getInstance().getLightStatusBar()) {
            decorView.setSystemUiVisibility(-2147475440);
            return;
        }
        decorView.setSystemUiVisibility(-2147483632);
    }

    // =========================================================================
    // Process (entry point)
    // =========================================================================

    public void process(int p_mode, Bundle param, Context p_context) {
        // Starts a session: it resets finishFlag, rebuilds the views when needed, enables input,
        // attaches listeners, and creates the accessibility manager and TextToSpeech used by later
        // callbacks.
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
        // This runs before anything else, so it reaches whatever error listener is set at call
        // time.
        notifyError(PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr), null);
        context = p_context;
        finishFlag = false;

        // A rebuild happens on the first call, after any finishAuth (which clears initialized), or
        // when the mode differs from the one last built.
        if (!initialized || p_mode != mode) {
            setupMode(p_mode);
        }

        // The mode is stored and passed on again because setupMode is skipped when nothing needs
        // rebuilding.
        mode = p_mode;
        patternView.setMode(p_mode);
        setInputEnabled(true);
        patternView.setAddInfo(param);

        footerLayout.setOnClickListener(new TimerClickListener(this));
        leftIcon.setOnClickListener(new IconClickListener(this));

        // speak and the accessibility checks in the callbacks read am, so they work only after
        // this assignment.
        am = (AccessibilityManager) context.getSystemService(PatternCodec.decode(emptyStr));
        if (am.isEnabled() && am.isTouchExplorationEnabled()) {
            OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        } else {
            OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
        }

        ac = AccessibilityEvent.obtain();
        // The engine starts asynchronously and reports through TtsInitListener;
        // onDetachedFromWindow stops and shuts down the instance held here.
        tts = new TextToSpeech(context, new TtsInitListener(this));
        footerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        leftIcon.setOnHoverListener(new HoverDescriptionListener(this));
        // Starts the delayed helper with 100 ms values once the session is wired up.
        DelayedPostHelper.startDelayed(new DelayedPostHelper(this, 100L, 100L, null));
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
    }

    // =========================================================================
    // TTS / Accessibility
    // =========================================================================

    private void speakTexts() {
        // Mode 4 checks the regist title flag and every other mode checks the auth title flag;
        // both share the content flag, and hidden parts are not spoken.
        if (mode == 4) {
            if (!design.isHideRegistTitle()) {
                speak(String.valueOf(titleView.getText()));
            }
            if (!design.isHideContent()) {
                speak(String.valueOf(contentText.getText()));
            }
        } else {
            if (!design.isHideAuthTitle()) {
                speak(String.valueOf(titleView.getText()));
            }
            if (!design.isHideContent()) {
                speak(String.valueOf(contentText.getText()));
            }
        }
    }

    /**
     * Speaks only when am exists and touch exploration is on; otherwise the text is dropped, so
     * screen-reader output is the only speech path.
     */
    private void speak(String text) {
        if (text == null) {
            text = "";
        }
        // Every utterance from this view shares one id built from its hash code.
        final String utteranceId = "" + hashCode();
        if (am == null) {
            OnePassLogger.i(emptyStr, PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr));
            return;
        } else if (am.isEnabled() && am.isTouchExplorationEnabled()) {
            OnePassLogger.i(emptyStr, PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr));
            OnePassLogger.i(emptyStr, PatternCodec.decode(emptyStr), new StringBuilder().append(PatternStrings.decode("")).append(text).toString());
            // When idle the queue is flushed, and while speaking the text is appended, so
            // back-to-back messages play in order instead of cutting each other off.
            if (!tts.isSpeaking()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
            }
        }
    }

    /**
     * Extra-large screens always get 0; otherwise the height comes from a named system dimension,
     * where a missing id (0) also yields 0.
     */
    private int getNavBarHeight() {
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
        int navBarHeight = 0;
        int deviceScreenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (deviceScreenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resId = context.getResources().getIdentifier(PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
            if (resId > 0) {
                navBarHeight = context.getResources().getDimensionPixelSize(resId);
            }
        }

        // A negative dimension is clamped to 0, so callers always get a value of 0 or more.
        if (navBarHeight < 0) navBarHeight = 0;

        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(navBarHeight).toString());
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(none));
        return navBarHeight;
    }

    /**
     * Uses the same rules as getNavBarHeight: 0 on extra-large screens or when the resource is
     * missing, and clamped at 0.
     */
    private int getStatusBarHeight() {
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
        int statusBarHeight = 0;
        int deviceScreenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (deviceScreenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resId = context.getResources().getIdentifier(PatternCodec.decode(emptyStr), PatternStrings.decode(emptyStr), PatternCodec.decode(emptyStr));
            if (resId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            }
        }

        if (statusBarHeight < 0) statusBarHeight = 0;

        OnePassLogger.i(emptyStr, PatternStrings.decode(emptyStr), new StringBuilder().append(PatternCodec.decode(emptyStr)).append(statusBarHeight).toString());
        OnePassLogger.d(emptyStr, PatternStrings.decode(emptyStr), PatternCodec.decode(none));
        return statusBarHeight;
    }

    /**
     * getIdentifier searches the context's own package and returns 0 when no resource of that type
     * and name exists.
     */
    private int getResourceId(String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * The unchecked generic return means a view of the wrong type fails with ClassCastException at
     * the caller's assignment, not here.
     */
    private <T extends View> T findViewByName(String defType, String name) {
        T view = findViewById(getResourceId(defType, name));
        if (view == null) {
            String tag = PatternStrings.decode(emptyStr);
            OnePassLogger.e(emptyStr, tag, new StringBuilder().append(PatternCodec.decode(emptyStr)).append(name).toString());
        }
        return view;
    }

    /**
     * Reports true from process() until finishAuth runs, and again after the next process().
     */
    public boolean isInputMode() {
        return !finishFlag;
    }

    /**
     * Detaching disables input, sends a cancel only if the session neither finished nor already
     * sent a result, releases the speech engine and clears the pattern.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
        setInputEnabled(false);
        if (!finishFlag && !lockManager.isSendResult()) {
            lockManager.sendCancel();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (patternView != null) {
            patternView.clear();
        }
        // The context is dropped here, so getViewContext returns null afterwards and the next
        // process() must supply a context.
        context = null;
        OnePassLogger.d(emptyStr, PatternCodec.decode(none), PatternStrings.decode(emptyStr));
    }

    // =========================================================================
    // Static accessors used by the listener classes
    // =========================================================================

    public static TextView getTitleView(PatternCustomView view) {
        // These static accessors expose private views and state to the listener classes, which
        // receive this view in their constructors.
        return view.titleView;
    }

    public static int getCurrentMode(PatternCustomView view) {
        return view.mode;
    }

    public static TextView getContentText(PatternCustomView view) {
        return view.contentText;
    }

    public static void finishAuth(PatternCustomView view) {
        view.finishAuth();
    }

    public static int getResourceId(PatternCustomView view, String defType, String name) {
        return view.getResourceId(defType, name);
    }

    public static Context getViewContext(PatternCustomView view) {
        return view.context;
    }

    public static AccessibilityEvent getAccessibilityEvent(PatternCustomView view) {
        return view.ac;
    }

    public static AccessibilityManager getAccessibilityManager(PatternCustomView view) {
        return view.am;
    }

    public static ImageView getLeftIcon(PatternCustomView view) {
        return view.leftIcon;
    }

    public static TextView getErrorText(PatternCustomView view) {
        return view.errorText;
    }

    public static PatternDesign getDesign(PatternCustomView view) {
        return view.design;
    }

    public static LockManager getLockManager(PatternCustomView view) {
        return view.lockManager;
    }

    public static PatternAuthView getPatternView(PatternCustomView view) {
        return view.patternView;
    }

    public static void speakTexts(PatternCustomView view) {
        view.speakTexts();
    }

    /**
     * Private accessors for tryCnt.
     */
    private int getTryCount() {
        return tryCnt;
    }

    private void setTryCount(int cnt) {
        tryCnt = cnt;
    }
}
