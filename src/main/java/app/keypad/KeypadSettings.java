package app.keypad;

import android.os.Bundle;

/**
 * The options and input state of one keypad session, shared by TransKeyView and its keypads
 * (KeypadView and subclasses). The options come from the mTK_* extras the keypad is started with;
 * the rest keep the defaults below.
 */
public class KeypadSettings {
    // Options read from the start extras.
    /** Keypad shown first: 4 number, 5 lower case, 6 upper case, 7/8 second letters, 9 symbols. */
    public int activeKeypad = 4;
    /** How typed keys are shown (0 to 4); 1 shows a text mark per key, the others key images. */
    public int inputMode;
    public String headerText = "";
    public String hintText = "";
    /** 0: a fresh random session key; otherwise a key derived from given material. */
    public int cryptType;

    // TransKeyView options.
    public int initialKeypad = 4;
    public int keypadStyle;
    public int layoutCode;
    public int iconStyle;
    public int hideDelay = 2;
    public int requiredLength = 16;
    public int minLength;
    public int maskThreshold;
    public int maxChildCount;
    public int shrinkPercent;
    public int textSizeSp;
    public int uniqueIdMode;
    public int keyFeedbackValue;
    public int keyFeedbackOption;
    public int lastNightMode;
    public int returnKeypad;
    public float landscapeScale = 1.0f;
    public float scaleRate;
    public boolean buttonsVisible = true;
    public boolean randomFlag = true;
    public boolean compactFlag;
    public boolean toggledFlag;
    public boolean toggleAllowed;
    public boolean autoShiftEnabled;
    public boolean clearAllEnabled;
    public boolean dialogMode;
    public boolean keepVisible;
    public boolean keyFeedbackEnabled;
    public boolean soundEnabled;
    public boolean spaceIgnored;
    public boolean separatorEnabled;
    public boolean useToast;
    public boolean useToastForMax;
    public boolean scaleOnLandscape;
    public boolean alsoScaleOthers;
    public String titleText = "";
    public String hintOverride;
    public String initialBuffer = "";
    public String publicKey = "";
    public String errorText;
    public String dialogMessage;
    public String maxLengthText;

    // Input state.
    public byte[] cipherData;
    public int inputLength;
    public String typedBuffer = "";
    public final StringBuffer[] buffers = new StringBuffer[5];

    // Keypad layout options (KeypadView).
    public int verticalOffset;
    public int rowExtraMargin;
    public int topRowMargin;
    public int layoutMode;
    public int labelStyle;
    public int backgroundColor = -1;
    public int trailingSpacing;
    public int interceptMode;
    public int sizingMode;
    public int portraitWidth;
    public int landscapeWidth;
    public int portraitAlignment;
    public int landscapeAlignment;
    public int maxWidthPortrait;
    public int maxWidthLandscape;
    public int fixedRowCount;
    public float textScale = 1.0f;
    public float iconScale = 1.0f;
    public float baseScale = 1.0f;
    public float spacingScale = 1.0f;
    public float keyHeightScale = 1.0f;
    public float keyWidthScale = 1.0f;
    public boolean compact;
    public boolean noPressedState;
    public boolean accessibilityMode;
    public boolean altLabel;
    public boolean autoCapitalize;
    public boolean lowerCase = true;
    public boolean alternateLabels;
    public boolean hideSpecialPressed;
    public boolean passThroughMove;
    public boolean upperLocked;
    public boolean alternateDescriptions;
    public boolean randomizeNumbers;
    public boolean altRows;
    public boolean compactRows;
    public boolean showHelpers;
    public boolean hasDecimal;
    public boolean accessible;
    public boolean extraOption;
    public boolean trimEnabled;
    public boolean autoLower;
    public boolean soundDisabled;
    public boolean layoutFixed;
    public boolean showBackButton;
    public String specialCharacters = "";

    public KeypadSettings(Bundle extras) {
        if (extras != null) {
            activeKeypad = extras.getInt("mTK_keypadType", activeKeypad);
            inputMode = extras.getInt("mTK_inputType", inputMode);
            headerText = extras.getString("mTK_label", headerText);
            hintText = extras.getString("mTK_setHint", hintText);
            cryptType = extras.getInt("mTK_cryptType", cryptType);
        }
        initialKeypad = activeKeypad;
    }
}
