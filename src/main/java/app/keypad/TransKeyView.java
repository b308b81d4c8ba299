/*
 * Implements an on-screen keypad view that stores each key press as an encrypted 16-byte block in
 * the shared KeypadSettings and shows only glyph images, masks or text markers in the input row.
 * The constructor inflates the layout, restores earlier input from the settings and shows the
 * first keypad through switchKeypad, which lazily builds up to five KeypadView instances for
 * keypad types 5 to 9. Key views call onButtonPressed to show a preview bubble and
 * onButtonReleased to edit input, switch keypads or finish. Finishing goes through completeInput
 * or cancelInput, which fill an Intent in setIntentData and pass it to the ResultCallback.
 * setWindow and setTransKeyListener must be called first: popup placement reads the window, and
 * results are dropped while no listener is set.
 */
package app.keypad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.TransKeyActivity;

import app.common.CommonUtils;
import app.util4.AppHelper;
import crypto3.CryptoProviderSetup;
import random.RandomHolder;
import token.Logger2;
import util.TransKeyUtil;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class TransKeyView extends LinearLayout implements View.OnClickListener, ButtonCallback {
    /**
     * Resource-name prefixes for the glyph images in the input row. When earlier input is rebuilt,
     * entry 0 is used for lowercase letters, 1 for uppercase, 2 for digits and for symbol
     * positions 10 to 20, and 3 for the other symbols; the key index is appended to the prefix.
     */
    public static final String[] keyLabels = new String[]{
            XorDecoder.decode(""),
            AppHelper.unscramble(""),
            XorDecoder.decode(""),
            AppHelper.unscramble(""),
            XorDecoder.decode(""),
    };

    /**
     * One slot per switchable keypad, indexed by keypad type minus 5, so type 5 lives in slot 0
     * and type 9 in slot 4. Slots stay null until switchKeypad first shows that type.
     */
    public final KeypadView[] keypads;
    /**
     * Overlay holding the preview bubbles; children are told apart by their Integer tag, 0 for the
     * bubble background and 1 for the key label image.
     */
    public RelativeLayout popupLayer;

    public ImageButton clearButton = null;
    public ImageButton okButton = null;
    public ImageButton cancelButton = null;
    public Window window = null;

    public final Context context;

    public final KeypadSettings settings;

    public final KeyCipher crypto;

    public String currentImageName = null;
    /**
     * Top of the window's visible frame, refreshed by getStatusBarHeight on each press, so popup
     * margins in window coordinates can be worked out from screen coordinates.
     */
    public int statusBarTop = 0;
    public SoundPool soundPool;
    public int soundId;
    /**
     * Bubble backgrounds chosen by key column in onButtonPressed: baseIcon for column 0, enterIcon
     * for column 10, altIcon for the rest; scaledBackground is used when the keypad type is 4. All
     * four are loaded by getPopupRes or getPopupRes_land.
     */
    public Drawable baseIcon;
    public Drawable altIcon;
    public Drawable enterIcon;
    public Drawable scaledBackground;

    /**
     * Prefix put before the glyph name to find the large preview image; set through
     * setCustomNaviImagePrefix and empty by default.
     */
    public String naviImagePrefix = "";

    public final FrameLayout keypadContainer;
    public final HorizontalScrollView scrollView;
    public final LinearLayout inputRow;
    public final EditText inputField;
    public final ImageView previewImage;
    /**
     * Keypad now on screen; switchKeypad replaces it, and most layout sums read its scale rate.
     */
    public KeypadView currentKeypad;

    /**
     * Whether the shifted keypad (type 6 or 8) is locked on; mirrored into settings.toggledFlag so
     * the state outlives this view.
     */
    public boolean toggled = false;
    /**
     * Delay in seconds before hideTask runs after a key is entered; overwritten from
     * settings.hideDelay in the constructor.
     */
    public int mode = 2;
    public boolean showButtons = true;
    public final Resources resources;
    public final float defaultTextSize;
    public final float density;
    /**
     * When true, bytes 2 to 15 of every plaintext block, including the dummy blocks in
     * setIntentData, are filled with random bytes; otherwise they stay zero.
     */
    public boolean randomPadding = true;
    public String title = "";
    /**
     * Compact mode draws the caret separator as a filled drawable; otherwise addSeparator adds a
     * 2-pixel separator plus an invisible spacer image. firstRow is cleared after the first
     * separator is added.
     */
    public boolean compact = false;
    public boolean firstRow = true;

    /**
     * Copied from settings.initialBuffer at construction and passed to Logger2.encode in
     * setIntentData; it is separate from settings.typedBuffer, which grows by one character per
     * key.
     */
    public String typedBuffer = "";

    /**
     * Base64 X.509 public key text; when non-empty, setIntentData also builds the public-key
     * token.
     */
    public String publicKeyText = "";

    /**
     * A single Toast is reused: later messages replace its text, and clearing or finishing cancels
     * it.
     */
    public Toast toast = null;

    /**
     * Handler created on the thread that builds the view; hideTask is posted to it with a delay
     * and removed whenever input changes.
     */
    public final Handler handler = new Handler();

    public final BackgroundTask hideTask;

    public ResultCallback listener;

    /**
     * Vertical factor for the preview bubble height; switchKeypad sets it to 0.7 when landscape
     * scaling applies and leaves it at 1.0 otherwise.
     */
    public float scaleFactor = 1.0f;

    /**
     * Builds the whole keypad screen from settings in a fixed order: layout, keypad slots, first
     * keypad, buttons, hint, input row, then restoring earlier input and loading sound. The first
     * keypad has to exist before the input row is rebuilt, because glyph sizing reads
     * currentKeypad.getScaleRate.
     */
    public TransKeyView(TransKeyActivity context, KeyCipher crypto, KeypadSettings settings) {
        super(context);

        hideTask = new BackgroundTask(0, this);

        // Remembers the requested keypad before switchKeypad changes it, because switchKeypad
        // writes both activeKeypad and initialKeypad.
        settings.initialKeypad = settings.activeKeypad;
        this.settings = settings;
        this.crypto = crypto;

        toggled = settings.toggledFlag;

        mode = settings.hideDelay;

        this.context = getContext();
        resources = getResources();

        String packageName2 = this.context.getPackageName();
        int resId2 = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""),
                packageName2);
        if (resId2 > 0) {
            setBackgroundResource(resId2);
        }

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(XorDecoder.decode(""));
        DeviceInfo2 dimensionUtil = new DeviceInfo2();
        dimensionUtil.detectScreen(this.context);

        // DeviceInfo2.detectScreen decides between the portrait and the landscape layout; the
        // inflated view becomes this view's only direct child.
        int layoutRes = dimensionUtil.portrait ? resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""),
                packageName2)
                : resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""),
                packageName2);
        addView(inflater.inflate(layoutRes, null));

        showButtons = this.settings.buttonsVisible;
        density = getContext().getResources().getDisplayMetrics().scaledDensity;

        int layoutCode = this.settings.layoutCode;
        randomPadding = settings.randomFlag;

        int keypadContainerResId = resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""),
                packageName2);
        keypadContainer = (FrameLayout) findViewById(keypadContainerResId);

        // The element type of the five-slot array follows keypadStyle, and any unknown style falls
        // back to the standard keypad. createByType later fills these slots using the same style
        // value.
        switch (this.settings.keypadStyle) {
            case 0:
                keypads = new StandardKeypad[5];
                break;
            case 1:
                keypads = new NumericKeypad[5];
                break;
            case 2:
                keypads = new SecureKeypad[5];
                break;
            default:
                keypads = new StandardKeypad[5];
                break;
        }

        title = settings.titleText;
        compact = settings.compactFlag;
        typedBuffer = settings.initialBuffer;
        publicKeyText = settings.publicKey;

        int theme = getThemeId();
        if (theme == android.R.style.Theme_Black_NoTitleBar_Fullscreen ||
                theme == android.R.style.Theme_NoTitleBar_Fullscreen ||
                theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen ||
                theme == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen ||
                theme == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
        }

        // Keypad type 4 is a single keypad that is created directly, shown in the container and
        // kept only in currentKeypad, never in the keypads array. Every other starting type goes
        // through switchKeypad, which also loads the popup resources.
        if (this.settings.activeKeypad == 4) {
            getPopupRes();
            currentKeypad = AppHelper.createByType(this.settings.keypadStyle, this.context, this.settings, false);
            // In portrait only the horizontal scale is changed, using landscapeScale; switchKeypad
            // applies the same rule for the other keypad types.
            if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                currentKeypad.setScaleX(this.settings.landscapeScale);
            }
            currentKeypad.setKeypadActionListener(this);
            this.settings.buffers[0] = currentKeypad.layoutBuffer;
            keypadContainer.addView(currentKeypad);
        } else {
            switchKeypad(this.settings.initialKeypad);
        }

        // Compact keypads replace the popup resources loaded earlier with the landscape set from
        // getPopupRes_land.
        if (currentKeypad.isCompactLayout()) {
            getPopupRes_land();
        }

        TextView headerText = (TextView) findViewById(resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName2));
        headerText.setText(this.settings.headerText);

        int nextBtnResId = resources.getIdentifier(AppHelper.unscramble(""), XorDecoder.decode(""), packageName2);
        if (nextBtnResId != 0) {
            okButton = (ImageButton) findViewById(nextBtnResId);
            String prefix = AppHelper.unscramble("");
            // iconStyle values 1 to 14 each add a suffix to the button image name; any other value
            // keeps the bare prefix. If no drawable has the combined name, getIdentifier returns 0
            // and a default image is used instead.
            switch (this.settings.iconStyle) {
                case 1:
                    prefix += XorDecoder.decode("");
                    break;
                case 2:
                    prefix += AppHelper.unscramble("");
                    break;
                case 3:
                    prefix += XorDecoder.decode("");
                    break;
                case 4:
                    prefix += XorDecoder.decode("");
                    break;
                case 5:
                    prefix += AppHelper.unscramble("");
                    break;
                case 6:
                    prefix += XorDecoder.decode("");
                    break;
                case 7:
                    prefix += AppHelper.unscramble("");
                    break;
                case 8:
                    prefix += AppHelper.unscramble("");
                    break;
                case 9:
                    prefix += XorDecoder.decode("");
                    break;
                case 10:
                    prefix += AppHelper.unscramble("");
                    break;
                case 11:
                    prefix += XorDecoder.decode("");
                    break;
                case 12:
                    prefix += AppHelper.unscramble("");
                    break;
                case 13:
                    prefix += XorDecoder.decode("");
                    break;
                case 14:
                    prefix += AppHelper.unscramble("");
                    break;
            }

            int resId3 = resources.getIdentifier(prefix, XorDecoder.decode(""), packageName2);
            if (resId3 == 0) {
                resId3 = resources.getIdentifier(AppHelper.unscramble(""), XorDecoder.decode(""), packageName2);
            }

            if (okButton != null) {
                okButton.setBackgroundResource(resId3);
                okButton.setOnClickListener(this);
            }
        }

        int cancelBtnResId = resources.getIdentifier(AppHelper.unscramble(""), XorDecoder.decode(""), packageName2);
        if (cancelBtnResId != 0) {
            cancelButton = (ImageButton) findViewById(cancelBtnResId);
            String prefix2 = AppHelper.unscramble("");
            switch (this.settings.iconStyle) {
                case 1:
                    prefix2 += XorDecoder.decode("");
                    break;
                case 2:
                    prefix2 += AppHelper.unscramble("");
                    break;
                case 3:
                    prefix2 += XorDecoder.decode("");
                    break;
                case 4:
                    prefix2 += XorDecoder.decode("");
                    break;
                case 5:
                    prefix2 += AppHelper.unscramble("");
                    break;
                case 6:
                    prefix2 += XorDecoder.decode("");
                    break;
                case 7:
                    prefix2 += AppHelper.unscramble("");
                    break;
                case 8:
                    prefix2 += AppHelper.unscramble("");
                    break;
                case 9:
                    prefix2 += XorDecoder.decode("");
                    break;
                case 10:
                    prefix2 += AppHelper.unscramble("");
                    break;
                case 11:
                    prefix2 += XorDecoder.decode("");
                    break;
                case 12:
                    prefix2 += AppHelper.unscramble("");
                    break;
                case 13:
                    prefix2 += XorDecoder.decode("");
                    break;
                case 14:
                    prefix2 += AppHelper.unscramble("");
                    break;
            }

            int resId4 = resources.getIdentifier(prefix2, XorDecoder.decode(""), packageName2);
            if (resId4 == 0) {
                resId4 = resources.getIdentifier(AppHelper.unscramble(""), XorDecoder.decode(""), packageName2);
            }

            if (cancelButton != null) {
                cancelButton.setBackgroundResource(resId4);
                cancelButton.setOnClickListener(this);
            }
        }

        // A non-empty hintOverride is shown as text; otherwise a hint image is stretched across
        // the screen width.
        if (this.settings.hintOverride != null && !this.settings.hintOverride.equals("")) {
            TextView hintTextView = (TextView) findViewById(resources.getIdentifier(
                    AppHelper.unscramble(""), XorDecoder.decode(""), packageName2));
            hintTextView.setText(this.settings.hintOverride);
        } else {
            int layoutIdRes = resources.getIdentifier(AppHelper.unscramble(""), XorDecoder.decode(""), packageName2);
            String layoutPrefix = AppHelper.unscramble("");
            if (this.settings.iconStyle != 0) {
                layoutPrefix += XorDecoder.decode("");
            }
            int layoutResId = resources.getIdentifier(layoutPrefix, AppHelper.unscramble(""), packageName2);
            ImageView hintImageView = (ImageView) findViewById(layoutIdRes);
            if (hintImageView != null) {
                hintImageView.setBackgroundResource(layoutResId);
                WindowManager wm = (WindowManager) this.context.getSystemService(XorDecoder.decode(""));
                int width = wm.getDefaultDisplay().getWidth();
                // The width is divided by 100 before multiplying, so the remainder is dropped: a
                // 1080-pixel width gives 10 × 12 = 120 pixels in portrait and 10 × 7 = 70 in
                // landscape.
                int height = width / 100 * 12;
                boolean isLandscape = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (isLandscape) {
                    height = width / 100 * 7;
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                hintImageView.setLayoutParams(lp);
            }
        }

        int clearBtnResId = resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName2);
        clearButton = (ImageButton) findViewById(clearBtnResId);
        // The clear button is wired only when its id resolves; with showButtons off it is removed
        // from the layout instead of being hidden.
        if (clearBtnResId != 0) {
            if (showButtons) {
                clearButton.setOnClickListener(this);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        inputField = (EditText) findViewById(resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName2));
        // The text size from the layout is kept before any override, because the star markers in
        // the input row are sized from it.
        defaultTextSize = inputField.getTextSize();
        if (this.settings.textSizeSp > 0) {
            float defaultSizeSp = this.settings.textSizeSp;
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultSizeSp);
        }
        inputField.setHintTextColor(Color.GRAY);

        previewImage = (ImageView) findViewById(resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName2));
        inputRow = (LinearLayout) findViewById(resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName2));
        scrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName2));
        // With the buttons gone, the scroll view gets 8 dp side margins, converted to pixels for
        // the current density.
        if (!showButtons) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
            lp.setMargins(padding, 0, padding, 0);
        }

        String inputModeLogTag = AppHelper.unscramble("") + this.settings.inputMode;
        int logLevel = SdkCompat.versionFlag;

        // Restores input that the shared settings still hold from an earlier view, for example
        // after a configuration change. The layout is rebuilt only when typedBuffer is non-empty,
        // since it grows by one character per entered key.
        if (this.settings.typedBuffer.length() > 0) {
            // If the night-mode bit changed since the input was stored, the stored blocks are
            // discarded instead of being rebuilt, and the new mode is recorded for the next
            // comparison.
            if (this.settings.lastNightMode != getNightMode(this.context)) {
                if (this.settings.lastNightMode == 0) {
                    XorDecoder.decode("");
                }
                String nightModeLogTag = AppHelper.unscramble("");
                nightModeLogTag += this.settings.lastNightMode;
                nightModeLogTag += XorDecoder.decode("");
                nightModeLogTag += getNightMode(this.context);

                this.settings.lastNightMode = getNightMode(this.context);
                this.settings.cipherData = null;
                this.settings.inputLength = 0;
                this.settings.typedBuffer = "";
            } else {
                // Any inputMode other than 0, 2, 3 and 4 shows one text marker per typed character
                // and never decrypts the stored blocks.
                if (this.settings.inputMode != 0 && this.settings.inputMode != 2
                        && this.settings.inputMode != 3 && this.settings.inputMode != 4) {
                    if (this.settings.typedBuffer.length() > 0) {
                        for (int i = 0; i < this.settings.typedBuffer.length(); i++) {
                            SizeAwareTextView starView = new SizeAwareTextView(this, getContext(), 1);
                            starView.setText("");
                            starView.setTextColor(Color.BLACK);
                            float textSize = defaultTextSize;
                            if (this.settings.shrinkPercent > 0) {
                                starView.setTextSize((float) (currentKeypad.getScaleRate()
                                        * (textSize * (100 - this.settings.shrinkPercent) / 100.0f) * 0.75));
                            } else {
                                starView.setTextSize(textSize);
                            }
                            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textLayoutParams.leftMargin = textLayoutParams.rightMargin = (int) (density * 2);
                            starView.setLayoutParams(textLayoutParams);
                            inputRow.addView(starView);

                            // Each pass also resets the preview image to the same fixed drawable,
                            // so no glyph of an earlier key stays visible.
                            int emptyResId = this.context.getResources().getIdentifier("",
                                    XorDecoder.decode(""), this.context.getPackageName());
                            Drawable emptyDrawable = this.context.getResources().getDrawable(emptyResId);
                            if (previewImage != null) {
                                previewImage.setImageDrawable(emptyDrawable);
                            }
                        }
                        addSeparatorToInput();
                    }
                } else {
                    // Image modes rebuild each glyph from the stored cipher blocks. Block i is
                    // bytes 16·i to 16·i+15 of cipherData, so cipherData must hold at least 16 ×
                    // inputLength bytes.
                    byte[] eSeedBlock = new byte[16];
                    String lastPlainChar = null;
                    if (this.settings.inputLength > 0) {
                        for (int i = 0; i < this.settings.inputLength; i++) {
                            Drawable imgDrawable;
                            // Modes 2 and 3 load one fixed image for every position. Mode 4
                            // decrypts only the last block and uses another fixed image for the
                            // earlier positions.
                            if ((this.settings.inputMode != 2 && this.settings.inputMode != 3) || i == this.settings.inputLength) {
                                if (this.settings.inputMode != 4 || i == this.settings.inputLength - 1) {
                                    System.arraycopy(this.settings.cipherData, i * 16, eSeedBlock, 0, 16);
                                    byte[] decrypted = this.crypto.decrypt(eSeedBlock);
                                    int keypadId = decrypted[0];
                                    int selectedKeyPosition = decrypted[1];

                                    // Reverses the packing done in onButtonReleased, where byte 0
                                    // is keypad type + 1 and byte 1 is key index + 1. A space
                                    // block (6, 37) decrypts to keypad index 5 and position 36.
                                    int keypadIndex = keypadId - 1;
                                    int charPosition = selectedKeyPosition - 1;

                                    int charCode = 0;
                                    switch (keypadIndex) {
                                        case 4:
                                            charCode = TransKeyActivity.x[charPosition];
                                            break;
                                        case 5:
                                            charCode = TransKeyActivity.A[charPosition];
                                            break;
                                        case 6:
                                            charCode = TransKeyActivity.u[charPosition];
                                            break;
                                        case 7:
                                            charCode = TransKeyActivity.z[charPosition];
                                            break;
                                        case 8:
                                            charCode = TransKeyActivity.v[charPosition];
                                            break;
                                        case 9:
                                            charCode = TransKeyActivity.w[charPosition];
                                            break;
                                    }

                                    // The table value is passed through KeyCipher.permuteShort
                                    // before it is read as a character, and the character class
                                    // then picks the glyph name.
                                    charCode = KeyCipher.permuteShort(charCode);

                                    char plainChar = (char) charCode;
                                    if (Character.isLowerCase(plainChar)) {
                                        // Letters are named by their offset in the alphabet: a
                                        // decoded 'c' gives keyLabels[0] + 2, and 'C' gives
                                        // keyLabels[1] + 2.
                                        lastPlainChar = keyLabels[0] + (plainChar - 'a');
                                    } else if (Character.isUpperCase(plainChar)) {
                                        lastPlainChar = keyLabels[1] + (plainChar - 'A');
                                    } else if (Character.isDigit(plainChar)) {
                                        lastPlainChar = keyLabels[2] + charPosition;
                                    } else if (Character.isWhitespace(plainChar)) {
                                        lastPlainChar = AppHelper.unscramble("");
                                    } else {
                                        // Symbols at positions 10 to 20 share the digit prefix.
                                        // Positions from 21 up are renumbered as
                                        // selectedKeyPosition − 12, one less than the position, so
                                        // byte 25 gives position 24 and the name keyLabels[3] +
                                        // 13.
                                        if (charPosition >= 10 && charPosition < 21) {
                                            lastPlainChar = keyLabels[2] + charPosition;
                                        } else {
                                            if (charPosition >= 21) {
                                                charPosition = selectedKeyPosition - 12;
                                            }
                                            lastPlainChar = keyLabels[3] + charPosition;
                                        }
                                    }

                                    int resId = resources.getIdentifier(lastPlainChar, XorDecoder.decode(""), this.context.getPackageName());
                                    imgDrawable = resources.getDrawable(resId);
                                } else {
                                    int resId = resources.getIdentifier("",
                                            XorDecoder.decode(""), getContext().getPackageName());
                                    imgDrawable = resources.getDrawable(resId);
                                }
                            } else {
                                int resId = resources.getIdentifier("",
                                        AppHelper.unscramble(""), getContext().getPackageName());
                                imgDrawable = resources.getDrawable(resId);
                            }
                            // The last decoded glyph name is kept in currentImageName; in modes 2
                            // and 3 nothing in this loop assigns lastPlainChar.
                            currentImageName = lastPlainChar;
                            KeyView keyView = new KeyView(this, getContext(), 2);
                            // With shrinkPercent set, the glyph is sized as intrinsic size × (100
                            // − percent) / 100 × scale rate: a 60-pixel image, 20 percent and rate
                            // 1.5 give 48 × 1.5 = 72 pixels.
                            if (this.settings.shrinkPercent > 0) {
                                int w = imgDrawable.getIntrinsicWidth();
                                float scaledW = (w * (100 - this.settings.shrinkPercent)) / 100.0f;
                                int width = (int) (scaledW * currentKeypad.getScaleRate());
                                int h = imgDrawable.getIntrinsicHeight();
                                float scaledH = (h * (100 - this.settings.shrinkPercent)) / 100.0f;
                                int height = (int) (scaledH * currentKeypad.getScaleRate());
                                LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(width, height);
                                keyView.setLayoutParams(keyLayoutParams);
                            }
                            keyView.setImageDrawable(imgDrawable);
                            inputRow.addView(keyView);

                            // The preview image shows the large version of the glyph, looked up
                            // under naviImagePrefix plus the glyph name; it is left unchanged
                            // while no name has been decoded.
                            if (previewImage != null) {
                                String lastPlainCharString = lastPlainChar;
                                int navigImageResId = resources.getIdentifier("" + naviImagePrefix +
                                        lastPlainCharString, AppHelper.unscramble(""), this.context.getPackageName());
                                if (lastPlainChar != null) {
                                    Drawable navigImage = resources.getDrawable(navigImageResId);
                                    previewImage.setImageDrawable(navigImage);
                                }
                            }
                        }
                        addSeparatorToInput();
                    }
                }
            }
        }

        // Drops any separator pair and adds a fresh one so that the caret marker sits after the
        // last glyph, whether or not input was restored.
        removeSeparator(inputRow);
        addSeparatorToInput();
        updateState();

        // A pool of up to five streams is created only with sound on; soundId stays 0 when the
        // sound resource is missing, and playKeySound checks for that.
        if (this.settings.soundEnabled) {
            Context sContext = this.context;
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            int soundId2 = resources.getIdentifier(XorDecoder.decode(""),
                    AppHelper.unscramble(""), sContext.getPackageName());
            if (soundId2 != 0) {
                soundId = soundPool.load(sContext, soundId2, 1);
            }
        }
    }

    /**
     * Returns only the night bits of the current uiMode, so other uiMode bits never count as a
     * night-mode change.
     */
    public static int getNightMode(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * Removes the first SeparatorView and the child right after it, which in non-compact mode is
     * the invisible spacer added with it; the loop stops after the first match. getChildAt returns
     * null past the end, so a trailing separator is removed alone.
     */
    public static void removeSeparator(LinearLayout horizontalLayout) {
        int n = horizontalLayout.getChildCount();
        for (int i = 0; i < n; ++i) {
            View viewA = horizontalLayout.getChildAt(i);
            View viewB = horizontalLayout.getChildAt(i + 1);
            if (viewA instanceof SeparatorView) {
                horizontalLayout.removeView(viewA);
                if (viewB != null) {
                    horizontalLayout.removeView(viewB);
                }
                break;
            }
        }
    }

    @Override
    public final void onButtonPressed(RepeatingImageView keyView) {
        Resources resources = this.resources;
        Context context = this.context;
        // Reads the window's visible frame, so setWindow must have been called before the first
        // key press, or this dereferences a null window.
        getStatusBarHeight();
        String logTag = XorDecoder.decode("");
        logTag += statusBarTop;
        int logLevel = SdkCompat.versionFlag;
        hidePreviews();
        if (keyView == null) {
            return;
        }
        // Once inputLength reaches requiredLength no preview is shown, matching onButtonReleased,
        // which rejects further keys at that count.
        if (settings.requiredLength <= settings.inputLength) {
            return;
        }

        int actionCode = keyView.mode;
        String bgResourceName = KeypadUtil.keyLabel(currentKeypad.keypadType, actionCode);
        int bgResourceId = resources.getIdentifier(bgResourceName,
                AppHelper.unscramble(""), getContext().getPackageName());

        int[] xy = new int[2];
        keyView.getLocationOnScreen(xy);
        int x = xy[0];
        Rect rect = new Rect();
        keyView.getGlobalVisibleRect(rect);
        int y = rect.top;

        int keyElement = keyView.downX;

        Button popupTextView = null;
        // For every keypad type other than 4, the bubble follows the key's column in downX: column
        // 0 uses the left-edge image, 10 the right-edge image, and any other column the middle
        // image.
        Drawable bgDrawable = scaledBackground;
        if (currentKeypad.keypadType != 4) {
            if (keyElement == 0) {
                bgDrawable = baseIcon;
            } else if (keyElement != 10) {
                bgDrawable = altIcon;
            } else {
                bgDrawable = enterIcon;
            }
        }

        // An existing tag 0 child is made visible again and reused; a new Button is created only
        // on the first press, and added below when the layer had no children.
        if (popupLayer != null) {
            int childCount = popupLayer.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View childView = popupLayer.getChildAt(i);
                    Object tagObj = childView.getTag();
                    if (tagObj != null && (Integer) tagObj == 0) {
                        popupTextView = (Button) childView;
                        popupTextView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (popupTextView == null) {
                popupTextView = new Button(context);
                popupTextView.setTag(0);
            }

            if (bgDrawable != null) {
                popupTextView.setBackgroundDrawable(bgDrawable);
                RelativeLayout.LayoutParams textViewLayoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                int w = bgDrawable.getIntrinsicWidth();
                int h = bgDrawable.getIntrinsicHeight();
                int width = (int) (w * currentKeypad.getScaleRate());
                int height = (int) (h * currentKeypad.getScaleRate());
                // Keypad type 4 places only the bubble, at the key's pendingTouches offset and its
                // top minus the status bar, and skips the label image.
                if (currentKeypad.keypadType == 4) {
                    int rightMargin = keyView.pendingTouches;
                    int topMargin = y - statusBarTop;
                    textViewLayoutParams.width = width;
                    textViewLayoutParams.height = height;
                    textViewLayoutParams.setMargins(rightMargin, topMargin, 0, 0);
                    if (childCount == 0) {
                        popupLayer.addView(popupTextView, textViewLayoutParams);
                    } else {
                        popupTextView.setLayoutParams(textViewLayoutParams);
                    }
                    return;
                }

                // The bubble is 1.625 times the scaled key width: an 80-pixel key at scaleX 1
                // gives 80 + 50 = 130 pixels, and its height is the scaled background height times
                // scaleFactor.
                int keyWidth = keyView.getWidth();
                int fullIconWidth = (int) (keyWidth * currentKeypad.getScaleX());
                int extraWidth = (int) (fullIconWidth * 0.625);
                int popupWidth = fullIconWidth + extraWidth;
                int popupHeight = (int) (height * scaleFactor);

                // The bubble rises 70 percent of its height above the key top, counted in window
                // coordinates: key top 1500, height 200 and status bar 60 give 1500 − (140 + 60) =
                // 1300.
                int topMargin = (int) (y - (popupHeight * 0.7 + statusBarTop));
                int leftMargin;
                // The widening goes outward from the screen edge: a column-0 key keeps its left
                // edge, a column-10 key moves left by the full 50 pixels, and middle keys move
                // left by 25 to stay centred.
                if (keyElement == 0) {
                    leftMargin = x;
                } else if (keyElement == 10) {
                    leftMargin = x - extraWidth;
                } else {
                    leftMargin = x - extraWidth / 2;
                }
                // Subtracts the left offset of the visible frame, so a navigation bar on the left
                // does not push the bubble right.
                leftMargin -= getLeftSoftBarSize();

                textViewLayoutParams.width = popupWidth;
                textViewLayoutParams.height = popupHeight;
                textViewLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
                if (childCount == 0) {
                    popupLayer.addView(popupTextView, textViewLayoutParams);
                } else {
                    popupTextView.setLayoutParams(textViewLayoutParams);
                }

                // Second popup layer (tag 1) holds the key label image centred over the bubble
                childCount = popupLayer.getChildCount();
                popupTextView = null;
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childView = popupLayer.getChildAt(i);
                        Object tagObj = childView.getTag();
                        if (tagObj != null && (Integer) tagObj == 1) {
                            popupTextView = (Button) childView;
                            popupTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (popupTextView == null) {
                    popupTextView = new Button(context);
                    popupTextView.setTag(1);
                }

                RelativeLayout.LayoutParams labelLayoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                // The label image is the key's own glyph, named by KeypadUtil.keyLabel from the
                // keypad type and key code.
                Drawable bgDrawable2 = resources.getDrawable(bgResourceId);
                popupTextView.setBackgroundDrawable(bgDrawable2);

                double sizeFactor = 1.0;
                int labelWidth = (int) (bgDrawable2.getIntrinsicWidth() * sizeFactor);
                int labelHeight = (int) (bgDrawable2.getIntrinsicHeight() * sizeFactor);
                int width2 = (int) (labelWidth * currentKeypad.getScaleRate());
                int height2 = (int) (labelHeight * currentKeypad.getScaleRate());
                labelLayoutParams.width = width2;
                labelLayoutParams.height = height2;

                // In landscape the label moves a quarter of the extra width toward the key on edge
                // keys. In portrait the vertical offset uses 1.5 instead of 1.1 times the centring
                // offset.
                double verticalMargin = 1.1;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (keyElement == 0) {
                        leftMargin -= extraWidth / 4;
                    } else if (keyElement == 10) {
                        leftMargin += extraWidth / 4;
                    }
                } else {
                    verticalMargin = 1.5;
                }
                // Centres the label across the bubble: a 130-pixel bubble and 70-pixel label give
                // an offset of 30, placed 45 pixels down in portrait or 33 in landscape.
                int centerOffset = (popupWidth - width2) / 2;

                labelLayoutParams.setMargins(leftMargin + centerOffset,
                        topMargin + (int) (centerOffset * verticalMargin), 0, 0);
                // The label is added only when the bubble is the layer's only child; otherwise the
                // existing tag 1 child just gets new layout params.
                if (childCount == 1) {
                    popupLayer.addView(popupTextView, labelLayoutParams);
                } else {
                    popupTextView.setLayoutParams(labelLayoutParams);
                }
            }
        }
    }

    @Override
    public final void onButtonReleased(RepeatingImageView keyView) {
        // hideDelay is given in seconds: a value of 2 posts hideTask 2000 ms after a key is
        // entered.
        final int DEFAULT_DELAY = mode;
        String dialogTitle = title;
        ImageView previewImage = this.previewImage;
        Resources resources = this.resources;
        Context context = this.context;
        LinearLayout inputRow = this.inputRow;
        KeypadSettings settings = this.settings;

        int actionCode = keyView.mode;

        // Code -9 ends here before any sound, vibration or state change.
        if (actionCode == -9) {
            return;
        }

        playKeySound();
        if (settings.keyFeedbackEnabled) {
            TransKeyUtil.vibrate(settings.keyFeedbackValue, settings.keyFeedbackOption, context);
        }

        // Breaking out of this block skips straight to the common state refresh below
        inputHandling:
        {
            // Backspace removes the separator pair first so that the last child is the newest
            // glyph, deletes it, then puts the separator back and scrolls to the end.
            if (actionCode == -8) {
                if (settings.inputMode != 0 && settings.inputMode != 2
                        && settings.inputMode != 3 && settings.inputMode != 4) {
                    handler.removeCallbacks(hideTask);
                    if (settings.separatorEnabled) {
                        removeSeparator(inputRow);
                    }
                    int childCount = inputRow.getChildCount();
                    if (childCount > 0) {
                        inputRow.removeViewAt(childCount - 1);
                        if (settings.separatorEnabled) {
                            addSeparator(inputRow);
                        }
                        scrollToEnd();
                    } else if (childCount == 0) {
                        addSeparatorToInput();
                    }
                } else {
                    handler.removeCallbacks(hideTask);
                    if (settings.separatorEnabled) {
                        removeSeparator(inputRow);
                    }
                    int childCount = inputRow.getChildCount();
                    if (childCount > 0) {
                        inputRow.removeViewAt(childCount - 1);
                        addSeparatorToInput();
                        scrollToEnd();
                    } else if (childCount == 0) {
                        addSeparatorToInput();
                    }
                }
                // Cipher data is trimmed only while typedBuffer has characters, keeping the block
                // count, inputLength and buffer length in step. Three blocks (48 bytes) shrink to
                // a new 32-byte copy with inputLength 2; the last block sets the data to null and
                // the length to 0.
                if (settings.typedBuffer.length() > 0) {
                    try {
                        if (settings.inputLength > 1) {
                            byte[] backuparry = new byte[16 * (settings.inputLength - 1)];
                            System.arraycopy(settings.cipherData, 0, backuparry, 0, backuparry.length);
                            settings.cipherData = backuparry;
                            settings.inputLength--;
                        } else {
                            settings.cipherData = null;
                            settings.inputLength = 0;
                        }
                    } catch (Exception e) {
                        // A failure ends input through completeInput with the exception message as
                        // the error, and the typed buffer is left untouched.
                        completeInput(e.getMessage());
                        String logTag = AppHelper.unscramble("") + e.getStackTrace().toString();
                        int logLevel = SdkCompat.versionFlag;
                        break inputHandling;
                    }
                    settings.typedBuffer = settings.typedBuffer.substring(0, settings.typedBuffer.length() - 1);
                }
                if (previewImage != null) {
                    previewImage.setImageDrawable(null);
                }
            } else if (actionCode == -6) {
                AppHelper.unscramble("");
                int logLevel = SdkCompat.versionFlag;
                switch (this.currentKeypad.keypadType) {
                    case 5:
                        switchKeypad(6);
                        break;
                    case 6:
                        if (settings.toggleAllowed) {
                            if (!toggled) {
                                toggled = true;
                                settings.toggledFlag = true;

                                String newLabel = XorDecoder.decode("");
                                currentKeypad.keyButtons[33].setContentDescription(AppHelper.unscramble(""));
                                XorDecoder.decode("");
                                String labelResName = newLabel + AppHelper.unscramble("");
                                currentKeypad.applyKeyBackground(currentKeypad.keyButtons[33], newLabel, labelResName);
                                switchKeypad(6);
                            } else {
                                toggled = false;
                                settings.toggledFlag = false;
                                String newLabel = XorDecoder.decode("");
                                currentKeypad.keyButtons[33].setContentDescription(AppHelper.unscramble(""));
                                XorDecoder.decode("");
                                String labelResName = newLabel + AppHelper.unscramble("");
                                currentKeypad.applyKeyBackground(currentKeypad.keyButtons[33], newLabel, labelResName);
                                switchKeypad(5);
                            }
                        } else {
                            currentKeypad.keyButtons[33].setContentDescription(XorDecoder.decode(""));
                            switchKeypad(5);
                        }
                        break;
                    case 7:
                        switchKeypad(8);
                        break;
                    case 8:
                        if (settings.toggleAllowed) {
                            if (!toggled) {
                                toggled = true;
                                settings.toggledFlag = true;

                                String newLabel = AppHelper.unscramble("");
                                currentKeypad.keyButtons[33].setContentDescription(XorDecoder.decode(""));
                                AppHelper.unscramble("");
                                String labelResName = newLabel + XorDecoder.decode("");
                                currentKeypad.applyKeyBackground(currentKeypad.keyButtons[33], newLabel, labelResName);
                                switchKeypad(8);
                            } else {
                                toggled = false;
                                settings.toggledFlag = false;
                                String newLabel = AppHelper.unscramble("");
                                currentKeypad.keyButtons[33].setContentDescription(XorDecoder.decode(""));
                                AppHelper.unscramble("");
                                String labelResName = newLabel + XorDecoder.decode("");
                                currentKeypad.applyKeyBackground(currentKeypad.keyButtons[33], newLabel, labelResName);
                                switchKeypad(7);
                            }
                        } else {
                            currentKeypad.keyButtons[33].setContentDescription(AppHelper.unscramble(""));
                            switchKeypad(7);
                        }
                        break;
                }
            } else if (actionCode == -5) {
                if (settings.clearAllEnabled) {
                    if (previewImage != null) {
                        previewImage.setImageDrawable(null);
                    }
                    inputRow.removeAllViews();
                    settings.cipherData = null;
                    settings.inputLength = 0;
                    settings.typedBuffer = "";
                    if (toast != null) {
                        toast.cancel();
                    }
                    handler.removeCallbacks(hideTask);
                    addSeparatorToInput();
                    updateState();
                    return;
                }

                if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
                    showMaxLengthMessage();
                } else {
                    completeInput(null);
                }
                AppHelper.unscramble("");
                int logLevel = SdkCompat.versionFlag;
                return;
            } else if (actionCode == -10) {
                cancelInput();
                return;
            } else if (actionCode == -1) {
                if (!settings.autoShiftEnabled) {
                    switchKeypad(currentKeypad.keypadType);
                } else {
                    switch (currentKeypad.keypadType) {
                        case 5:
                        case 6:
                            switchKeypad(7);
                            break;
                        case 7:
                        case 8:
                            switchKeypad(5);
                            break;
                    }
                }
            } else if (actionCode == -2) {
                if (!settings.dialogMode) {
                    String logTag = XorDecoder.decode("") + settings.dialogMode;
                    int logLevel = SdkCompat.versionFlag;
                    if (currentKeypad.keypadType != 9) {
                        settings.returnKeypad = currentKeypad.keypadType;
                        switchKeypad(9);
                    }
                } else {
                    String btnTitle = AppHelper.unscramble("");
                    switch (settings.iconStyle) {
                        case 0:
                            btnTitle = AppHelper.unscramble("");
                            break;
                        case 2:
                            btnTitle = XorDecoder.decode("");
                            break;
                    }
                    String dialogMessage = XorDecoder.decode("");
                    if (settings.dialogMessage != null && settings.dialogMessage.length() > 0) {
                        dialogMessage = settings.dialogMessage;
                    }
                    if (dialogTitle != null && dialogTitle.length() > 0) {
                        new AlertDialog.Builder(context).setTitle(dialogTitle).setMessage(dialogMessage).setPositiveButton(btnTitle, new DismissDialogListener(9)).show();
                    } else {
                        new AlertDialog.Builder(context).setTitle(dialogMessage).setPositiveButton(btnTitle, new DismissDialogListener(3)).show();
                    }
                }
            } else if (actionCode == -3) {
                if (!settings.dialogMode) {
                    // A returnKeypad of 0 means nothing was saved, and keypad 5 is used.
                    if (settings.returnKeypad == 0) {
                        settings.returnKeypad = 5;
                    }
                    switchKeypad(settings.returnKeypad);
                }
            } else {
                // When spaceIgnored is set, space returns without adding a block and without the
                // state refresh.
                if (settings.spaceIgnored && actionCode == -4) {
                    return;
                }
                XorDecoder.decode("");
                int logLevel = SdkCompat.versionFlag;

                if (actionCode >= 0 || actionCode == -4) {
                    byte[] pti = new byte[16];

                    // When the input is full, nothing is added. Without errorText the block is
                    // left silently; otherwise the message appears as a toast or a dialog and any
                    // preview bubbles are hidden.
                    if (settings.requiredLength <= settings.inputLength) {
                        if (settings.errorText == null || settings.errorText.length() == 0) {
                            break inputHandling;
                        }
                        if (settings.useToast) {
                            String toastMessage = settings.minLength + XorDecoder.decode("");
                            if (settings.errorText != null && settings.errorText.length() > 0) {
                                toastMessage = settings.errorText;
                            }
                            if (toast != null) {
                                toast.setText(toastMessage);
                            } else {
                                toast = Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);
                            }

                            // The toast is lifted by a tenth of the keypad display height: a
                            // 1920-pixel display gives a y offset of −192.
                            int DEFAULT_TOAST_HEIGHT = 0;
                            int offy = DEFAULT_TOAST_HEIGHT - currentKeypad.displayInfo.height / 10;
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offy);
                            toast.show();
                        } else {
                            String exceedMessage = settings.minLength + AppHelper.unscramble("");
                            if (settings.errorText != null) {
                                exceedMessage = settings.errorText;
                            }

                            String btnTitle = XorDecoder.decode("");
                            switch (settings.iconStyle) {
                                case 0:
                                    btnTitle = XorDecoder.decode("");
                                    break;
                                case 2:
                                    btnTitle = AppHelper.unscramble("");
                                    break;
                            }

                            if (dialogTitle != null && dialogTitle.length() > 0) {
                                new AlertDialog.Builder(context).setTitle(dialogTitle).setMessage(exceedMessage).setPositiveButton(btnTitle, new DismissDialogListener(5)).show();
                            } else {
                                new AlertDialog.Builder(context).setTitle(exceedMessage).setPositiveButton(btnTitle, new DismissDialogListener(1)).show();
                            }
                        }
                        hidePreviews();
                        break inputHandling;
                    } else {
                        // The plaintext block records where the key sits: byte 0 is keypad type +
                        // 1 and byte 1 is key code + 1, so key 3 on keypad 7 gives (8, 4). Bytes 2
                        // to 15 are random with randomPadding and zero otherwise.
                        pti[0] = (byte) (currentKeypad.keypadType + 1);
                        pti[1] = (byte) (actionCode + 1);

                        if (randomPadding) {
                            RandomHolder byteHelper = RandomHolder.instance;
                            byte[] dummy = new byte[14];
                            byteHelper.random.nextBytes(dummy);
                            System.arraycopy(dummy, 0, pti, 2, 14);
                        }

                        // Space is always stored as (6, 37), whatever keypad it came from; the
                        // rebuild code reads that back as keypad index 5, position 36.
                        if (keyView.mode == -4) {
                            pti[0] = (byte) 6;
                            pti[1] = (byte) 37;
                        }

                        try {
                            byte[] eSeedBlock = crypto.encrypt(pti);
                            // Appends by copying into a new array of 16 × (n + 1) bytes, so the
                            // code expects encrypt to return exactly 16 bytes. With two stored
                            // blocks, the old 32 bytes go first and the new block fills bytes 32
                            // to 47.
                            if (settings.inputLength > 0) {
                                byte[] intBuf = new byte[16 * (settings.inputLength + 1)];
                                System.arraycopy(settings.cipherData, 0, intBuf, 0, settings.cipherData.length);
                                System.arraycopy(eSeedBlock, 0, intBuf, settings.cipherData.length, eSeedBlock.length);
                                settings.cipherData = intBuf;
                            } else {
                                settings.cipherData = eSeedBlock;
                            }
                            settings.inputLength++;
                        } catch (Exception e) {
                            completeInput(e.getMessage());
                            String logException = AppHelper.unscramble("") + e.getStackTrace().toString();
                            int exceptionLogLevel = SdkCompat.versionFlag;
                            break inputHandling;
                        }

                        XorDecoder.decode("");
                        if (actionCode != -4 && !settings.soundEnabled) {
                            AppHelper.unscramble("");
                        }

                        // Each entered key adds one random printable character from 33 to 125 to
                        // typedBuffer. If the random algorithm is missing, a zero character is
                        // added instead, so the length still counts keys.
                        char bullet = 0;
                        try {
                            SecureRandom secureRandom = SecureRandom.getInstance(AppHelper.unscramble(""));
                            bullet = (char) (secureRandom.nextInt(93) + 33);
                        } catch (NoSuchAlgorithmException e) {
                            String logException = XorDecoder.decode("") + e.getStackTrace().toString();
                            int exceptionLogLevel = SdkCompat.versionFlag;
                            bullet = '\0';
                        }
                        settings.typedBuffer = settings.typedBuffer + bullet;

                        // Text modes add a star marker, reset the preview image and, unless
                        // keepVisible is set, restart the hide timer; mode 4 does not reach this
                        // branch.
                        if (settings.inputMode != 0 && settings.inputMode != 2
                                && settings.inputMode != 3 && settings.inputMode != 4) {
                            AppHelper.unscramble("");

                            if (settings.separatorEnabled) {
                                removeSeparator(inputRow);
                            }
                            SizeAwareTextView starView = new SizeAwareTextView(this, getContext(), 0);
                            starView.setText("");
                            starView.setTextColor(Color.BLACK);
                            float textSize = defaultTextSize;
                            if (settings.shrinkPercent > 0) {
                                starView.setTextSize((float) (currentKeypad.getScaleRate()
                                        * (textSize * (100 - settings.shrinkPercent) / 100.0f) * 0.75));
                            } else {
                                starView.setTextSize(textSize);
                            }
                            LinearLayout.LayoutParams textLayoutParams =
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                            textLayoutParams.leftMargin = textLayoutParams.rightMargin = (int) (density * 2);
                            starView.setLayoutParams(textLayoutParams);
                            inputRow.addView(starView);
                            int emptyResId = this.context.getResources().getIdentifier(
                                    "",
                                    XorDecoder.decode(""), this.context.getPackageName());
                            Drawable emptyDrawable = this.context.getResources()
                                    .getDrawable(emptyResId);
                            if (previewImage != null) {
                                previewImage.setImageDrawable(emptyDrawable);
                            }
                            addSeparatorToInput();
                            hidePreviews();
                            if (!settings.keepVisible) {
                                handler.removeCallbacks(hideTask);

                                if (settings.inputMode != 4) {
                                    handler.postDelayed(hideTask, DEFAULT_DELAY * 1000);
                                }
                            }
                        } else {
                            // Image modes first mask the previous glyph, then add the new key's
                            // glyph and preview. In mode 3, once the row holds maxChildCount
                            // children, a fixed image is shown in place of the real glyph.
                            Drawable imgDrawable;
                            String lastPlainChar;
                            maskLastChar();

                            lastPlainChar = KeypadUtil.keyLabel(currentKeypad.keypadType, actionCode);
                            int imageResId = resources.getIdentifier(lastPlainChar,
                                    XorDecoder.decode(""), getContext().getPackageName());
                            imgDrawable = resources.getDrawable(imageResId);
                            if (settings.inputMode == 3
                                    && inputRow != null
                                    && inputRow.getChildCount() >= settings.maxChildCount) {
                                int resId0 = resources.getIdentifier("",
                                        AppHelper.unscramble(""), getContext().getPackageName());
                                imgDrawable = resources.getDrawable(resId0);
                            }

                            if (settings.separatorEnabled) {
                                removeSeparator(inputRow);
                            }
                            KeyView keyView2 = new KeyView(this, getContext(), 0);

                            if (settings.shrinkPercent > 0) {
                                int w = imgDrawable.getIntrinsicWidth();
                                float scaledW = (w * (100 - settings.shrinkPercent)) / 100.0f;
                                int width = (int) (scaledW * currentKeypad.getScaleRate());
                                int h = imgDrawable.getIntrinsicHeight();
                                float scaledH = (h * (100 - settings.shrinkPercent)) / 100.0f;
                                int height = (int) (scaledH * currentKeypad.getScaleRate());
                                LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(
                                        width, height);
                                keyView2.setLayoutParams(keyLayoutParams);
                            }
                            keyView2.setImageDrawable(imgDrawable);
                            inputRow.addView(keyView2);
                            currentImageName = lastPlainChar;

                            if (previewImage != null) {
                                // A missing preview resource gives id 0, and then the preview
                                // image is left as it was.
                                int drawableId = resources.getIdentifier("" + naviImagePrefix
                                                + lastPlainChar,
                                        XorDecoder.decode(""), getContext().getPackageName());
                                Drawable imageDrawable = null;
                                if (drawableId != 0) {
                                    imageDrawable = resources.getDrawable(drawableId);
                                }
                                if (imageDrawable != null) {
                                    previewImage.setImageDrawable(imageDrawable);
                                }
                            }

                            // With keepVisible, the new glyph is masked at once; otherwise the
                            // hide timer restarts, except in mode 4, where no timer is posted.
                            if (settings.keepVisible) {
                                maskLastChar();
                            } else {
                                handler.removeCallbacks(hideTask);
                                if (settings.inputMode != 4) {
                                    handler.postDelayed(hideTask, DEFAULT_DELAY * 1000);
                                }
                            }

                            addSeparatorToInput();
                        }
                    }
                }

                // An unlocked shift lasts for one key: after a key is added, keypad 6 returns to 5
                // and 8 to 7. A locked shift keeps the shifted keypad.
                if (settings.toggleAllowed) {
                    if (!toggled) {
                        switch (currentKeypad.keypadType) {
                            case 6:
                                switchKeypad(5);
                                break;
                            case 8:
                                switchKeypad(7);
                                break;
                        }
                    }
                }
            }
        }

        AppHelper.unscramble("");
        int logLevel = SdkCompat.versionFlag;

        updateState();

        // With clearAllEnabled, input finishes on its own as soon as inputLength reaches
        // requiredLength, going through the same minimum-length check as the done key.
        if (settings.clearAllEnabled) {
            if (settings.requiredLength == settings.inputLength) {
                if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
                    showMaxLengthMessage();
                } else {
                    completeInput(null);
                }
                XorDecoder.decode("");
            }
        }
    }

    /**
     * Syncs the hint and clear button with the input count: with no keys, the hint shows and the
     * clear button is hidden but keeps its space; with keys, the hint is blanked and the button
     * shown. The special-key step runs only while more keys may be entered.
     */
    public final void updateState() {
        if (settings.inputLength == 0) {
            if (inputField != null) {
                if (settings.textSizeSp > 0) {
                    float defaultSizeSp = settings.textSizeSp;
                    inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultSizeSp);
                }
                inputField.setHintTextColor(Color.GRAY);
                inputField.setHint(settings.hintText);
            }
            if (clearButton != null) {
                if (showButtons) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (inputField != null) {
                inputField.setHint("");
            }
            if (clearButton != null) {
                if (showButtons) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }

        if (settings.requiredLength > settings.inputLength) {
            if (currentKeypad != null) {
                if (settings != null) {
                    if (currentKeypad.keypadType != 4 && settings.requiredLength == settings.inputLength) {
                        View specialKey = currentKeypad.findSpecialKey();
                        if (specialKey != null) {
                            specialKey.setClickable(false);
                        }
                    } else {
                        View specialKey = currentKeypad.findSpecialKey();
                        if (specialKey != null) {
                            specialKey.setClickable(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * In modes 2 and 4, once the row has more than maskThreshold children, the newest glyph is
     * swapped for the mask image. The separator pair is removed first so that the last child is
     * the glyph. Other modes only hide the preview bubbles.
     */
    public final void maskLastChar() {
        Resources resources = this.resources;
        LinearLayout inputRow = this.inputRow;
        KeypadSettings settings = this.settings;
        if (settings.inputMode == 2 || settings.inputMode == 4) {
            if (settings.separatorEnabled) {
                removeSeparator(inputRow);
            }
            int childCount = inputRow.getChildCount();
            if (childCount > settings.maskThreshold) {
                if (settings.inputMode == 4) {
                    if (childCount >= 1) {
                        inputRow.removeViewAt(childCount - 1);
                    }
                } else {
                    inputRow.removeViewAt(childCount - 1);
                }
                Drawable maskDrawable = resources.getDrawable(resources.getIdentifier("", AppHelper.unscramble(""),
                        getContext().getPackageName()));
                KeyView maskView = new KeyView(this, getContext(), 1);
                String logTag = XorDecoder.decode("") + settings.shrinkPercent;
                int logLevel = SdkCompat.versionFlag;
                if (settings.shrinkPercent > 0) {
                    int w = maskDrawable.getIntrinsicWidth();
                    float scaledW = (w * (100 - settings.shrinkPercent)) / 100.0f;
                    int width = (int) (scaledW * currentKeypad.getScaleRate());
                    int h = maskDrawable.getIntrinsicHeight();
                    float scaledH = (h * (100 - settings.shrinkPercent)) / 100.0f;
                    int height = (int) (scaledH * currentKeypad.getScaleRate());
                    maskView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                maskView.setImageDrawable(maskDrawable);
                // In mode 4 the mask is inserted at index childCount − 1, which after the removal
                // is the end of the row.
                if (settings.inputMode == 4) {
                    if (childCount >= 1) {
                        inputRow.addView(maskView, childCount - 1);
                    }
                } else {
                    inputRow.addView(maskView);
                }
                addSeparatorToInput();
            }
        }
        hidePreviews();
        AppHelper.unscramble("");
        int logLevel = SdkCompat.versionFlag;
    }

    public final void hidePreviews() {
        if (popupLayer != null) {
            int childCount = popupLayer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = popupLayer.getChildAt(i);
                childView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Appends the caret separator to the given row. Compact mode adds only the filled separator;
     * other modes add a 2-pixel separator followed by an invisible image of the same size, the
     * pair that removeSeparator deletes.
     */
    public final void addSeparator(LinearLayout layout) {
        SeparatorView separator = new SeparatorView(context);
        ImageView whiteSeparator = new ImageView(context);

        if (firstRow && compact) {
            separator.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        } else if (!compact) {
            separator.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        if (compact) {
            separator.filled = true;
            int separatorId = context.getResources().getIdentifier(
                    "",
                    XorDecoder.decode(""), context.getPackageName());
            Drawable selection = context.getResources().getDrawable(separatorId);
            separator.setBackgroundDrawable(selection);

            if (settings.shrinkPercent > 0) {
                int w = selection.getIntrinsicWidth();
                int h = selection.getIntrinsicHeight();
                float scaledW = (w * (100 - settings.shrinkPercent)) / 100.0f;
                int newWidth = (int) (scaledW * currentKeypad.getScaleRate());
                int height = (int) ((h * (100 - settings.shrinkPercent)) / 100.0f * currentKeypad
                        .getScaleRate());
                // A shrunk separator taller than the input field is scaled to 75 percent of the
                // field height, keeping its aspect: 50 × 100 in an 80-pixel field gives factor
                // 0.6, so 30 × 60. A field height of 0, as before layout, skips the clamp.
                int h2 = inputField.getHeight();
                float height1 = height;
                if (height1 > h2) {
                    if ((double) h2 != 0.0) {
                        double d = h2 * 0.75 / height;
                        newWidth = (int) ((float) d * newWidth);
                        height = (int) ((float) d * height);
                    }
                }
                separator.setLayoutParams(new LinearLayout.LayoutParams(newWidth, height));
            }
        } else {
            separator.filled = false;
            int separatorId = context.getResources().getIdentifier(
                    "",
                    AppHelper.unscramble(""), context.getPackageName());
            Drawable separatorDrawable = context.getResources().getDrawable(separatorId);
            whiteSeparator.setImageDrawable(separatorDrawable);

            if (settings.shrinkPercent > 0) {
                int width = separatorDrawable.getIntrinsicWidth();
                int shrinkPercent = settings.shrinkPercent;
                float density = currentKeypad.getScaleRate();
                int height = separatorDrawable.getIntrinsicHeight();
                float scaledH = (height * (100 - settings.shrinkPercent)) / 100.0f;
                int newHeight = (int) (scaledH * currentKeypad.getScaleRate());
                int h2 = inputField.getHeight();
                float height1 = newHeight;
                if (height1 > h2) {
                    if ((double) h2 != 0.0) {
                        double d = h2 * 0.75 / newHeight;
                        newHeight = (int) ((float) d * newHeight);
                    }
                }
                LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(2,
                        newHeight);
                separator.setLayoutParams(separatorLayoutParams);
                whiteSeparator.setLayoutParams(separatorLayoutParams);
            }
            whiteSeparator.setVisibility(View.INVISIBLE);
        }

        layout.addView(separator);
        if (!compact) {
            layout.addView(whiteSeparator);
        }
        firstRow = false;
    }

    /**
     * Both outcomes check minLength first; done then completes and not-done cancels. Too short an
     * input shows the length message either way.
     */
    public final void finishInput(boolean done) {
        if (done) {
            if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
                showMaxLengthMessage();
            } else {
                completeInput(null);
            }
        } else {
            if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
                showMaxLengthMessage();
            } else {
                cancelInput();
            }
        }
        updateState();
    }

    public int getInputLength() {
        return settings.inputLength;
    }

    public void getStatusBarHeight() {
        Rect frame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarTop = frame.top;
    }

    /**
     * Device identifier from KeypadUtil.deviceHash; setIntentData sends it with an HMAC when
     * uniqueIdMode is 1.
     */
    public String getUniqueID() {
        String encoded_id = KeypadUtil.deviceHash(context);
        return encoded_id;
    }

    public final void cancelInput() {
        if (listener != null) {
            Intent intent = new Intent();
            setIntentData(intent);
            listener.cancel(intent);
        }
    }

    /**
     * A non-empty error message adds two error extras before the normal result data; the result
     * always goes through listener.done, even when there is an error.
     */
    public final void completeInput(String errorMessage) {
        if (listener != null) {
            Intent intent = new Intent();
            if (errorMessage != null && errorMessage.length() > 0) {
                intent.putExtra("", 0);
                intent.putExtra("", errorMessage);
            }
            setIntentData(intent);
            listener.done(intent);
        }
    }

    /**
     * Sound plays only when it is enabled, the ringer mode is normal and a sound was loaded, at
     * full volume on both channels, once and at normal rate.
     */
    public final void playKeySound() {
        if (settings.soundEnabled
                && ((AudioManager) context.getSystemService(XorDecoder.decode("")))
                .getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            AppHelper.unscramble("");
            int logLevel = SdkCompat.versionFlag;
            if (soundId != 0) {
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Sets the preview image from a glyph name; a null name leaves both the stored name and the
     * image unchanged.
     */
    public final void setNaviImage(String navigImageName) {
        if (navigImageName != null) {
            currentImageName = navigImageName;

            int resId = resources.getIdentifier("" + naviImagePrefix + currentImageName,
                    XorDecoder.decode(""), context.getPackageName());
            Drawable navigImage = null;
            if (currentImageName != null) {
                navigImage = resources.getDrawable(resId);
                previewImage.setImageDrawable(navigImage);
            }
        }
    }

    /**
     * Scales only the height by settings.scaleRate and keeps the width, so a 120 × 200 bitmap at
     * rate 0.8 becomes 120 × 160. The drawable must be a BitmapDrawable, or the cast fails.
     */
    public final BitmapDrawable scaleDrawable(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int bitmapWidth = b.getWidth();
        int bitmapHeight = b.getHeight();
        int newHeight = Math.round(bitmapHeight * settings.scaleRate);
        Bitmap scaled = Bitmap.createScaledBitmap(b, bitmapWidth, newHeight, false);
        return new BitmapDrawable(getResources(), scaled);
    }

    public final void addSeparatorToInput() {
        if (settings.separatorEnabled) {
            addSeparator(inputRow);
        }
    }

    /**
     * The clear button resets input in the same way as -5 with clearAllEnabled. OK checks
     * minLength before sending the result, and cancel sends it at once. Clicks are ignored while
     * no listener is set.
     */
    @Override
    public final void onClick(View v) {
        if (listener != null) {
            if (clearButton != null && v.getId() == clearButton.getId()) {
                if (previewImage != null) {
                    previewImage.setImageDrawable(null);
                }
                inputRow.removeAllViews();
                settings.cipherData = null;
                settings.inputLength = 0;
                settings.typedBuffer = "";
                if (toast != null) {
                    toast.cancel();
                }
                handler.removeCallbacks(hideTask);
                addSeparatorToInput();
                updateState();
            } else if (v.getId() == okButton.getId()) {
                if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
                    showMaxLengthMessage();
                    return;
                }
                if (previewImage != null) {
                    previewImage.setImageDrawable(null);
                }
                Intent intent = new Intent();
                setIntentData(intent);
                listener.done(intent);
            } else if (v.getId() == cancelButton.getId()) {
                if (previewImage != null) {
                    previewImage.setImageDrawable(null);
                }
                Intent intent = new Intent();
                setIntentData(intent);
                listener.cancel(intent);
            }
        }
    }

    public final void scrollToEnd() {
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Shows keypad type 5 to 9 from slot type − 5, creating it on first use and rebuilding it
     * afterwards. activeKeypad is written before the type check, so an unsupported type records
     * the request and returns with the current keypad still shown.
     */
    public final void switchKeypad(int keypadType) {
        KeypadSettings config = settings;
        Context ctx = context;
        ViewGroup parentView = keypadContainer;
        KeypadView[] keyboardInsts = keypads;

        String logTag = XorDecoder.decode("") + keypadType;
        int logLevel = SdkCompat.versionFlag;

        getPopupRes();

        int imgType = config.keypadStyle;
        KeypadView activeInstance = null;

        config.activeKeypad = keypadType;
        switch (keypadType) {
            case 5:
                if (keyboardInsts[0] == null) {
                    keyboardInsts[0] = AppHelper.createByType(imgType, ctx, config, false);
                    keyboardInsts[0].setKeypadActionListener(this);
                    // Only the first slot's layout buffer is published in settings.buffers[0], as
                    // the constructor does for keypad type 4.
                    config.buffers[0] = keyboardInsts[0].layoutBuffer;
                } else {
                    keyboardInsts[0].rebuildLayout();
                }
                parentView.removeAllViews();
                parentView.addView(keyboardInsts[0]);
                break;
            case 6:
                if (keyboardInsts[1] == null) {
                    keyboardInsts[1] = AppHelper.createByType(imgType, ctx, config, false);
                    keyboardInsts[1].setKeypadActionListener(this);
                } else {
                    keyboardInsts[1].rebuildLayout();
                }
                parentView.removeAllViews();
                parentView.addView(keyboardInsts[1]);
                break;
            case 7:
                if (keyboardInsts[2] == null) {
                    keyboardInsts[2] = AppHelper.createByType(imgType, ctx, config, false);
                    keyboardInsts[2].setKeypadActionListener(this);
                } else {
                    keyboardInsts[2].rebuildLayout();
                }
                parentView.removeAllViews();
                parentView.addView(keyboardInsts[2]);
                break;
            case 8:
                if (keyboardInsts[3] == null) {
                    keyboardInsts[3] = AppHelper.createByType(imgType, ctx, config, false);
                    keyboardInsts[3].setKeypadActionListener(this);
                } else {
                    keyboardInsts[3].rebuildLayout();
                }
                parentView.removeAllViews();
                parentView.addView(keyboardInsts[3]);
                break;
            case 9:
                if (keyboardInsts[4] == null) {
                    keyboardInsts[4] = AppHelper.createByType(imgType, ctx, config, false);
                    keyboardInsts[4].setKeypadActionListener(this);
                } else {
                    keyboardInsts[4].rebuildLayout();
                }
                keyboardInsts[4].keyButtons[33].setContentDescription(AppHelper.unscramble(""));
                parentView.removeAllViews();
                parentView.addView(keyboardInsts[4]);
                break;
            default:
                return;
        }

        if (currentKeypad != null) {
            currentKeypad.setVisibility(View.INVISIBLE);
        }
        currentKeypad = activeInstance = keyboardInsts[keypadType - 5];
        activeInstance.setVisibility(View.VISIBLE);

        // In landscape with scaleOnLandscape, the keypad is shrunk to 70 percent and moved down by
        // half the lost height: a 1000-pixel keypad loses 300 and moves 150. This happens only
        // while its Y is still 0, so showing it again does not move it twice.
        if (config.scaleOnLandscape && ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scaleFactor = 0.7f;
            currentKeypad.measure(-2, -2);
            int keypadHeight = currentKeypad.getMeasuredHeight();
            currentKeypad.setScaleX(scaleFactor);
            currentKeypad.setScaleY(scaleFactor);
            float s = (float) (1 - scaleFactor);
            float decrHeight = s * (float) keypadHeight;

            if (currentKeypad.getY() == 0) {
                currentKeypad.setY(currentKeypad.getY() + decrHeight / 2);
                if (config.alsoScaleOthers) {
                    View inputRowView = findViewById(this.getResources().getIdentifier(
                            XorDecoder.decode(""),
                            AppHelper.unscramble(""), ctx.getPackageName()));
                    inputRowView.measure(-2, -2);
                    float inputRowHeight = inputRowView.getMeasuredHeight();
                    inputRowView.setScaleX(scaleFactor);
                    inputRowView.setScaleY(scaleFactor);
                    s = (float) (1 - scaleFactor);
                    float decrHeightInputRow = s * inputRowHeight;

                    // The input row is scaled the same way and placed below the keypad's freed
                    // space: a 200-pixel row loses 60, so its top becomes 30 + 300 = 330.
                    float desiredScaledTop = decrHeightInputRow / 2 + decrHeight;

                    inputRowView.setY(desiredScaledTop);
                    inputRowView.setX(currentKeypad.getX());
                }
            }
        }

        // In portrait, only the horizontal scale changes, using landscapeScale, and the input row
        // is lined up with the keypad's X when alsoScaleOthers is set.
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentKeypad.setScaleX(config.landscapeScale);
            if (config.alsoScaleOthers) {
                View inputRowView = findViewById(this.getResources().getIdentifier(
                        XorDecoder.decode(""),
                        AppHelper.unscramble(""), ctx.getPackageName()));
                inputRowView.setScaleX(config.landscapeScale);
                inputRowView.setX(currentKeypad.getX());
            }
        }

        // initialKeypad follows the shown keypad, so a rebuilt view starts on the same one.
        config.initialKeypad = currentKeypad.keypadType;

        updateState();
    }

    /**
     * Shows the length message, from maxLengthText when one is set and otherwise built from
     * minLength, as a toast or as a dialog. The dialog is titled with the view title when one
     * exists and uses the message as its title otherwise.
     */
    public final void showMaxLengthMessage() {
        KeypadSettings s = settings;
        String msg;
        if (s.useToastForMax) {
            msg = s.minLength + AppHelper.unscramble("");
            if (s.maxLengthText != null && s.maxLengthText.length() > 0) {
                msg = s.maxLengthText;
            }
            if (toast != null) {
                toast.setText(msg);
            } else {
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            }
            int DEFAULT_OFFY = 0;
            int offy = DEFAULT_OFFY - currentKeypad.displayInfo.height / 10;
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offy);
            toast.show();
        } else {
            msg = s.minLength + XorDecoder.decode("");
            if (s.maxLengthText != null && s.maxLengthText.length() > 0) {
                msg = s.maxLengthText;
            }

            String btnTitle = AppHelper.unscramble("");
            switch (s.iconStyle) {
                case 0:
                    btnTitle = AppHelper.unscramble("");
                    break;
                case 2:
                    btnTitle = XorDecoder.decode("");
                    break;
            }

            if (title != null && title.length() > 0) {
                new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(btnTitle, new DismissDialogListener(8)).show();
            } else {
                new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(btnTitle, new DismissDialogListener(0)).show();
            }
        }
    }

    /**
     * Stores the preview image prefix with a fixed suffix; null or empty clears it, so preview
     * names are just the glyph names.
     */
    public void setCustomNaviImagePrefix(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            naviImagePrefix = "";
        } else {
            naviImagePrefix = prefix + AppHelper.unscramble("");
        }
    }

    /**
     * Alias that passes straight to setCustomNaviImagePrefix.
     */
    public void setCustumNaviImagePrefix(String prefix) {
        setCustomNaviImagePrefix(prefix);
    }

    public void setInfoMessage(String message) {
        String packageName = context.getPackageName();
        TextView infoTextView = (TextView) findViewById(resources.getIdentifier(
                AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName));
        if (infoTextView != null) {
            infoTextView.setText(message);
        }
    }

    /**
     * Fills the result Intent. With input, it adds the hex cipher blocks with their HMAC, the
     * optional Logger2 and public-key tokens, padded and repeated forms of the blocks, the key and
     * the count. Without input, it adds empty values with the key and a count of 0. Any open toast
     * is cancelled first.
     */
    public void setIntentData(Intent intent) {
        String PK = publicKeyText;
        String typedBuffer = this.typedBuffer;
        KeyCipher crypto = this.crypto;
        KeypadSettings settings = this.settings;

        if (toast != null) {
            toast.cancel();
        }

        if (settings.typedBuffer.length() > 0) {
            String eSeed = KeyCipher.toHex(settings.cipherData);
            intent.putExtra("", eSeed);
            byte[] key = crypto.config.data;
            // The HMAC uses the lowercase hex text and crypto.config.data as the key; the token is
            // the HMAC hex followed by the hex blocks.
            String eSeedHmac = KeyCipher.toHex(AppHelper.hmacDigest(eSeed.toLowerCase(), key));
            String fwkToken = eSeedHmac + eSeed;
            intent.putExtra("", fwkToken);

            if (typedBuffer != null && !typedBuffer.equals("")) {
                String pki = Logger2.encode(key, typedBuffer, fwkToken);
                intent.putExtra("", pki);
            }

            if (PK != null && !PK.equals("")) {
                int providerStatus = CryptoProviderSetup.status;
                String pkiToken;
                try {
                    // Encrypts the session key with the Base64 X.509 public key and formats the
                    // result. Any failure puts the exception message and a suffix into the extra
                    // instead of a token.
                    PublicKey publicKey = KeyFactory.getInstance(CommonUtils.xorDecodeC(""), AppHelper.unscramble(""))
                            .generatePublic(new X509EncodedKeySpec(Base64.decode(PK, Base64.DEFAULT)));

                    Cipher cipher = Cipher.getInstance(CommonUtils.xorDecodeC(""), AppHelper.unscramble(""));
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    byte[] secret = cipher.doFinal(key);
                    String formatStr = CommonUtils.xorDecodeC("");
                    String encryptedSecret = String.format(formatStr, Base64.encodeToString(
                            secret, Base64.DEFAULT)).replace(AppHelper.unscramble(""), "");

                    // Random filler keeps the encrypted secret section at a fixed size
                    int fillSize = 256 - encryptedSecret.length();
                    RandomHolder byteHelper = RandomHolder.instance;
                    StringBuffer temp = new StringBuffer();
                    for (int i = 0; i < fillSize; ++i) {
                        if (byteHelper.random.nextBoolean()) {
                            temp.append((char) (byteHelper.random.nextInt(26) + 'a'));
                        } else {
                            temp.append(byteHelper.random.nextInt(10));
                        }
                    }
                    String extra = temp.toString();

                    String encSize = String.valueOf(encryptedSecret.length());
                    String fwkTokenSize = String.valueOf(fwkToken.length());

                    int nEncSize = encSize.length();
                    int nFwkTokenSize = fwkTokenSize.length();

                    // Each length is padded at the front with the decoded pad string until it
                    // reaches four characters, so "200" gets one pad. The token is built as size,
                    // secret, filler, token size, token.
                    for (int i = 0; i < 4 - nEncSize; ++i) {
                        encSize = CommonUtils.xorDecodeC("") + encSize;
                    }
                    for (int i = 0; i < 4 - nFwkTokenSize; ++i) {
                        fwkTokenSize = AppHelper.unscramble("") + fwkTokenSize;
                    }

                    pkiToken = encSize + encryptedSecret + extra + fwkTokenSize + fwkToken;
                } catch (Exception e) {
                    e.printStackTrace();
                    String exceptionStr = CommonUtils.xorDecodeC("") + e.getMessage();
                    int logLevel = SdkCompat.versionFlag;
                    pkiToken = e.getMessage() + AppHelper.unscramble("");
                }
                intent.putExtra("", pkiToken);
            }

            // Short input is padded to requiredLength with encrypted dummy blocks whose first two
            // bytes are zero, a pair no real key produces. Four of six keys add two blocks. Only
            // the hex text grows; cipherData is not changed.
            if (settings.inputLength > 0 && settings.inputLength < settings.requiredLength) {
                int fillSize = settings.requiredLength - settings.inputLength;
                for (int i = 0; i < fillSize; ++i) {
                    byte[] dummyBlock = new byte[16];
                    dummyBlock[0] = 0;
                    dummyBlock[1] = 0;

                    if (randomPadding) {
                        RandomHolder byteHelper = RandomHolder.instance;
                        byte[] dummy = new byte[14];
                        byteHelper.random.nextBytes(dummy);
                        System.arraycopy(dummy, 0, dummyBlock, 2, 14);
                    } else {
                        byte[] dummy = new byte[14];
                        System.arraycopy(dummy, 0, dummyBlock, 2, 14);
                    }

                    byte[] encDummyBlock = crypto.encrypt(dummyBlock);
                    eSeed += KeyCipher.toHex(encDummyBlock);
                }
            }

            // The HMAC and token are rebuilt over the padded hex and put again, so this extra
            // carries the padded form.
            eSeedHmac = KeyCipher.toHex(AppHelper.hmacDigest(eSeed.toLowerCase(), key));
            fwkToken = eSeedHmac + eSeed;
            intent.putExtra("", fwkToken);

            StringBuffer typedBufferHex = new StringBuffer();
            // Adds one decoded piece for each typed character, so only the length of the buffer
            // shows in the output.
            for (int i = 0; i < settings.typedBuffer.length(); i++) {
                typedBufferHex.append(XorDecoder.decode(""));
            }
            if (typedBufferHex.length() == 0) {
                typedBufferHex.append("");
            }
            intent.putExtra("", typedBufferHex.toString());

            intent.putExtra("", crypto.config.data);
            intent.putExtra("", settings.inputLength);

            eSeed = AppHelper.unscramble("")
                    + KeyCipher.toHex(crypto.config.data)
                    + KeyCipher.toHex(settings.cipherData);
            intent.putExtra("", eSeed);

            // The last token is crypto.generateToken() followed by a prefix, the key hex and the
            // unpadded cipher hex.
            fwkToken = crypto.generateToken() + eSeed;
            intent.putExtra("", fwkToken);
            if (settings.uniqueIdMode == 1) {
                String uniqueID = getUniqueID();
                String uuidHmac = KeyCipher.toHex(AppHelper.hmacDigest(uniqueID.toLowerCase(), key));
                uuidHmac = uuidHmac + uniqueID;
                intent.putExtra("", uniqueID);
                intent.putExtra("", uuidHmac);
            }
        } else {
            intent.putExtra("", "");
            intent.putExtra("", crypto.config.data);
            intent.putExtra("", "");
            intent.putExtra("", 0);
            intent.putExtra("", "");
            intent.putExtra("", "");
            intent.putExtra("", "");
            if (settings.uniqueIdMode == 1) {
                byte[] key = crypto.config.data;
                String uniqueID = getUniqueID();
                String uuidHmac = KeyCipher.toHex(AppHelper.hmacDigest(uniqueID.toLowerCase(), key));
                uuidHmac = uuidHmac + uniqueID;
                intent.putExtra("", uniqueID);
                intent.putExtra("", uuidHmac);
            }
        }
    }

    public void setNoticeMessage(String message) {
        String packageName = context.getPackageName();
        TextView infoTextView = (TextView) findViewById(resources.getIdentifier(
                AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName));
        if (infoTextView != null) {
            infoTextView.setText(message);
        }
    }

    public void setTransKeyListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    /**
     * Reads the context's theme id by reflection on a Context method named by a decoded string;
     * any failure is printed and returns 0.
     */
    private int getThemeId() {
        try {
            Class<?> cls = Context.class;
            Method mMethod = cls.getMethod(AppHelper.unscramble(""));
            mMethod.setAccessible(true);
            return (Integer) mMethod.invoke(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the left edge of the window's visible frame when the system resource resolves, and 0
     * otherwise. The frame's left edge is where content begins after a navigation bar on the left.
     */
    private int getLeftSoftBarSize() {
        Rect frame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        Resources resources = context.getResources();
        int navigationMode = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""),
                XorDecoder.decode(""));
        String logTag = AppHelper.unscramble("") + resources.getDimensionPixelSize(navigationMode)
                + XorDecoder.decode("") + frame.left;
        int logLevel = SdkCompat.versionFlag;
        if (navigationMode > 0) {
            return frame.left;
        }
        return 0;
    }

    /**
     * Loads the popup layer and the four bubble backgrounds for keypadStyle 0 to 2. Outside
     * landscape, a non-zero scaleRate makes the type-4 background shorter through scaleDrawable.
     * If the middle-key image is missing, a fallback image is used.
     */
    private void getPopupRes() {
        String packageName = context.getPackageName();
        int popuplayerId = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""), packageName);

        popupLayer = (RelativeLayout) findViewById(popuplayerId);
        if (popupLayer != null) {
            popupLayer.setBackground(null);
        }

        int bgId = popuplayerId;

        switch (settings.keypadStyle) {
            case 0:
                bgId = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""), packageName);
                break;
            case 1:
                bgId = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""), packageName);
                break;
            case 2:
                bgId = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""), packageName);
                break;
        }

        scaledBackground = resources.getDrawable(bgId);
        if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (settings.scaleRate != 0.0f) {
                scaledBackground = scaleDrawable(scaledBackground);
            }
        }

        int iconId = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""), packageName);
        baseIcon = resources.getDrawable(iconId);

        iconId = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""), packageName);
        if (iconId == 0) {
            iconId = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""), packageName);
        }
        altIcon = resources.getDrawable(iconId);

        iconId = resources.getIdentifier(XorDecoder.decode(""), AppHelper.unscramble(""), packageName);
        enterIcon = resources.getDrawable(iconId);
    }

    /**
     * Does the same loading as getPopupRes but with the landscape resource set; the constructor
     * calls it for compact keypads, so it replaces what getPopupRes loaded.
     */
    private void getPopupRes_land() {
        String packageName = context.getPackageName();
        int popuplayerId = resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName);

        popupLayer = (RelativeLayout) findViewById(popuplayerId);
        if (popupLayer != null) {
            popupLayer.setBackground(null);
        }

        int bgId = popuplayerId;

        switch (settings.keypadStyle) {
            case 0:
                bgId = resources.getIdentifier(AppHelper.unscramble(""),
                        XorDecoder.decode(""), packageName);
                break;
            case 1:
                bgId = resources.getIdentifier(AppHelper.unscramble(""),
                        XorDecoder.decode(""), packageName);
                break;
            case 2:
                bgId = resources.getIdentifier(AppHelper.unscramble(""),
                        XorDecoder.decode(""), packageName);
                break;
            default:
                break;
        }

        scaledBackground = resources.getDrawable(bgId);
        if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (settings.scaleRate != 0.0f) {
                scaledBackground = scaleDrawable(scaledBackground);
            }
        }

        int iconId = resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName);
        baseIcon = resources.getDrawable(iconId);

        iconId = resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName);
        if (iconId == 0) {
            iconId = resources.getIdentifier(AppHelper.unscramble(""),
                    XorDecoder.decode(""), packageName);
        }
        altIcon = resources.getDrawable(iconId);

        iconId = resources.getIdentifier(AppHelper.unscramble(""),
                XorDecoder.decode(""), packageName);
        enterIcon = resources.getDrawable(iconId);
    }
}
