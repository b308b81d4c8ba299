/*
 * Drives an on-screen keypad that records each key press as an encrypted 16-byte block instead of
 * plain text, and draws placeholder views for the entered keys in a horizontal strip beside an
 * edit field. init has to run first: it chooses the cipher key from the launching Intent, builds
 * and normalises TransKeySettings, empties the input and stores the licence lookup result in
 * inputRetryCount. showKeypad or reshowKeypad then builds and attaches a KeypadView whose
 * callbacks arrive in onButtonPressed and onButtonReleased. A press appends to
 * settings.encryptedData, settings.inputLength and settings.maskText together, and a delete trims
 * all three together. finishWithResult hides the overlay and passes hex and HMAC values of the
 * collected data to resultCallback as done or cancel.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.e_2;
import androidx.appcompat.app.h_2;

import app.keypad.BackgroundTask;
import app.keypad.ButtonCallback;
import app.keypad.DismissDialogListener;
import app.keypad.InputListener;
import app.keypad.KeyCipher;
import app.keypad.KeypadUtil;
import app.keypad.KeypadView;
import app.keypad.RepeatingImageView;
import app.keypad.ResultCallback;
import app.keypad.SdkCompat;
import app.keypad.SeparatorView;
import app.keypad.TransKeyTextView;
import app.util.GeneralUtils;
import app.util4.AppHelper;

import enums.EnumValues;

import keypad.CursorRetryThread;
import keypad.KeyImageView;
import keypad.TransKeySettings;

import license.LicenseStore;

import random.RandomHolder;

import strings.StringDecoder;

import token.Logger2;

import util.TransKeyUtil;

import views.ViewCleaner;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Serves as the click listener for the clear button and as the ButtonCallback that the keypad view
 * reports presses and releases to. Its state sits in public fields, and helper objects built with
 * this instance (TransKeyTextView, KeyImageView, CursorRetryThread, BackgroundTask) are handed the
 * controller directly.
 */
public class TransKeyCtrl implements View.OnClickListener, ButtonCallback {
    /**
     * Name prefixes for key drawables. This class reads only the first four: index 0 for lowercase
     * letters, 1 for uppercase, 2 for digits and key indexes 10 to 20, and 3 for the remaining
     * symbols.
     */
    public static final String[] LABELS = {e_2.y(""), StringDecoder.decode(""),
            e_2.y(""), StringDecoder.decode(""),
            e_2.y("")};
    /**
     * The keypad currently attached to overlayFrame. showKeypad replaces it unless the conditions
     * for rebuilding it in place hold.
     */
    public KeypadView keypad;
    /**
     * Last type passed to showKeypad or reshowKeypad. refreshKeypad rebuilds this same type.
     */
    public int keypadType;
    /**
     * Raw pixel size read from editText in init, before any editTextSize override is applied. It
     * is the base size for the text placeholders.
     */
    public float textSize;
    /**
     * Sound resource loaded into soundPool. It stays 0 when the resource is missing, and
     * onButtonReleased plays nothing in that case.
     */
    public int soundId;
    public EditText editText;
    public RelativeLayout keypadLayout;
    /**
     * Layout params shared across addCursor calls. With drawableCursor they are created only on
     * the first call and reused after that.
     */
    public LinearLayout.LayoutParams cursorParams;
    /**
     * Animation resource id for the touch effect. showKeypad sets it only when touchEffect is on,
     * and onButtonPressed reads it in that branch only.
     */
    public int imageId;
    public TransKeySettings settings;
    /**
     * Circle background used by the touch-effect overlay in onButtonPressed.
     */
    public Drawable addTouchTransKeyDrawable;
    /**
     * Created in init only when keySound is set. It is used only when soundId is non-zero.
     */
    public SoundPool soundPool;
    /**
     * Full-key highlight shown over keys on keypad type 4. In portrait it is stretched by
     * heightScale.
     */
    public Drawable specialDrawable;
    /**
     * Cipher that encrypts every 16-byte key block. Its key bytes (config.data) are set up in init
     * and also exported in the result Intent.
     */
    public KeyCipher keyEncryptor;
    /**
     * Optional preview image of the most recent key. Every use is guarded by a null check.
     */
    public ImageView cursorView;
    /**
     * Container that holds the keypad. It is hidden or shown to open and close the keypad, and it
     * is animated when useAnimation is on.
     */
    public FrameLayout overlayFrame;
    /**
     * Receives the minimum and maximum length notifications when callbackMode or useCallback is
     * set.
     */
    public ITransKeyCallbackListener callbackListener;
    /**
     * Popup background for keys in column 0, drawn without a horizontal shift.
     */
    public Drawable normalDrawable;
    /**
     * Scroll view around keyContainer. scrollToEnd moves it right so the newest placeholder stays
     * visible.
     */
    public HorizontalScrollView scrollView;
    /**
     * Popup background for keys in column 10. It is shifted left by the whole extra width so it
     * stays inside the keypad.
     */
    public Drawable longDrawable;
    /**
     * Notified after each edit with an event code: 0 for a key press, 1 for a delete, 2 for a
     * clear. A second call also carries the new inputLength.
     */
    public InputListener inputListener;
    /**
     * Popup background for middle-column keys, centred by shifting it left by half the extra
     * width.
     */
    public Drawable shortDrawable;
    /**
     * Strip of placeholder views, plus the cursor views added by addCursor. Several places treat
     * its child count as the number of keys shown, so the cursor has to be removed before counting
     * or removing the last child.
     */
    public LinearLayout keyContainer;
    /**
     * Receives done or cancel from finishWithResult, and cancel from showKeypad when the licence
     * result is negative.
     */
    public ResultCallback resultCallback;
    /**
     * Posts m_runnableLimit for delayed masking of the last shown key.
     */
    public final Handler handler = new Handler();
    public final h_2 helper = new h_2(this);
    /**
     * Task posted maskDelay seconds after a key is shown. Each new key, delete or clear removes
     * any pending post first, so at most one is queued.
     */
    public final BackgroundTask m_runnableLimit = new BackgroundTask(23, this);
    /**
     * Top offset in pixels, read from a dimension resource in init and 0 if that resource is
     * absent. In kiosk mode it replaces the target's own y position when popups are placed.
     */
    public int mKioskPopupTop = 0;
    /**
     * Set to an empty string in the constructor and never reassigned, so cursor preview drawable
     * names equal the key name.
     */
    public final String prefix;
    /**
     * Drawable name of the last character key, shared by the press popup and the cursor preview.
     */
    public String currentKeyName;
    /**
     * Set by the -1 key. It lets showKeypad rebuild the existing keypad instead of creating a new
     * one, and showKeypad resets it afterwards.
     */
    public boolean pendingRefresh;
    /**
     * A single toast reused for the maximum-length message, so repeated presses update one toast
     * instead of stacking new ones.
     */
    public Toast toastMessage;
    /**
     * Clear button. Clicks land in onClick, and refreshHint shows it only while input exists.
     */
    public ImageButton submitButton;
    /**
     * Shift lock state, used only when settings.shiftToggle is set.
     */
    public boolean toggled;
    /**
     * Keypad scale copied in showKeypad. It is 0 until a keypad has been shown, so any size
     * computed from it before then comes out as 0.
     */
    public float scaleRate;
    /**
     * Passed to TransKeyUtil.updateWindow on every showKeypad.
     */
    public boolean animateFlag;
    /**
     * Copied from settings.maxLengthCallback in init. When true, a full buffer calls
     * maxTextSizeCallback instead of showing the toast.
     */
    public boolean callbackMode;
    /**
     * Copied from settings.minLengthCallback in init. When true, a short submit calls
     * minTextSizeCallback instead of showing the dialog.
     */
    public boolean useCallback;
    /**
     * True until the first addCursor call completes. It decides when drawableCursor layout params
     * are created.
     */
    public boolean firstCursor;
    /**
     * Base scale latched from scaleRate the first time a reduced key image is sized. Later images
     * keep this size even if scaleRate changes after the keypad is rebuilt.
     */
    public float m_nBasicSize;
    /**
     * Five flags that init and refreshKeypad set to true.
     */
    public final boolean[] selectedFlags;
    /**
     * Strip height recorded by addCursor. It is used as the cursor height when the computed height
     * is 0.
     */
    public int mCursorHeight;
    /**
     * True while the keypad is active. Presses and releases are ignored while it is false, and
     * finishWithResult clears it only when the overlay was visible.
     */
    public boolean isCursorShow;
    /**
     * Holds the licence lookup result from init. Any negative value makes showKeypad cancel
     * instead of drawing a keypad.
     */
    public int inputRetryCount;
    public final Context context;
    public final Resources resources;
    /**
     * Factor that converts the margin, padding and spacing settings into pixels in init.
     */
    public final float scaledDensity;

    /**
     * Only sets defaults and caches resources. Views, cipher and settings stay null until init, so
     * every other method depends on init having run first.
     */
    public TransKeyCtrl(Context context) {
        this.prefix = "";
        this.currentKeyName = "";
        this.pendingRefresh = false;
        this.toastMessage = null;
        this.submitButton = null;
        this.toggled = false;
        this.scaleRate = 0.0f;
        this.animateFlag = true;
        this.callbackMode = false;
        this.useCallback = false;
        this.firstCursor = true;
        this.m_nBasicSize = 0.0f;
        this.selectedFlags = new boolean[5];
        this.mCursorHeight = 0;
        this.isCursorShow = false;
        this.inputRetryCount = 0;
        this.context = context;
        this.resources = context.getResources();
        AppHelper.getActivity(context).getWindow();
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Passes the bytes to AppHelper.pbkdf2HmacSha1 with an empty salt and 1024 iterations. init
     * falls back to this when the Intent carries no IV.
     */
    public static byte[] inflate(byte[] bytes) {
        int logLevel = SdkCompat.versionFlag;
        return AppHelper.pbkdf2HmacSha1(bytes, new byte[]{}, 1024);
    }

    // 커서 view와 그 뒤의 view를 삭제한다.
    public static boolean removeLastKeyView(LinearLayout linearLayout) {
        // With no strip there is nothing to remove, and the false return tells addSpecialKey that
        // no cursor was taken out.
        if (linearLayout == null) {
            return false;
        }
        // Scans from the front and acts only on the first SeparatorView, returning true. False
        // means no cursor was present.
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int nNextIndex = i + 1;

            View previousChild = linearLayout.getChildAt(i);
            View nextChild = linearLayout.getChildAt(nNextIndex);
            // addCursor puts a SeparatorView and, when drawableCursor is off, a hidden ImageView
            // right after it; that is why the next child is cast to ImageView. At the last index
            // getChildAt returns null, so the second removal is skipped.
            if (previousChild instanceof SeparatorView) {
                linearLayout.removeView(previousChild);
                e_2.y("");
                StringDecoder.decode("");
                int logLevel = SdkCompat.versionFlag;
                if (null != nextChild) {
                    linearLayout.removeView(nextChild);
                    ((ImageView) nextChild).setImageDrawable(null);
                    e_2.y("");
                    StringDecoder.decode("");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a short-lived overlay above the pressed key: an animated circle when touchEffect is
     * on, a full-key highlight on keypad type 4, and otherwise an enlarged popup carrying the
     * key's own drawable. clearKeypadView, called at the start of the next press and in several
     * release paths, removes these overlay views.
     */
    @Override
    public final void onButtonPressed(RepeatingImageView btnKey) { // 선택한 버튼 위로 확대 view를 띄운다.
        // Presses are ignored until showKeypad or reshowKeypad has marked the keypad active.
        if (!isCursorShow) {
            return;
        }
        // 각 keypad의 선택된 버튼의 위에 동적으로 표시해 주기 위함
        clearKeypadView();
        if (btnKey == null) {
            return;
        }
        // When the buffer is full no popup is drawn, but the previous popup has already been
        // removed above.
        if (settings.maxLength <= settings.inputLength) { // 입력한 문자의 개수와 설정한 최대값 개수 비교.
            return;
        }
        // Control keys have negative modes and leave currentKeyName unchanged, so the enlarged
        // popup for them uses the last character key's name.
        int nKeyValue = btnKey.mode;
        if (nKeyValue >= 0) {
            currentKeyName = KeypadUtil.keyLabel(keypad.keypadType, nKeyValue);
        }

        int[] nKeyViewLocation = new int[2];
        btnKey.getLocationOnScreen(nKeyViewLocation);
        int[] nTargetLocation = new int[2];
        // In kiosk mode showKeypad points the keypad's overlayLayout at keypadLayout, so positions
        // must be measured relative to that layout.
        if (settings.kioskMode) {
            keypadLayout.getLocationOnScreen(nTargetLocation);
        } else {
            keypad.contentView.getLocationOnScreen(nTargetLocation);
        }
        int nRelativeX = nKeyViewLocation[0] - nTargetLocation[0];
        // Both positions are screen coordinates, and the difference gives margins inside the
        // overlay. For example, a key at screen y 900 above a target at y 600 gets a top margin of
        // 300.
        int nRelativeY = nKeyViewLocation[1] - (settings.kioskMode ? mKioskPopupTop : nTargetLocation[1]);
        // Multiplying by the keypad scale makes popups match the visible key size after
        // landscapeShrink. For example, a 100 px wide key at scale 0.7 becomes 70.
        int nKeyWidth = (int) (keypad.getScaleX() * (float) btnKey.getWidth());
        int nKeyHeight = (int) (keypad.getScaleY() * (float) btnKey.getHeight());

        Context context = this.context;
        if (settings.touchEffect) {
            // The circle takes the shorter side, and the margins centre it on the key. For a 120
            // by 80 key at x, y this gives diameter 80 and margins x + 20, y.
            int nCircleDiameter = Math.min(nKeyWidth, nKeyHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nCircleDiameter, nCircleDiameter);
            layoutParams.setMargins(((nKeyWidth / 2) - (nCircleDiameter / 2)) + nRelativeX, ((nKeyHeight / 2) - (nCircleDiameter / 2)) + nRelativeY, 0, 0);
            View view = new View(context);
            view.setBackground(addTouchTransKeyDrawable);
            keypad.overlayLayout.addView(view, layoutParams);
            Animation animation = AnimationUtils.loadAnimation(context, imageId);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else if (keypad.keypadType == 4) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nKeyWidth, nKeyHeight);
            layoutParams.setMargins(nRelativeX, nRelativeY, 0, 0);

            View view = new View(context);
            view.setBackground(specialDrawable);

            keypad.overlayLayout.addView(view, layoutParams);
        } else {
            // The popup is 1.625 times as wide as the key and 2 times as tall (3.3 in landscape),
            // and it is raised by 0.7 of its height. For an 80 by 80 key in portrait: extra 50,
            // width 130, height 160, raised by 112.
            int nExtraWidth = (int) (nKeyWidth * 0.625);
            int nDoubleWidth = nKeyWidth + nExtraWidth;
            int nLongHeight = (int) (nKeyHeight * (context.getResources().getConfiguration().orientation == 2 ? 3.3 : 2.0));
            double d = nLongHeight;
            int nAdjustedY = (int) (nRelativeY - d * 0.7);
            // downX is read here as the key's column. Column 0 keeps the left edge, column 10
            // shifts left by the whole extra width (50 in the example), and any other column
            // shifts by half of it (25).
            int column = btnKey.downX;
            Drawable popupDrawable;
            if (column != 0) {
                if (column != 10) {
                    popupDrawable = shortDrawable;
                    nRelativeX -= nExtraWidth / 2;
                } else {
                    popupDrawable = longDrawable;
                    nRelativeX -= nExtraWidth;
                }
            } else {
                popupDrawable = normalDrawable;
            }
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(nDoubleWidth, nLongHeight);
            layoutParams2.setMargins(nRelativeX, nAdjustedY, 0, 0);
            View view2 = new View(context);
            view2.setBackground(popupDrawable);
            keypad.overlayLayout.addView(view2, layoutParams2);
            double nFilterY;
            int nW;
            int nH;
            // Orientation 2 is landscape. There the inner label is smaller, and edge columns are
            // nudged a quarter of the extra width back toward the middle.
            if (context.getResources().getConfiguration().orientation == 2) { // 가로모드
                nFilterY = 0.4;
                nW = (int) (nDoubleWidth * 0.4);
                nH = (int) (d * 0.25);
                int column2 = btnKey.downX;
                if (column2 == 0) {
                    nRelativeX -= nExtraWidth / 4;
                } else if (column2 == 10) {
                    nRelativeX += nExtraWidth / 4;
                }
            } else {
                nW = (int) (nDoubleWidth * 0.7);
                nH = (int) (d * 0.3);
                nFilterY = 0.2;
            }
            // Centres the inner label inside the popup. Portrait example: popup 130 by 160 gives
            // label 91 by 48, offset 19 across and 56 down, and the down offset is scaled by 0.2
            // to 11.
            int nExpandX = (nDoubleWidth - nW) / 2;
            int nExpandY = (nLongHeight - nH) / 2;

            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(nW, nH);
            layoutParams3.setMargins(nRelativeX + nExpandX, nAdjustedY + (int) (nExpandY * nFilterY), 0, 0);
            Button button = new Button(context);
            String keyName = currentKeyName;
            String d_type = e_2.y("");
            String packageName = context.getPackageName();
            Resources resources2 = this.resources;
            // The label image is looked up by currentKeyName, so every key label needs a drawable
            // of that name in the app package. Otherwise getIdentifier returns 0 and getDrawable
            // throws.
            button.setBackground(resources2.getDrawable(resources2.getIdentifier(keyName, d_type, packageName)));
            keypad.overlayLayout.addView(button, layoutParams3);
        }
    }

    /**
     * Carries out the released key's action after sound and vibration feedback: delete (-8), shift
     * (-6), done (-5), cancel (-10), layout switch (-1), special keys (-2), back (-3), or
     * appending a character (mode 0 or above, or space -4). Paths that leave the labelled block
     * reach refreshHint and the auto-complete check at the end. The early returns skip both.
     */
    @Override
    public final void onButtonReleased(RepeatingImageView btnKey) { // 사용자 입력
        if (!isCursorShow) {
            return;
        }
        // Mode -9 is ignored before any feedback, so it gives no sound or vibration.
        if (btnKey.mode == -9) {
            return;
        }
        Context context = this.context;
        // Ringer mode 2 is AudioManager.RINGER_MODE_NORMAL, so the click sound never plays in
        // silent or vibrate mode.
        if (settings.keySound && ((AudioManager) context.getSystemService(e_2.y(""))).getRingerMode() == 2) {
            StringDecoder.decode("");
            e_2.y("");
            int logLevel = SdkCompat.versionFlag;
            int soundId = this.soundId;
            if (soundId != 0) {
                this.soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }
        if (this.settings.vibrate) {
            TransKeyUtil.vibrate(this.settings.vibrateTime, this.settings.vibrateLevel, context);
        }

        int nKeyValue = btnKey.mode;
        Handler handler = this.handler;
        BackgroundTask runnable = this.m_runnableLimit;
        // Breaking out of this block skips the rest of the key handling but still runs refreshHint
        // and the auto-complete check below.
        keyHandled:
        {
            // Delete removes one placeholder from the strip and, when input exists, the last
            // encrypted block and the last mask character.
            if (nKeyValue == -8) { // delete 버튼 눌렀을 때,
                int nHideMode = this.settings.hideMode;
                // The two branches do the same thing. The other one checks keyContainer for null,
                // while this one, used for hideMode 1, also calls System.gc afterwards.
                if (nHideMode != 0 && nHideMode != 2 && nHideMode != 3) {
                    handler.removeCallbacks(runnable);
                    if (this.settings.showCursor) {
                        // The cursor has to come off first. Otherwise removeViewAt(last) would
                        // remove the cursor instead of the newest placeholder. It is added back
                        // afterwards.
                        removeLastKeyView(this.keyContainer);
                    }
                    int nChildCount = this.keyContainer.getChildCount();
                    if (nChildCount > 0) {
                        this.keyContainer.removeViewAt(nChildCount - 1);
                        if (this.settings.showCursor) {
                            addCursor(this.keyContainer, context);
                        }
                        scrollToEnd();
                    } else if (nChildCount == 0 && this.settings.showCursor) {
                        // View가 아예 없는 경우에도 cursor View를 넣어야 한다.
                        addCursor(this.keyContainer, context);
                    }
                    System.gc();
                } else {
                    handler.removeCallbacks(runnable);
                    if (this.settings.showCursor) {
                        removeLastKeyView(this.keyContainer);
                    }
                    // A missing strip counts as empty, so only the cursor-adding path can run.
                    int nChildCount;
                    if (this.keyContainer != null) {
                        nChildCount = this.keyContainer.getChildCount();
                    } else {
                        nChildCount = 0;
                    }
                    if (nChildCount > 0) {
                        this.keyContainer.removeViewAt(nChildCount - 1);
                        if (this.settings.showCursor) {
                            addCursor(this.keyContainer, context);
                        }
                        scrollToEnd();
                    } else if (nChildCount == 0 && this.settings.showCursor) {
                        // View가 아예 없는 경우에도 cursor View를 넣어야 한다.
                        addCursor(this.keyContainer, context);
                    }
                }
                deleteDone:
                {
                    // An empty maskText means nothing has been recorded, so only the views change
                    // and the encrypted data is left alone.
                    if (this.settings.maskText.length() > 0) {
                        try {
                            int nIndex = this.settings.inputLength;
                            if (nIndex > 1) {
                                // Keeps all blocks except the last. For inputLength 3 the 48-byte
                                // buffer becomes 32 bytes, and the length drops to 2.
                                int nEncryptedKeyLength = (nIndex - 1) * 16;
                                byte[] byteTemp = new byte[nEncryptedKeyLength];
                                System.arraycopy(this.settings.encryptedData, 0, byteTemp, 0, nEncryptedKeyLength);
                                this.settings.encryptedData = byteTemp;
                                this.settings.inputLength--;
                            } else {
                                // Deleting the only entry leaves no data at all, not a zero-length
                                // array.
                                this.settings.encryptedData = null;
                                this.settings.inputLength = 0;
                            }
                        } catch (Exception e) {
                            // On failure the result is reported as done (1) with the exception
                            // message. The mask text is then left untrimmed and the cursor preview
                            // keeps its image.
                            finishWithResult(1, e.getMessage());
                            StringDecoder.decode("");
                            Arrays.toString(e.getStackTrace());
                            int logLevel = SdkCompat.versionFlag;
                            break deleteDone;
                        }
                        // Dropping the last character keeps maskText the same length as
                        // inputLength.
                        String strTransKeyData = this.settings.maskText;
                        this.settings.maskText = strTransKeyData.substring(0, strTransKeyData.length() - 1);
                    }
                    if (null != this.cursorView) {
                        this.cursorView.setImageDrawable(null);
                    }
                }
                // Event 1 signals a delete and carries the new length.
                if (this.inputListener != null) {
                    this.inputListener.input(1);
                    this.inputListener.input(1, this.settings.inputLength);
                }
            } else if (nKeyValue == -6) { // Shift 버튼 눌렀을 때,
                // Layouts 5 and 6, and 7 and 8, are unshifted and shifted pairs. With shiftToggle,
                // the first shift press gives one shifted key, a second press on the shifted
                // layout locks it, and a third unlocks it back to the unshifted layout.
                switch (this.keypad.keypadType) {
                    case 5:
                        showKeypad(6);
                        break;
                    case 6:
                        if (this.settings.shiftToggle) {
                            if (!this.toggled) {
                                this.toggled = true;
                                this.settings.shiftOn = true;
                                showKeypad(6);
                            } else {
                                this.toggled = false;
                                this.settings.shiftOn = false;
                                showKeypad(5);
                            }
                        } else {
                            showKeypad(5);
                        }
                        break;
                    case 7:
                        showKeypad(8);
                        break;
                    case 8:
                        if (this.settings.shiftToggle) {
                            if (!this.toggled) {
                                this.toggled = true;
                                this.settings.shiftOn = true;
                                showKeypad(8);
                            } else {
                                this.toggled = false;
                                this.settings.shiftOn = false;
                                showKeypad(7);
                            }
                        } else {
                            showKeypad(7);
                        }
                        break;
                }
            } else if (nKeyValue == -5) {
                // With autoComplete the input finishes itself once it reaches maxLength (see the
                // end of this method), and this key clears the input instead of submitting it.
                if (this.settings.autoComplete) {
                    if (this.cursorView != null) {
                        this.cursorView.setImageDrawable(null);
                    }
                    if (this.toastMessage != null) {
                        this.toastMessage.cancel();
                    }
                    handler.removeCallbacks(runnable);
                    clearInput();
                    if (this.settings.showCursor) {
                        addCursor(this.keyContainer, this.context);
                    }
                    refreshHint();
                    if (this.inputListener != null) {
                        this.inputListener.input(2);
                        this.inputListener.input(2, this.settings.inputLength);
                        return;
                    }
                } else {
                    int nMinLength = this.settings.minLength;
                    // A submit below minLength is refused with the dialog, or with the callback
                    // when useCallback is set. If the callback is selected but no listener is
                    // registered, nothing happens.
                    if (nMinLength > 0 && this.settings.inputLength < nMinLength) {
                        if (!this.useCallback) {
                            showLimitDialog();
                            return;
                        }
                        ITransKeyCallbackListener iTransKeyCallbackListener = this.callbackListener;
                        if (iTransKeyCallbackListener != null) {
                            iTransKeyCallbackListener.minTextSizeCallback();
                            return;
                        }
                    } else {
                        // The cursor is removed before finishing, so the strip shows only
                        // placeholders while the result is delivered.
                        if (this.settings.showCursor) {
                            removeLastKeyView(this.keyContainer);
                        }
                        // Submit is reported as result 1, which finishWithResult delivers through
                        // resultCallback.done.
                        finishWithResult(1, null);
                    }
                }
                return;
            } else if (nKeyValue == -10) {
                // Cancel is reported as result 0, which always hides the overlay and calls
                // resultCallback.cancel.
                if (this.settings.showCursor) {
                    removeLastKeyView(this.keyContainer);
                }
                finishWithResult(0, null);
                return;
            } else if (nKeyValue == -1) {
                // Without alphabetToggle the current type is shown again, and pendingRefresh lets
                // showKeypad rebuild the existing keypad in place. With alphabetToggle it switches
                // between the 5/6 and 7/8 families.
                this.pendingRefresh = true;
                if (!this.settings.alphabetToggle) {
                    showKeypad(this.keypad.keypadType);
                } else {
                    switch (this.keypad.keypadType) {
                        case 5:
                        case 6:
                            showKeypad(7);
                            break;
                        case 7:
                        case 8:
                            showKeypad(5);
                            break;
                    }
                }
            } else if (nKeyValue == -2) { // 특수문자 버튼 눌렀을 때
                // Remembers the current layout so the -3 key can return to it. Pressing this key
                // while already on type 9 does nothing.
                if (!this.settings.specialKeyDisabled) {
                    int nCurrentType = this.keypad.keypadType;
                    if (nCurrentType != 9) {
                        this.settings.lastKeypadType = nCurrentType;
                        showKeypad(9);
                    }
                } else {
                    // When special keys are disabled, a dialog shows specialKeyMessage, or a
                    // default text if that is empty. settings.language 0 or 2 selects the button
                    // text.
                    String specialText = e_2.y("");
                    if (this.settings.specialKeyMessage != null && this.settings.specialKeyMessage.length() > 0) {
                        specialText = this.settings.specialKeyMessage;
                    }
                    String normalText = StringDecoder.decode("");
                    if (this.settings.language == 0) {
                        normalText = StringDecoder.decode("");
                    } else if (this.settings.language == 2) {
                        normalText = e_2.y("");
                    }

                    // When a dialog title is set, the message goes in the body. Otherwise the
                    // message itself becomes the title.
                    if (this.settings.dialogTitle.length() > 0) {
                        new AlertDialog.Builder(context).setTitle(this.settings.dialogTitle).setMessage(specialText).setPositiveButton(normalText, new DismissDialogListener(1)).show();
                    } else {
                        new AlertDialog.Builder(context).setTitle(specialText).setPositiveButton(normalText, new DismissDialogListener(3)).show();
                    }
                }
            } else if (nKeyValue == -3) { // 이전 자판으로 돌아간다.
                // If no layout has been remembered yet, back goes to type 5.
                if (this.settings.lastKeypadType == 0) {
                    this.settings.lastKeypadType = 5;
                }
                showKeypad(this.settings.lastKeypadType);
            } else {
                // With spaceDisabled, space is dropped before any state changes, so refreshHint is
                // not called.
                if (this.settings.spaceDisabled && nKeyValue == -4) {
                    return;
                }
                e_2.y("");
                int logLevel = SdkCompat.versionFlag;
                // Negative modes not handled above skip the input logic but still send input event
                // 0 below.
                if (nKeyValue >= 0 || nKeyValue == -4) {

                    // A full buffer drops the key. It shows the maximum-length toast or callback
                    // only when maxLengthMessage is non-empty, and in both cases breaks out of the
                    // block.
                    if (this.settings.maxLength <= this.settings.inputLength) {
                        String maxLengthMessage = this.settings.maxLengthMessage;
                        if (maxLengthMessage == null || maxLengthMessage.length() == 0) {
                            break keyHandled;
                        }
                        if (!this.callbackMode) {
                            if (this.toastMessage != null) {
                                this.toastMessage.setText(this.settings.maxLengthMessage);
                            } else {
                                this.toastMessage = Toast.makeText(context, this.settings.maxLengthMessage, 1);
                            }
                            // Gravity 1 is CENTER_HORIZONTAL. The y offset lifts the toast by a
                            // tenth of the keypad display height. Duration 1 is Toast.LENGTH_LONG.
                            this.toastMessage.setGravity(1, 0, (-this.keypad.displayInfo.height) / 10);
                            this.toastMessage.show();
                        } else if (this.callbackListener != null) {
                            this.callbackListener.maxTextSizeCallback();
                        }
                        clearKeypadView();
                        break keyHandled;
                    }

                    // Plain block layout: byte 0 is keypad type + 1, byte 1 is key mode + 1, and
                    // bytes 2 to 15 are random when randomPadding is set, otherwise zero. For type
                    // 5 and mode 3 it starts 6, 4. The +1 leaves 0, 0 free for the padding blocks
                    // made in finishWithResult.
                    byte[] keyRand = new byte[16];
                    keyRand[0] = (byte) (this.keypad.keypadType + 1);
                    keyRand[1] = (byte) (nKeyValue + 1);
                    if (this.settings.randomPadding) {
                        byte[] byteTrans = new byte[14];
                        RandomHolder.instance.random.nextBytes(byteTrans);
                        System.arraycopy(byteTrans, 0, keyRand, 2, 14);
                    }
                    // Space gets the fixed pair 6, 37 whatever keypad it was typed on.
                    if (btnKey.mode == -4) {
                        keyRand[0] = 6;
                        keyRand[1] = 37;
                    }

                    try { // 가상 KeyBoard에서 입력된 문자 처리.
                        byte[] encData = this.keyEncryptor.encrypt(keyRand);
                        // Grows the buffer by one block. It assumes each encrypted block is 16
                        // bytes, since the new size is (inputLength + 1) * 16. For example, two
                        // stored keys (32 bytes) become 48.
                        if (this.settings.inputLength > 0) {
                            byte[] newData = new byte[(this.settings.inputLength + 1) * 16];
                            System.arraycopy(this.settings.encryptedData, 0, newData, 0, this.settings.encryptedData.length);
                            System.arraycopy(encData, 0, newData, this.settings.encryptedData.length, encData.length);
                            this.settings.encryptedData = newData;
                        } else {
                            this.settings.encryptedData = encData;
                        }
                        // The length goes up only after encryption succeeds, so a failed encrypt
                        // leaves buffer and length unchanged.
                        this.settings.inputLength++;
                    } catch (Exception e3) {
                        // A cipher failure ends input as result 1 with the exception message, and
                        // no placeholder is added.
                        finishWithResult(1, e3.getMessage());
                        StringDecoder.decode("");
                        Arrays.toString(e3.getStackTrace());
                        int level = SdkCompat.versionFlag;
                        break keyHandled;
                    }

                    // 화면 표시용 임의 문자
                    char mask = (char) (RandomHolder.instance.random.nextInt(93) + 33);
                    // The added character is random, in the range 33 to 125, so maskText carries
                    // only the length of the input. It is also returned to the caller in
                    // finishWithResult.
                    this.settings.maskText = this.settings.maskText + mask;
                    // After init normalises hideMode to 0 to 4, this branch runs only for hideMode
                    // 1, which shows blank text placeholders. Every other mode shows key images
                    // that are masked later.
                    int nHideMode = this.settings.hideMode;
                    if (nHideMode != 0 &&
                            nHideMode != 2 &&
                            nHideMode != 4 &&
                            nHideMode != 3) {
                        if (this.settings.showCursor) {
                            removeLastKeyView(this.keyContainer);
                        }
                        // The placeholder text is empty, and the cursor preview shows a fixed mask
                        // drawable instead of the key.
                        TransKeyTextView view = new TransKeyTextView(this, context, 1);
                        view.setText("");
                        view.setTextColor(-16777216);
                        if (this.settings.reduceRate > 0) {
                            // Example: textSize 40, reduceRate 40 and scaleRate 1 give 40 * 60 /
                            // 100 * 1 * 0.75 = 18.
                            view.setTextSize((float) ((this.textSize * (100 - this.settings.reduceRate)) / 100.0f * this.scaleRate * 0.75));
                        } else {
                            view.setTextSize(this.textSize);
                        }

                        // -2 is WRAP_CONTENT, gravity 17 is CENTER, and a 3-unit scaled right
                        // margin separates the placeholders.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                        layoutParams.rightMargin = (int) (this.scaledDensity * 3.0f);
                        layoutParams.gravity = 17;
                        view.setLayoutParams(layoutParams);
                        this.keyContainer.addView(view);
                        int i2 = context.getResources().getIdentifier("", StringDecoder.decode(""), context.getPackageName());
                        Drawable maskImage = context.getResources().getDrawable(i2);
                        if (this.cursorView != null) {
                            this.cursorView.setImageDrawable(maskImage);
                            this.cursorView.setFocusable(false);
                        }
                        if (this.settings.showCursor) {
                            addCursor(this.keyContainer, context);
                        }
                        clearKeypadView();
                        // Without maskImmediately a single masking task is scheduled maskDelay
                        // seconds ahead. hideMode 4 never schedules one.
                        if (!this.settings.maskImmediately) {
                            handler.removeCallbacks(runnable);
                            if (this.settings.hideMode != 4) {
                                handler.postDelayed(runnable, this.settings.maskDelay * 1000);
                            }
                        }
                    } else {
                        // Before the new key is added, addSpecialKey masks the previous newest
                        // image if the strip already exceeds visibleCount, and it clears the popup
                        // overlay.
                        addSpecialKey();

                        // Resolves the drawable name of the actual key, which the image and the
                        // cursor preview both use.
                        String keyName = KeypadUtil.keyLabel(this.keypad.keypadType, btnKey.mode);
                        this.currentKeyName = keyName;

                        int i3 = context.getResources().getIdentifier(keyName, StringDecoder.decode(""), context.getPackageName());
                        Drawable maskImage = context.getResources().getDrawable(i3);
                        // In hideMode 3, once the strip holds visibleCount children the new key is
                        // drawn already masked. The count includes any cursor views still in the
                        // strip.
                        if (this.settings.hideMode == 3) {
                            if (this.keyContainer != null && this.keyContainer.getChildCount() >= this.settings.visibleCount) {
                                int i4 = context.getResources().getIdentifier("", e_2.y(""), context.getPackageName());
                                maskImage = context.getResources().getDrawable(i4);
                            }
                        }

                        // The cursor is removed so the new image goes after the existing
                        // placeholders. It is added back at the end of this branch.
                        if (this.settings.showCursor) {
                            removeLastKeyView(this.keyContainer);
                        }

                        KeyImageView view = new KeyImageView(this, context, 1);
                        // Images are resized only when there is an edit field to compare their
                        // height against.
                        if (this.editText != null && this.settings.reduceRate > 0) {
                            if (this.m_nBasicSize == 0.0f) {
                                this.m_nBasicSize = this.scaleRate;
                            }

                            // Example: a 60 by 80 image with reduceRate 40 and base scale 1.0
                            // becomes 36 by 48. With editText 40 high, 48 is too tall, so both
                            // sides are multiplied by 0.75 * 40 / 48 = 0.625, giving 22 by 30.
                            int width2 = (int) ((100 - this.settings.reduceRate) * maskImage.getIntrinsicWidth() / 100.0f * this.m_nBasicSize);
                            int height2 = (int) ((100 - this.settings.reduceRate) * maskImage.getIntrinsicHeight() / 100.0f * this.m_nBasicSize);
                            float editTextHeight = this.editText.getHeight();
                            float fHeight = height2;
                            if (fHeight > editTextHeight) {
                                float scaleRate = (float) ((editTextHeight * 0.75) / height2);
                                width2 = (int) (width2 * scaleRate);
                                height2 = (int) (scaleRate * fHeight);
                            }
                            view.setLayoutParams(new LinearLayout.LayoutParams(width2, height2));
                        }

                        view.setImageDrawable(maskImage);
                        if (this.keyContainer != null) {
                            this.keyContainer.addView(view);
                        }

                        if (this.cursorView != null) {
                            // The preview image uses prefix plus the key name, and that name must
                            // exist as a drawable.
                            int cursor_id = context.getResources().getIdentifier(new StringBuilder().insert(0, this.prefix).append(keyName).toString(), StringDecoder.decode(""), context.getPackageName());
                            Drawable cursorImg = context.getResources().getDrawable(cursor_id);
                            this.cursorView.setImageDrawable(cursorImg);
                            this.cursorView.setFocusable(false);
                        }

                        // With maskImmediately, addSpecialKey runs again right after the new image
                        // is added, so in hideModes 2 and 4 that image is masked at once when the
                        // strip is over visibleCount.
                        if (this.settings.maskImmediately) {
                            addSpecialKey();
                        } else {
                            handler.removeCallbacks(runnable);
                            if (this.settings.hideMode != 4) {
                                handler.postDelayed(runnable, this.settings.maskDelay * 1000);
                            }
                        }
                        // The cursor goes back after the image, so it stays the last child of the
                        // strip.
                        if (this.settings.showCursor) {
                            addCursor(this.keyContainer, context);
                        }
                    }

                    // 쉬프트 고정이 아니면 한 글자 입력 후 원래 자판으로 돌아간다.
                    if (this.settings.shiftToggle && !this.toggled) {
                        // Only the shifted layouts 6 and 8 drop back. A space typed on a shifted
                        // layout also drops it back.
                        int nCurrentAlphabetPosition = this.keypad.keypadType;
                        if (nCurrentAlphabetPosition == 6) {
                            showKeypad(5);
                        } else if (nCurrentAlphabetPosition == 8) {
                            showKeypad(7);
                        }
                    }
                }

                // Event 0 is sent for every key that reached this branch, including the
                // full-buffer and encryption-failure cases.
                if (this.inputListener != null) {
                    this.inputListener.input(0);
                    this.inputListener.input(0, this.settings.inputLength);
                }
            }
        }
        // Brings the hint, clear button and complete key up to date with the new length.
        refreshHint();
        // With autoComplete, input is submitted as soon as it reaches maxLength, without pressing
        // the done key.
        if (this.settings.autoComplete && this.settings.maxLength == this.settings.inputLength) {
            if (this.settings.showCursor) {
                removeLastKeyView(this.keyContainer);
            }
            finishWithResult(1, null);
        }
    }

    /**
     * Reflects inputLength in the UI: the hint shows only while input is empty, and the clear
     * button is visible (0) only when input exists and clearButtonEnabled is set, otherwise
     * invisible (4).
     */
    public final void refreshHint() {
        EditText editText = this.editText;
        if (editText != null) {
            editText.setContentDescription(this.settings.hint);
            editText.setHint(this.settings.inputLength == 0 ? this.settings.hint : "");
        }
        View view2 = this.submitButton;
        if (view2 != null) {
            view2.setVisibility((this.settings.inputLength <= 0 || !this.settings.clearButtonEnabled) ? 4 : 0);
        }
        // Inside this branch maxLength is greater than inputLength, so the expression below is
        // always true and the complete key is made clickable. When the buffer is full this branch
        // is skipped and the key's clickable state stays as it was.
        if (this.settings.maxLength > this.settings.inputLength && this.keypad != null && this.settings != null) {
            View completeButton = this.keypad.findSpecialKey();
            if (completeButton != null) {
                completeButton.setClickable(this.keypad.keypadType == 4 || this.settings.maxLength != this.settings.inputLength);
            }
        }
    }

    public final void scrollToEnd() {
        // 66 is View.FOCUS_RIGHT, so the strip scrolls to its right end where the newest
        // placeholder sits.
        scrollView.fullScroll(66);
    }

    // 최소 입력 길이에 못 미칠 때 경고창
    public final void showLimitDialog() {
        // The default message starts with the minLength number, and a non-empty minLengthMessage
        // replaces it entirely.
        String specialText = this.settings.minLength + StringDecoder.decode("");
        if (this.settings.minLengthMessage != null && this.settings.minLengthMessage.length() > 0) {
            specialText = this.settings.minLengthMessage;
        }
        String normalText = e_2.y("");
        if (this.settings.language == 0) {
            normalText = e_2.y("");
        } else if (this.settings.language == 2) {
            normalText = StringDecoder.decode("");
        }
        // With a title the message goes in the body, and without one it becomes the title, the
        // same as the special-key dialog.
        if (this.settings.dialogTitle != null && this.settings.dialogTitle.length() > 0) {
            new AlertDialog.Builder(this.context).setTitle(this.settings.dialogTitle).setMessage(specialText).setPositiveButton(normalText, new DismissDialogListener(2)).show();
        } else {
            new AlertDialog.Builder(this.context).setTitle(specialText).setPositiveButton(normalText, new DismissDialogListener(0)).show();
        }
        // The last press popup is removed, so it is not left showing behind the dialog.
        clearKeypadView();
    }

    /**
     * Resets the placeholder strip, encrypted data, length and mask text together, then updates
     * the UI. The cursor is removed with the other children, so callers that want a cursor call
     * addCursor afterwards.
     */
    public final void clearInput() {
        if (this.keyContainer != null && this.keyContainer.getChildCount() > 0) {
            this.keyContainer.removeAllViews();
            ViewCleaner.release(this.keyContainer);
            System.gc();
        }
        // Data is set to null rather than zeroed, matching the delete path for a single entry.
        this.settings.encryptedData = null;
        this.settings.inputLength = 0;
        this.settings.maskText = "";
        refreshHint();
    }

    /**
     * The same minimum check and submit as the done key without autoComplete. It also removes the
     * press popup first.
     */
    public final void checkMinLength() {
        clearKeypadView();
        int nMinLength = this.settings.minLength;
        // A short input shows the dialog or calls the callback. When the callback is selected but
        // no listener is registered, it returns quietly.
        if (nMinLength > 0 && this.settings.inputLength < nMinLength) {
            if (!this.useCallback) {
                showLimitDialog();
                return;
            }
            ITransKeyCallbackListener iTransKeyCallbackListener = this.callbackListener;
            if (iTransKeyCallbackListener != null) {
                iTransKeyCallbackListener.minTextSizeCallback();
                return;
            }
            return;
        }
        if (this.settings.showCursor) {
            removeLastKeyView(keyContainer);
        }
        finishWithResult(1, null);
    }

    /**
     * In hideMode 2 or 4, once the strip holds more than visibleCount views, replaces the newest
     * key image with a mask image. It always clears the press popup at the end.
     */
    public final void addSpecialKey() {
        if (this.settings.hideMode == 2 ||
                this.settings.hideMode == 4) {
            // The cursor comes off first so the count measures only placeholders. It is put back
            // only when a mask replaces a view.
            boolean isRemoveCursor = this.settings.showCursor && removeLastKeyView(this.keyContainer);
            int nChildCount = this.keyContainer != null ? this.keyContainer.getChildCount() : 0;
            // Example: visibleCount 3 and four placeholders, so the fourth is swapped for the
            // mask. With three or fewer nothing changes.
            if (nChildCount > this.settings.visibleCount) {
                if (this.keyContainer != null) {
                    this.keyContainer.removeViewAt(nChildCount - 1);
                }
                Context context = this.context;
                int i2 = context.getResources().getIdentifier("", e_2.y(""), context.getPackageName());
                Drawable maskImage = context.getResources().getDrawable(i2);
                KeyImageView view = new KeyImageView(this, context, 2);
                // Latches the base scale the first time, so masks match the images sized in
                // onButtonReleased.
                if (this.m_nBasicSize == 0.0f) {
                    this.m_nBasicSize = this.scaleRate;
                }
                if (this.settings.reduceRate > 0) {
                    int width = (int) ((100 - this.settings.reduceRate) * maskImage.getIntrinsicWidth() / 100.0f * this.m_nBasicSize);
                    int height = (int) ((100 - this.settings.reduceRate) * maskImage.getIntrinsicHeight() / 100.0f * this.m_nBasicSize);
                    // This sizing reads editText, so the reduced-size path expects an edit field
                    // to be attached.
                    float editTextHeight = this.editText.getHeight();
                    float fHeight = height;
                    if (fHeight > editTextHeight) {
                        float scaleRate = (float) ((editTextHeight * 0.75) / height);
                        width = (int) (width * scaleRate);
                        height = (int) (scaleRate * fHeight);
                    }
                    view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                view.setImageDrawable(maskImage);
                // After the removal the strip has nChildCount - 1 children, so the index computed
                // here is its end.
                if (this.settings.hideMode == 4) {
                    nChildCount--;
                    this.keyContainer.addView(view, nChildCount);
                } else {
                    this.keyContainer.addView(view);
                }
                // The cursor returns only when it was taken out above, and it stays last.
                if (this.settings.showCursor && isRemoveCursor) {
                    addCursor(this.keyContainer, context);
                }
            }
        }
        clearKeypadView();
    }

    /**
     * Removes every press overlay. In kiosk mode overlayLayout is keypadLayout, so that whole
     * layout is emptied.
     */
    public final void clearKeypadView() {
        ViewGroup viewGroup;
        if (this.keypad != null && (viewGroup = this.keypad.overlayLayout) != null) {
            viewGroup.removeAllViews();
        }
    }

    /**
     * Binds the views, chooses the cipher key, builds and normalises settings, empties input and
     * edit field, hides keypad and overlay, loads the click sound, runs the licence lookup and
     * sets the window flag. It must complete before showKeypad, because that method reads
     * settings, overlayFrame and inputRetryCount.
     */
    public final void init(Intent startIntent, FrameLayout frameLayout, EditText editTextView, HorizontalScrollView horizontalScrollView, LinearLayout linearLayout, ImageButton submitButton, RelativeLayout keypadLayout) {
        this.overlayFrame = frameLayout;
        this.editText = editTextView;
        this.keyContainer = linearLayout;
        if (linearLayout != null) {
            linearLayout.setContentDescription(StringDecoder.decode(""));
        }
        this.scrollView = horizontalScrollView;
        if (horizontalScrollView != null) {
            horizontalScrollView.setContentDescription(e_2.y(""));
        }

        this.keypadLayout = keypadLayout;

        this.submitButton = submitButton;
        int nCurrentKeyPadType = 0;
        // These flags are reset again in refreshKeypad.
        for (int i2 = 0; i2 < 5; i2++) {
            this.selectedFlags[i2] = true;
        }

        Context context = this.context;
        // A missing dimension gives identifier 0, and mKioskPopupTop then stays 0.
        int identifier = context.getResources().getIdentifier(StringDecoder.decode(""), e_2.y(""), StringDecoder.decode(""));
        if (identifier > 0) {
            this.mKioskPopupTop = context.getResources().getDimensionPixelSize(identifier);
        }
        // Key selection: compAlg 0 makes a new key. Without random bytes, the public key extra is
        // used if present, otherwise a new key. With random bytes, a key is derived using the IV
        // and iteration count, or through inflate when there is no IV.
        int compAlg = startIntent.getIntExtra("", 0);
        startIntent.getStringExtra("");
        this.keyEncryptor = new KeyCipher();
        byte[] pRandom = startIntent.getByteArrayExtra("");
        byte[] pIV = startIntent.getByteArrayExtra("");
        int iterations = startIntent.getIntExtra("", 0);
        if (compAlg == 0) {
            this.keyEncryptor.regenerateKey();
        } else if (pRandom == null) {
            byte[] publicKey = startIntent.getByteArrayExtra("");
            if (publicKey != null) {
                this.keyEncryptor.setKey(publicKey);
            } else {
                this.keyEncryptor.regenerateKey();
            }
        } else {
            byte[] pkey;
            try {
                // A non-empty IV acts as the salt, together with the iteration count taken from
                // the Intent.
                if (pIV != null && pIV.length != 0) {
                    int logLevel = SdkCompat.versionFlag;
                    pkey = AppHelper.pbkdf2HmacSha1(pRandom, pIV, iterations);
                } else {
                    pkey = inflate(pRandom);
                }
            } catch (Exception e) {
                StringDecoder.decode("");
                e.getStackTrace().toString();
                int logLevel = SdkCompat.versionFlag;
                pkey = null;
            }

            // If derivation fails or returns null, the public key extra is used as the key
            // instead.
            if (pkey != null) {
                this.keyEncryptor.setKey(pkey);
            } else {
                byte[] publicKey2 = startIntent.getByteArrayExtra("");
                this.keyEncryptor.setKey(publicKey2);
            }
        }

        // Settings are read from all Intent extras and then checked, so out-of-range values are
        // replaced before any method uses them.
        this.settings = new TransKeySettings(startIntent.getExtras());
        this.callbackMode = this.settings.maxLengthCallback;
        this.useCallback = this.settings.minLengthCallback;
        // A maxLength of 0 or less becomes 16, so the full-buffer checks always have a positive
        // limit.
        if (this.settings.maxLength <= 0) {
            this.settings.maxLength = 16;
        }
        if (this.settings.minLength < 0) {
            this.settings.minLength = 0;
        }
        // Any hideMode outside 0 to 4 becomes 0, which the rest of the class relies on when it
        // checks for particular modes.
        if (this.settings.hideMode != 0 &&
                this.settings.hideMode != 1 &&
                this.settings.hideMode != 2 &&
                this.settings.hideMode != 3 &&
                this.settings.hideMode != 4) {
            this.settings.hideMode = 0;
        }
        if (this.settings.optionText == null) {
            this.settings.optionText = "";
        }
        // Any value other than 1 turns the device value off, so finishWithResult checks only for
        // 1.
        this.settings.includeDeviceId = startIntent.getIntExtra("", 0);
        if (this.settings.includeDeviceId != 1) {
            this.settings.includeDeviceId = 0;
        }

        // Converts these three settings into pixels. For example, 4 with a scaledDensity of 3
        // becomes 12.
        this.settings.keyMargin = (int) (this.settings.keyMargin * this.scaledDensity);
        this.settings.keyPadding = (int) (this.settings.keyPadding * this.scaledDensity);
        this.settings.keySpacing = (int) (this.settings.keySpacing * this.scaledDensity);
        // reduceRate defaults to 40, and values outside 30 to 100 become 30. At 100 every reduced
        // size works out to 0.
        this.settings.reduceRate = startIntent.getIntExtra("", 40);
        if (this.settings.reduceRate < 30 || this.settings.reduceRate > 100) {
            this.settings.reduceRate = 30;
        }
        if (this.submitButton != null) {
            this.submitButton.setOnClickListener(this);
        }
        // With the clear button gone (8 is GONE), the scroll view gets 8 dp side margins.
        // applyDimension unit 1 is DIP.
        if (!this.settings.clearButtonVisible) {
            if (this.submitButton != null) {
                this.submitButton.setVisibility(8);
            }
            if (this.scrollView != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.scrollView.getLayoutParams();
                int margin = (int) TypedValue.applyDimension(1, 8.0f, context.getResources().getDisplayMetrics());
                layoutParams.setMargins(margin, 0, margin, 0);
            }
        }

        // Starts every init with empty input, so the strip and buffer never carry over from a
        // previous session.
        clearInput();
        if (this.editText != null) {
            // The size is read in pixels before the optional override below. Text placeholders
            // scale from the field's original size, not from editTextSize.
            this.textSize = this.editText.getTextSize();

            if (this.settings.editTextSize > 0) {
                this.editText.setTextSize(2, this.settings.editTextSize);
            }
            this.editText.setHintTextColor(-7829368);
            // Any text already in the field is erased, so it shows only the hint.
            Editable editable = this.editText.getText();
            int nCurrentLength = editable.length();
            if (nCurrentLength > 0) {
                editable.delete(0, nCurrentLength);
            }
        }

        int mTheme;
        try {
            Method standardGetTheme = Context.class.getMethod(StringDecoder.decode(""));
            standardGetTheme.setAccessible(true);
            mTheme = (Integer) standardGetTheme.invoke(context);
        } catch (Exception e) {
            e.printStackTrace();
            mTheme = 0;
        }

        if (this.settings.maskText.length() > 0) {
            int nHideMode = this.settings.hideMode;
            if (nHideMode != 0 &&
                    nHideMode != 2 &&
                    nHideMode != 4 &&
                    nHideMode != 3) {
                if (this.settings.maskText.length() > 0) {
                    for (int i10 = 0; i10 < this.settings.maskText.length(); i10++) {
                        TransKeyTextView view2 = new TransKeyTextView(this, context, 0);
                        view2.setText("");
                        view2.setTextColor(-16777216);
                        if (this.settings.reduceRate > 0) {
                            view2.setTextSize((float) ((this.textSize * (100 - this.settings.reduceRate)) / 100.0f * this.scaleRate * 0.75));
                        } else {
                            view2.setTextSize(this.textSize);
                        }
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                        layoutParams2.rightMargin = (int) (3.0f * this.scaledDensity);
                        layoutParams2.gravity = 17;
                        view2.setLayoutParams(layoutParams2);
                        this.keyContainer.addView(view2);
                        int resourceId = context.getResources().getIdentifier("", e_2.y(""), context.getPackageName());
                        Drawable maskImage = context.getResources().getDrawable(resourceId);
                        if (this.cursorView != null) {
                            this.cursorView.setImageDrawable(maskImage);
                            this.cursorView.setFocusable(false);
                        }
                    }
                    if (this.settings.showCursor) {
                        addCursor(this.keyContainer, context);
                    }
                }
            } else {
                byte[] byteTemp = new byte[16];
                if (this.settings.inputLength > 0) {
                    int i3 = 0;
                    while (i3 < this.settings.inputLength) {
                        int nMode = this.settings.hideMode;
                        Drawable maskImage;
                        if (nMode != 2 &&
                                nMode != 3 &&
                                nMode != 4 &&
                                nMode != 1 ||
                                i3 == this.settings.inputLength - 1) {
                            System.arraycopy(this.settings.encryptedData, i3 * 16, byteTemp, 0, 16);
                            byte[] byteTransKeyData = this.keyEncryptor.decrypt(byteTemp);
                            int nKeypadIndex = byteTransKeyData[0] - 1;
                            byte nIndex2 = byteTransKeyData[1];
                            int nKeyIndex = nIndex2 - 1;
                            int nKeyCode;
                            switch (nKeypadIndex) {
                                case 4:
                                    nKeyCode = TransKeyActivity.x[nKeyIndex];
                                    break;
                                case 5:
                                    nKeyCode = TransKeyActivity.A[nKeyIndex];
                                    break;
                                case 6:
                                    nKeyCode = TransKeyActivity.u[nKeyIndex];
                                    break;
                                case 7:
                                    nKeyCode = TransKeyActivity.z[nKeyIndex];
                                    break;
                                case 8:
                                    nKeyCode = TransKeyActivity.v[nKeyIndex];
                                    break;
                                case 9:
                                    nKeyCode = TransKeyActivity.w[nKeyIndex];
                                    break;
                                default:
                                    nKeyCode = 0;
                                    break;
                            }
                            int keyChar = (char) KeyCipher.permuteShort(nKeyCode);
                            String[] labels = LABELS;
                            String keyName;
                            if (Character.isLowerCase((char) keyChar)) {
                                keyChar -= 97;
                                keyName = GeneralUtils.insertAndAppend(0, keyChar, labels[0], new StringBuilder());
                            } else if (Character.isUpperCase((char) keyChar)) {
                                keyChar -= 65;
                                keyName = GeneralUtils.insertAndAppend(0, keyChar, labels[1], new StringBuilder());
                            } else if (Character.isDigit((char) keyChar)) {
                                keyName = GeneralUtils.insertAndAppend(0, nKeyIndex, labels[2], new StringBuilder());
                            } else if (Character.isWhitespace((char) keyChar)) {
                                keyName = e_2.y("");
                            } else if (nKeyIndex >= 10 && nKeyIndex < 21) {
                                keyName = GeneralUtils.insertAndAppend(0, nKeyIndex, labels[2], new StringBuilder());
                            } else {
                                if (nKeyIndex >= 21) {
                                    nKeyIndex = nIndex2 - 12;
                                }
                                keyName = GeneralUtils.insertAndAppend(0, nKeyIndex, labels[3], new StringBuilder());
                            }
                            this.currentKeyName = keyName;
                            int i7 = context.getResources().getIdentifier(keyName, StringDecoder.decode(""), context.getPackageName());
                            maskImage = context.getResources().getDrawable(i7);
                        } else {
                            int i8 = context.getResources().getIdentifier("", StringDecoder.decode(""), context.getPackageName());
                            maskImage = context.getResources().getDrawable(i8);
                        }
                        KeyImageView view = new KeyImageView(this, context, 0);
                        if (this.settings.reduceRate > 0) {
                            int width = (int) ((100 - this.settings.reduceRate) * maskImage.getIntrinsicWidth() / 100.0f * this.scaleRate);
                            int height = (int) ((100 - this.settings.reduceRate) * maskImage.getIntrinsicHeight() / 100.0f * this.scaleRate);
                            view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                        }
                        view.setImageDrawable(maskImage);
                        this.keyContainer.addView(view);
                        if (this.cursorView != null) {
                            StringBuilder builder = new StringBuilder().insert(0, e_2.y(""));
                            String prefix = this.prefix;
                            builder.append(prefix).append("").append(this.currentKeyName).append(StringDecoder.decode(""))
                                    .append(context.getPackageName());
                            e_2.y("");
                            int logLevel = SdkCompat.versionFlag;
                            int cursorId = context.getResources().getIdentifier(GeneralUtils.newBuilderInserting(0, prefix).append(this.currentKeyName).toString(), StringDecoder.decode(""), context.getPackageName());
                            Drawable cursorImg = context.getResources().getDrawable(cursorId);
                            this.cursorView.setImageDrawable(cursorImg);
                            this.cursorView.setFocusable(false);
                        }
                        i3++;
                    }
                }
            }
        }

        // Keypad and overlay stay invisible until showKeypad or reshowKeypad. Making the overlay
        // clickable means it consumes taps that land on its empty areas.
        if (this.keypad != null) {
            this.keypad.setVisibility(4);
        }
        if (this.overlayFrame != null) {
            this.overlayFrame.setVisibility(4);
            this.overlayFrame.setFocusable(true);
            this.overlayFrame.setClickable(true);
        }
        if (this.settings.keySound) {
            // Up to 5 streams on stream type 3 (AudioManager.STREAM_MUSIC). soundId stays 0 if the
            // sound resource is missing.
            this.soundPool = new SoundPool(5, 3, 0);
            int identifier2 = context.getResources().getIdentifier(e_2.y(""), StringDecoder.decode(""), context.getPackageName());
            if (identifier2 != 0) {
                this.soundId = this.soundPool.load(context, identifier2, 1);
            }
        }
        String pkg = this.settings.licenseName;
        String[] validPkgs = {TransKeyUtil.decode(""), e_2.y(""), TransKeyUtil.decode(""), e_2.y(""), TransKeyUtil.decode(""), e_2.y(""), TransKeyUtil.decode("")};
        boolean debugEnabled = false;
        // When the app's package name matches one of the listed names, the licence lookup is
        // skipped and inputRetryCount stays 0.
        for (String validPkg : validPkgs) {
            if (context.getPackageName().equals(validPkg)) {
                debugEnabled = true;
                break;
            }
        }
        // Otherwise, if any frame in the current call stack contains one of the listed names, the
        // lookup is skipped as well.
        if (!debugEnabled) {
            stackCheck:
            for (StackTraceElement stackTraceElement : new Exception().getStackTrace()) {
                for (String validPkg : validPkgs) {
                    if (stackTraceElement.toString().contains(validPkg)) {
                        debugEnabled = true;
                        break stackCheck;
                    }
                }
            }
        }
        new StringBuilder().insert(0, TransKeyUtil.decode("")).append(debugEnabled);
        int logLevel = SdkCompat.versionFlag;

        if (!debugEnabled) {
            new StringBuilder().insert(0, e_2.y("")).append(pkg);
            LicenseStore db = LicenseStore.getInstance(context);
            // Looks for an entry under the licence name plus a suffix, then under a fixed name. If
            // both results are negative, that negative value is stored and showKeypad refuses to
            // open.
            nCurrentKeyPadType = db.find(GeneralUtils.newBuilderInserting(0, pkg).append(TransKeyUtil.decode("")).toString());
            new StringBuilder().insert(0, e_2.y("")).append(nCurrentKeyPadType);
            if (nCurrentKeyPadType >= 0 || (nCurrentKeyPadType = db.find(TransKeyUtil.decode(""))) >= 0) {
                boolean valid = db.isValid();
                new StringBuilder()
                        .insert(0, e_2.y(""))
                        .append(valid);
                // A found but invalid entry is stored as -1. A valid one keeps its non-negative
                // index.
                if (valid) {
                    String options = db.entry.options;
                    new StringBuilder().insert(0, TransKeyUtil.decode("")).append(options);
                    int count;
                    if (options != null) {
                        count = 0;
                        for (String option : options.split(e_2.y(""))) {
                            for (int value : EnumValues.values(1)) {
                                if (option.equals("")) {
                                    count++;
                                }
                            }
                        }
                    } else {
                        count = 0;
                    }
                    new StringBuilder().insert(0, TransKeyUtil.decode("")).append(count);
                    int level = SdkCompat.versionFlag;
                } else {
                    nCurrentKeyPadType = -1;
                }
            }
        }
        // showKeypad and its cancellation messages read this value.
        this.inputRetryCount = nCurrentKeyPadType;
        if (this.settings != null &&
                this.settings.secureWindow) {
            // 8192 is WindowManager.LayoutParams.FLAG_SECURE, which keeps the window's content out
            // of screenshots and non-secure displays.
            AppHelper.getActivity(context).getWindow().setFlags(8192, 8192);
            e_2.y("");
        } else {
            StringDecoder.decode("");
        }
    }

    /**
     * Shows the keypad of the given type. It refuses when the licence result is negative, reuses
     * or rebuilds the keypad view, loads the popup drawables for this layout, attaches the keypad
     * to overlayFrame, and applies the landscape shrink or portrait width scale.
     */
    public final void showKeypad(int keypadType) {
        Context context = this.context;
        // A negative licence result reports cancellation with that code, closes through
        // finishWithResult and shows a toast, without drawing a keypad.
        if (this.inputRetryCount < 0) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("", new StringBuilder().insert(0, StringDecoder.decode("")).append(this.inputRetryCount).toString());
            this.resultCallback.cancel(resultIntent);
            finishWithResult(0, new StringBuilder().insert(0, e_2.y("")).append(this.inputRetryCount).toString());
            Toast.makeText(context, new StringBuilder().insert(0, StringDecoder.decode("")).append(this.inputRetryCount).toString(), 1).show();
            return;
        }

        // Marks the keypad active so that presses and releases are handled.
        this.isCursorShow = true;
        this.keypadType = keypadType;
        this.settings.activeKeypad = keypadType;

        if (this.keypad != null) {
            this.keypad.setVisibility(4);
        }
        TransKeyUtil.updateWindow(context, this.animateFlag);
        // The existing keypad is rebuilt only after the -1 key with alphabetToggle off. That key
        // passes the current type, so keypad.keypadType needs no update there. Type 4 is always
        // created new.
        if (this.keypad != null && this.pendingRefresh && !this.settings.alphabetToggle && keypadType != 4) { // 기존 자판을 다시 쓴다
            this.keypad.rebuildLayout();
        } else { // 새로운 자판을 만든다
            ViewCleaner.release(this.keypad);
            System.gc();
            // The old keypad is released before its replacement is created by style, and this
            // controller becomes the receiver of its key events.
            this.keypad = AppHelper.createByType(this.settings.keypadStyle, context, this.settings, this.pendingRefresh);
            this.keypad.keypadType = keypadType;
            this.keypad.setKeypadActionListener(this);
        }
        // In kiosk mode the popups are drawn into keypadLayout instead of the keypad's own
        // overlay. onButtonPressed measures positions against the same layout.
        if (this.settings.kioskMode) {
            this.keypad.overlayLayout = this.keypadLayout;
        }

        String dTargetDevice;
        // On compact layouts a suffix is added to the popup drawable names, so each popup has a
        // second drawable for that layout.
        if (this.keypad.isCompactLayout()) {
            dTargetDevice = StringDecoder.decode("");
        } else {
            dTargetDevice = "";
        }

        String packageName = context.getPackageName();
        Resources resources = this.resources;
        if (this.settings.keypadStyle == 2) {
            this.specialDrawable = resources.getDrawable(resources.getIdentifier(e_2.y(""), StringDecoder.decode(""), packageName));
        } else {
            this.specialDrawable = resources.getDrawable(resources.getIdentifier(e_2.y("") + dTargetDevice, StringDecoder.decode(""), packageName));
        }
        // In portrait a non-zero heightScale stretches the highlight bitmap vertically. For
        // example, 100 px high at 1.2 becomes 120. This requires the drawable to be a
        // BitmapDrawable.
        if (resources.getConfiguration().orientation != 2 && this.settings.heightScale != 0.0f) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) this.specialDrawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            Bitmap createBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), Math.round(bitmap.getHeight() * this.settings.heightScale), false);
            this.specialDrawable = new BitmapDrawable(resources, createBitmap);
        }
        this.normalDrawable = resources.getDrawable(resources.getIdentifier(e_2.y("") + dTargetDevice, StringDecoder.decode(""), packageName));
        // Falls back to a second name when the first is not found, and to a third if loading still
        // throws.
        int identifier = resources.getIdentifier(e_2.y("") + dTargetDevice, StringDecoder.decode(""), packageName);
        if (identifier == 0) {
            identifier = resources.getIdentifier(e_2.y("") + dTargetDevice, StringDecoder.decode(""), packageName);
        }
        try {
            this.shortDrawable = resources.getDrawable(identifier);
        } catch (Exception e) {
            this.shortDrawable = resources.getDrawable(resources.getIdentifier(e_2.y("") + dTargetDevice, StringDecoder.decode(""), packageName));
        }
        this.longDrawable = resources.getDrawable(resources.getIdentifier(e_2.y("") + dTargetDevice, StringDecoder.decode(""), packageName));
        // The touch effect needs its drawable and its animation id, and both are loaded here
        // before any press.
        if (this.settings.touchEffect) {
            this.addTouchTransKeyDrawable = resources.getDrawable(resources.getIdentifier(e_2.y(""), StringDecoder.decode(""), packageName));
            this.imageId = resources.getIdentifier(e_2.y(""), StringDecoder.decode(""), packageName);
            AnimationUtils.loadAnimation(context, this.imageId);
        }
        // scaleRate is refreshed before any placeholder is sized for this keypad.
        this.scaleRate = this.keypad.getScaleRate();
        // The overlay holds only the keypad. Any earlier keypad view is detached first.
        this.overlayFrame.removeAllViews();
        this.overlayFrame.addView(this.keypad);
        // 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED, sent for the first key. The keypad needs at
        // least one key button.
        this.keypad.keyButtons[0].sendAccessibilityEvent(8);
        // Cleared so the next showKeypad creates a new keypad unless -1 sets it again.
        this.pendingRefresh = false;

        this.keypad.setVisibility(0);
        // In landscape with landscapeShrink, keypads other than type 4 are scaled to 70 percent
        // and moved down by 15 percent of their height. For example, 600 px gives 90 px. The move
        // happens only while y is still 0, so repeated calls do not keep shifting it.
        if (this.settings.landscapeShrink && context.getResources().getConfiguration().orientation == 2 && this.keypad.keypadType != 4) {
            this.keypad.measure(-2, -2);
            float height = this.keypad.getMeasuredHeight();
            this.keypad.setScaleX(0.7f);
            this.keypad.setScaleY(0.7f);
            if (this.keypad.getY() == 0.0f) {
                float f = height * 0.3f;
                this.keypad.setY(f / 2.0f + this.keypad.getY());
                // A companion view with a resource id, when present, gets the same scale and sits
                // just below the keypad's shifted position.
                int identifier2 = context.getResources().getIdentifier(StringDecoder.decode(""), e_2.y(""), context.getPackageName());
                if (identifier2 != 0) {
                    View findViewById = AppHelper.getActivity(context).findViewById(identifier2);
                    findViewById.measure(-2, -2);
                    float measuredHeight = findViewById.getMeasuredHeight() * 0.3f;
                    findViewById.setScaleX(0.7f);
                    findViewById.setScaleY(0.7f);
                    findViewById.setY(measuredHeight / 2.0f + f);
                    findViewById.setX(this.keypad.getX());
                }
            }
        } else {
            // Otherwise the companion view is reset to normal scale. In portrait the keypad and
            // companion both take widthScale when it is not 1. Any failure here is ignored.
            try {
                int identifier3 = context.getResources().getIdentifier(e_2.y(""), StringDecoder.decode(""), context.getPackageName());
                View findViewById2 = AppHelper.getActivity(context).findViewById(identifier3);
                if (findViewById2 != null) {
                    findViewById2.setScaleX(1.0f);
                    findViewById2.setScaleY(1.0f);
                    findViewById2.setY(0.0f);
                    findViewById2.setX(0.0f);
                    if (context.getResources().getConfiguration().orientation == 1) {
                        float widthScale = this.settings.widthScale;
                        if (widthScale != 1.0f) {
                            this.keypad.setScaleX(widthScale);
                            findViewById2.setScaleX(this.settings.widthScale);
                            findViewById2.setX(this.keypad.getX());
                        }
                    }
                }
            } catch (Exception e2) {
            }
        }
        new StringBuilder().insert(0, e_2.y("")).append(keypadType).append(StringDecoder.decode("")).append(this.keypad);
        int logLevel = SdkCompat.versionFlag;
    }

    /**
     * Closes the keypad for result 0 (cancel) or 1 (done, unless keepOnDone is set), then builds
     * the result Intent and sends it to resultCallback. Other result values only send the Intent,
     * and cancel is used for them.
     */
    public final void finishWithResult(int nCallBackResult, String strError) {
        if (this.keypad != null) {
            new StringBuilder().insert(0, e_2.y("")).append(this.keypad.keypadType).append(StringDecoder.decode("")).append(nCallBackResult).append(e_2.y("")).append(this.keypad);
            int logLevel = SdkCompat.versionFlag;
        }
        // && binds tighter than ||, so result 0 always closes, result 1 closes unless keepOnDone,
        // and other values never close.
        if (nCallBackResult == 0 || nCallBackResult == 1 && !this.settings.keepOnDone) {
            if (this.overlayFrame.getVisibility() == 0) {
                FrameLayout frameLayout = this.overlayFrame;
                e_2.y("");
                int logLevel = SdkCompat.versionFlag;
                this.isCursorShow = false;
                // Slides the overlay down by its own height over 300 ms. Type 1 is
                // Animation.RELATIVE_TO_SELF.
                if (this.settings.useAnimation && !this.settings.alwaysVisible) {
                    AnimationSet animationSet = new AnimationSet(true);
                    TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
                    translateAnimation.setDuration(300L);
                    animationSet.addAnimation(translateAnimation);
                    frameLayout.startAnimation(animationSet);
                }
            }
            // alwaysVisible keeps the overlay on screen. Otherwise it becomes GONE (8).
            if (!this.settings.alwaysVisible) {
                this.overlayFrame.setVisibility(8);
            }

            if (this.cursorView != null) {
                this.cursorView.setImageDrawable(null);
            }

            if (this.submitButton != null && this.settings.clearButtonEnabled) {
                this.submitButton.setVisibility(4);
            }
            if (this.keypad != null && this.keypad.overlayLayout != null) {
                this.keypad.overlayLayout.removeAllViews();
            }
        }
        if (this.resultCallback != null) {
            Intent resultIntent = new Intent();
            // A non-empty error string adds an error flag and the message to the result.
            if (strError != null && strError.length() > 0) {
                resultIntent.putExtra("", 0);
                resultIntent.putExtra("", strError);
            }
            Context context = this.context;
            // With input present, the result carries the hex of the blocks prefixed by its HMAC,
            // computed over the lowercase hex with the cipher key as the key.
            if (this.settings.maskText.length() > 0) {
                String pEnKeyHex = KeyCipher.toHex(this.settings.encryptedData);
                resultIntent.putExtra("", pEnKeyHex);
                byte[] key = this.keyEncryptor.config.data;
                String pEnKeyValue = KeyCipher.toHex(AppHelper.hmacDigest(pEnKeyHex.toLowerCase(), key));
                String optionExt = new StringBuilder().insert(0, pEnKeyValue).append(pEnKeyHex).toString();
                resultIntent.putExtra("", optionExt);
                // With an extraKey, an extra value is built from the key, the extraKey and the
                // HMAC-prefixed string.
                if (this.settings.extraKey != null && !this.settings.extraKey.equals("")) {
                    resultIntent.putExtra("", Logger2.encode(key, this.settings.extraKey, optionExt));
                }
                // The padded copy always covers maxLength blocks. For example, inputLength 3 with
                // maxLength 8 appends five encrypted padding blocks whose first two bytes are 0,
                // 0, which no key block can have because of the +1 offsets.
                int nEnKeyLength = this.settings.inputLength;
                if (nEnKeyLength > 0) {
                    int maxLength = this.settings.maxLength;
                    if (nEnKeyLength < maxLength) {
                        int emptyLength = maxLength - nEnKeyLength;
                        for (int i2 = 0; i2 < emptyLength; i2++) {
                            byte[] byteTemp = new byte[16];
                            byteTemp[0] = 0;
                            byteTemp[1] = 0;
                            if (this.settings.randomPadding) {
                                byte[] byteTrans = new byte[14];
                                RandomHolder.instance.random.nextBytes(byteTrans);
                                System.arraycopy(byteTrans, 0, byteTemp, 2, 14);
                            } else {
                                System.arraycopy(new byte[]{}, 0, byteTemp, 2, 14);
                            }
                            String padValue = KeyCipher.toHex(this.keyEncryptor.encrypt(byteTemp));
                            pEnKeyHex = GeneralUtils.newBuilderInserting(0, pEnKeyHex).append(padValue).toString();
                        }
                    }
                }
                // The second HMAC covers the padded hex, so the padded value has its own check
                // separate from the unpadded one.
                String pEnKeyValue2 = KeyCipher.toHex(AppHelper.hmacDigest(pEnKeyHex.toLowerCase(), key));
                resultIntent.putExtra("", new StringBuilder().insert(0, pEnKeyValue2).append(pEnKeyHex).toString());
                // The mask text, key bytes, length and a token-prefixed string of key hex plus
                // data hex are added as well. All of them reflect the unpadded data.
                resultIntent.putExtra("", this.settings.maskText);
                resultIntent.putExtra("", this.keyEncryptor.config.data);
                resultIntent.putExtra("", this.settings.inputLength);
                String hmacPlain = new StringBuilder().insert(0, StringDecoder.decode("")).append(KeyCipher.toHex(this.keyEncryptor.config.data)).append(KeyCipher.toHex(this.settings.encryptedData)).toString();
                resultIntent.putExtra("", hmacPlain);
                resultIntent.putExtra("", new StringBuilder().insert(0, this.keyEncryptor.generateToken()).append(hmacPlain).toString());
                // With includeDeviceId 1, a device hash and its HMAC-prefixed form are added,
                // using the same cipher key.
                if (this.settings.includeDeviceId == 1) {
                    String sDI = KeypadUtil.deviceHash(context);
                    String enSDI = KeyCipher.toHex(AppHelper.hmacDigest(sDI.toLowerCase(), key));
                    String optionDi = new StringBuilder().insert(0, enSDI).append(sDI).toString();
                    resultIntent.putExtra("", sDI);
                    resultIntent.putExtra("", optionDi);
                }
            } else {
                // Without input, the same fields are filled with empty values and a length of 0.
                // The key bytes and optional device values are still included.
                resultIntent.putExtra("", "");
                resultIntent.putExtra("", this.keyEncryptor.config.data);
                resultIntent.putExtra("", "");
                resultIntent.putExtra("", 0);
                resultIntent.putExtra("", "");
                resultIntent.putExtra("", "");
                resultIntent.putExtra("", "");
                if (this.settings.includeDeviceId == 1) {
                    byte[] key = this.keyEncryptor.config.data;
                    String sDI = KeypadUtil.deviceHash(context);
                    String enSDI = KeyCipher.toHex(AppHelper.hmacDigest(sDI.toLowerCase(), key));
                    String optionDi = new StringBuilder().insert(0, enSDI).append(sDI).toString();
                    resultIntent.putExtra("", sDI);
                    resultIntent.putExtra("", optionDi);
                }
            }
            // Result 1 goes to done and anything else to cancel, whether or not the overlay was
            // closed.
            if (nCallBackResult == 1) {
                this.resultCallback.done(resultIntent);
                return;
            }
            this.resultCallback.cancel(resultIntent);
        }
    }

    /**
     * Appends the cursor to the strip: a SeparatorView, plus, when drawableCursor is off, a hidden
     * ImageView after it. removeLastKeyView removes the same pair. Without an edit field no cursor
     * is drawn.
     */
    public final void addCursor(LinearLayout linearLayout, Context context) {
        if (this.editText == null) {
            return;
        }
        float height = this.editText.getHeight();
        // A height of 0 means the field has not been laid out yet, so CursorRetryThread is started
        // instead of sizing the cursor now.
        if (height == 0.0f) {
            new CursorRetryThread(this).start();
            return;
        }
        SeparatorView cursor = new SeparatorView(context);
        ImageView view = new ImageView(context);
        // With drawableCursor the params are created only the first time and reused after that.
        // Without it, a new 2 px by MATCH_PARENT set is made on every call.
        if (this.firstCursor && this.settings.drawableCursor) {
            this.cursorParams = new LinearLayout.LayoutParams(-2, -1);
        } else if (!this.settings.drawableCursor) {
            this.cursorParams = new LinearLayout.LayoutParams(2, -1);
        }
        cursor.setLayoutParams(this.cursorParams);
        if (this.settings.drawableCursor) {
            cursor.filled = true;
            int i2 = context.getResources().getIdentifier("", StringDecoder.decode(""), context.getPackageName());
            Drawable maskImage = context.getResources().getDrawable(i2);
            cursor.setBackgroundDrawable(maskImage);
            if (this.settings.reduceRate > 0) {
                // Example: an 80 px image with reduceRate 40 and scale 1 gives 48. In a 60 px
                // field 48 exceeds 40, so it becomes 60 * 0.65 / 48 * 48 = 39, which is 65 percent
                // of the field height.
                int cursorHeight = (int) ((100 - this.settings.reduceRate) * maskImage.getIntrinsicHeight() / 100.0f * this.scaleRate);
                float fCursorHeight = cursorHeight;
                if (fCursorHeight > height - 20.0f) {
                    double d2 = height;
                    if (d2 != 0.0d) {
                        cursorHeight = (int) ((float) ((d2 * 0.65d) / cursorHeight) * fCursorHeight);
                    }
                }
                // The strip's height serves as the cursor height only when the computed height is
                // 0.
                this.mCursorHeight = linearLayout.getHeight();
                LinearLayout.LayoutParams layoutParams = cursorHeight != 0 ? new LinearLayout.LayoutParams(2, cursorHeight) : new LinearLayout.LayoutParams(2, this.mCursorHeight);
                layoutParams.gravity = 17;
                cursor.setLayoutParams(layoutParams);
            }
        } else {
            cursor.filled = false;
            Context context2 = this.context;
            int i3 = context2.getResources().getIdentifier("", e_2.y(""), context2.getPackageName());
            Drawable maskImage = context2.getResources().getDrawable(i3);
            view.setImageDrawable(maskImage);
            if (this.settings.reduceRate > 0) {
                // The same height rule as above, applied to both the separator and its hidden
                // image.
                int cursorHeight2 = (int) ((100 - this.settings.reduceRate) * maskImage.getIntrinsicHeight() / 100.0f * this.scaleRate);
                float fCursorHeight2 = cursorHeight2;
                if (fCursorHeight2 > height - 20.0f) {
                    double d3 = height;
                    if (d3 != 0.0d) {
                        cursorHeight2 = (int) ((float) ((d3 * 0.65d) / cursorHeight2) * fCursorHeight2);
                    }
                }
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(2, cursorHeight2);
                layoutParams2.gravity = 17;
                cursor.setLayoutParams(layoutParams2);
                view.setLayoutParams(layoutParams2);
            }
            // The image stays INVISIBLE (4). It takes up space after the separator without being
            // seen.
            view.setVisibility(4);
        }
        // The separator is added before the image, which is the order removeLastKeyView expects.
        linearLayout.addView(cursor);
        if (!this.settings.drawableCursor) {
            linearLayout.addView(view);
        }
        // From here on, drawableCursor calls reuse the params made on the first call.
        this.firstCursor = false;
    }

    /**
     * Handles the clear button: it empties the input and shows a fresh cursor, the same as the
     * done key with autoComplete. It acts only when resultCallback is set and the click came from
     * submitButton.
     */
    @Override
    public final void onClick(View view) {
        if (this.resultCallback != null && this.submitButton != null && view.getId() == this.submitButton.getId()) {
            if (this.cursorView != null) {
                this.cursorView.setImageDrawable(null);
            }
            if (this.toastMessage != null) {
                this.toastMessage.cancel();
            }
            // Cancels any pending masking task, because the views it would mask are about to be
            // removed.
            this.handler.removeCallbacks(this.m_runnableLimit);
            // clearInput removes the cursor with everything else, so it is added back just below.
            clearInput();
            if (this.settings.showCursor) {
                addCursor(this.keyContainer, this.context);
            }
            refreshHint();
            if (this.inputListener != null) {
                this.inputListener.input(2);
                this.inputListener.input(2, this.settings.inputLength);
            }
        }
    }

    // 보여주기
    public final void reshowKeypad(int keypadType) {
        // Opens the keypad afresh: it makes sure the cipher has key bytes, slides the overlay up,
        // clears any earlier input, builds the keypad, then adds the cursor back after clearInput
        // has removed it.
        clearKeypadView();
        this.isCursorShow = true;
        this.keypadType = keypadType;
        KeyCipher keyEncryptobject = this.keyEncryptor;
        byte[] randomiseKey = keyEncryptobject.config.data;
        // A missing or empty key is regenerated, so the blocks encrypted after opening always have
        // a key.
        if (randomiseKey == null || randomiseKey.length == 0) {
            keyEncryptobject.regenerateKey();
        }
        FrameLayout frameLayout = this.overlayFrame;
        if (this.settings.useAnimation && !this.settings.alwaysVisible) {
            e_2.y("");
            int logLevel = SdkCompat.versionFlag;
            this.isCursorShow = true;
            AnimationSet animationSet = new AnimationSet(true);
            // Slides up from one overlay height below over 300 ms, the reverse of the close
            // animation in finishWithResult.
            TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
            translateAnimation.setDuration(300L);
            animationSet.addAnimation(translateAnimation);
            frameLayout.startAnimation(animationSet);
        }
        if (null != this.overlayFrame) {
            this.overlayFrame.setVisibility(0);
        }

        if (null != this.keypad) {
            this.keypad.setVisibility(0);
        }
        // Any earlier input is cleared on every open, so each session starts empty.
        clearInput();

        showKeypad(keypadType);
        refreshHint();
        if (this.settings.showCursor) {
            addCursor(this.keyContainer, this.context);
        }
    }

    // 키패드 새로고침
    public final void refreshKeypad() {
        // Rebuilds the last shown type only while the keypad is on screen, and keeps the current
        // input. If the keypad is hidden nothing happens besides resetting the flags.
        for (int i2 = 0; i2 < 5; i2++) {
            this.selectedFlags[i2] = true;
        }
        if (this.keypad != null && this.keypad.isShown()) {
            KeyCipher encryptor = this.keyEncryptor;
            byte[] pSec = encryptor.config.data;
            // Makes sure the cipher has key bytes before the keypad is rebuilt.
            if (pSec == null || pSec.length == 0) {
                encryptor.regenerateKey();
            }
            if (this.overlayFrame != null) {
                this.overlayFrame.setVisibility(0);
            }
            showKeypad(this.keypadType);
            refreshHint();
        }
    }

    /**
     * The listener registered here receives minTextSizeCallback and maxTextSizeCallback when
     * useCallback or callbackMode select callbacks.
     */
    public void setTransKeyListenerCallback(ITransKeyCallbackListener callback) {
        this.callbackListener = callback;
    }
}
