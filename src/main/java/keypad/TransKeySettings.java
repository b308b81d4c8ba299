/*
 * Holds an embedded keypad's options. The base KeypadSettings reads the start extras, and then
 * this constructor copies its input mode and hint into hideMode and hint. Every other field keeps
 * its written or Java default, because this constructor does not read it from the extras.
 */
package keypad;

import android.os.Bundle;

import app.keypad.KeypadSettings;

/**
 * The options and input state of an embedded keypad (TransKeyCtrl): the keypad settings plus the
 * controller's own options, which keep the defaults below.
 */
public class TransKeySettings extends KeypadSettings {
    /** How typed keys are shown (0 to 4), as the start extras' input type. */
    public int hideMode;
    public String hint;
    public int maxLength;
    public String maskText = "";
    public byte[] encryptedData;
    public int lastKeypadType;
    public int includeDeviceId;
    public int reduceRate;
    public int editTextSize;
    public int keyMargin;
    public int keyPadding;
    public int keySpacing;
    public int maskDelay = 2;
    public int visibleCount;
    public int language;
    public int vibrateTime;
    public int vibrateLevel;
    public float heightScale;
    public float widthScale = 1.0f;
    /**
     * randomPadding and clearButtonVisible are the only booleans that start true, and all the
     * other booleans start false.
     */
    public boolean randomPadding = true;
    public boolean clearButtonVisible = true;
    public boolean clearButtonEnabled;
    public boolean alphabetToggle;
    public boolean alwaysVisible;
    public boolean autoComplete;
    public boolean drawableCursor;
    public boolean keepOnDone;
    public boolean keySound;
    public boolean kioskMode;
    public boolean landscapeShrink;
    public boolean maskImmediately;
    public boolean maxLengthCallback;
    public boolean minLengthCallback;
    public boolean secureWindow;
    public boolean shiftOn;
    public boolean shiftToggle;
    public boolean showCursor;
    public boolean spaceDisabled;
    public boolean specialKeyDisabled;
    public boolean touchEffect;
    public boolean useAnimation;
    public boolean vibrate;
    /**
     * dialogTitle, licenseName and maskText start empty, while the remaining strings other than
     * hint start null.
     */
    public String dialogTitle = "";
    public String extraKey;
    public String licenseName = "";
    public String maxLengthMessage;
    public String minLengthMessage;
    public String optionText;
    public String specialKeyMessage;

    public TransKeySettings(Bundle extras) {
        // The base constructor has to fill inputMode and hintText before the two copies below read
        // them.
        super(extras);
        hideMode = inputMode;
        hint = hintText;
    }
}
