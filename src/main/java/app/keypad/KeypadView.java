/*
 * Builds an on-screen keypad of image keys laid out in four character rows and one function row,
 * with blank keys placed at random positions among the character keys. The constructor copies a
 * KeypadSettings into fields and calls configureKeypad. configureKeypad fills layoutBuffer from
 * the key-code table for the keypad type, inserts blanks either freshly through
 * scrambleKeyPositions or by replaying positions saved through ByteUtil, measures the screen to
 * derive scaleRate, spacing and widthSteps, and then calls the subclass hook onKeypadReady.
 * buildKeyRows turns layoutBuffer into buttons, styles each one through applyKeyBackground and
 * records its hit area in buttonsByCode through registerButton; rebuildLayout later moves the
 * blanks and registers the keys again. Touches go through onInterceptTouchEvent, which hit-tests
 * raw screen coordinates with findButtonAt and reports presses and releases to the ButtonCallback
 * set by setKeypadActionListener.
 */
package app.keypad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.common.CommonUtils;
import app.util4.AppHelper;
import prefs.ByteUtil;
import random.RandomHolder;
import app.util.GeneralUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Subclasses supply two hooks: onBeforeBuild runs at the start of buildKeyRows, and onKeypadReady
 * runs near the end of configureKeypad, after sizing is known and before the rows get their left
 * padding and touch listeners are attached. This view is the click and touch listener of every
 * key, so all keys share one onClick and one onTouch handler.
 */
public abstract class KeypadView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Resource names of the five row containers, resolved with getIdentifier against the package
     * name. Entries 0 to 3 are the character rows and entry 4 is the function-key row;
     * buildKeyRows and findSpecialKey look them up by these indices.
     */
    public static final String[] rowIds = {DeviceInfo2.decodeString(""),
            ByteUtil.decode(""), DeviceInfo2.decodeString(""),
            ByteUtil.decode(""), DeviceInfo2.decodeString("")};
    public static final String numberBlankKey;
    public static final String spaceLabel;
    /**
     * Indices into the seven-entry prefix tables declared below. Slot 0, which buildKeyRows uses
     * for lower-case letters, has no named constant. A drawable name is formed from the prefix at
     * one of these indices together with a key index or row-table value.
     */
    public static final int upperPrefixIndex;
    public static final int digitPrefixIndex;
    public static final int symbolPrefixIndex;
    public static final int numpadPrefixIndex;
    public static final int functionPrefixIndex;
    public static final int numpadFunctionPrefixIndex;
    /**
     * Each table holds seven name stems, one per prefix index. configureKeypad reads keyPrefixes
     * to pick the sample key that sets the scale, while buildKeyRows uses whichever table its
     * caller passes.
     */
    public static final String[] keyPrefixes;
    public static final String[] altKeyPrefixes;
    public static final String[] extraKeyPrefixes;
    /**
     * Name of the background drawable used when backgroundColor is -1. Unlike the other tables, it
     * is not final.
     */
    public static String backgroundName;
    /**
     * Key-code tables, one per keypad type 4 to 9. configureKeypad appends one char per code to
     * layoutBuffer, and buildKeyRows uses the table's length as the number of non-blank characters
     * that become keys.
     */
    public static final int[] textKeyCodes;
    public static final int[] numericKeyCodes;
    public static final int[] symbolKeyCodes;
    public static final int[] urlKeyCodes;
    public static final int[] emailKeyCodes;
    public static final int[] pinKeyCodes;
    /**
     * Function-row tables whose entries are pairs. Element 0 is appended to a name stem to pick
     * the drawable, and element 1 becomes the key's code, so negative codes such as -4, -8 and -10
     * mark special function keys. buildKeyRows picks one table from the keypad type and the layout
     * flags.
     */
    public static final int[][] defaultRows;
    public static final int[][] symbolRows;
    public static final int[][] pinRows;
    public static final int[][] emailRows;
    public static final int[][] numpadRows;
    public static final int[][] urlRows;
    public static final int[][] activeRows;
    /**
     * Keypad kind, set by configureKeypad. Type 4 is the narrow grid with 3 or 4 columns and three
     * character rows. Other types use 11 columns and four rows, and each of types 5 to 9 has its
     * own code table and blank-placement rule.
     */
    public int keypadType;
    /**
     * Drawable resource ids for unpressed key backgrounds. applyKeyBackground uses
     * numpadKeyBackground for type 4, keyBackground for modes below 10 on types other than 9, and
     * altKeyBackground in every other case.
     */
    public int keyBackground;
    /**
     * Key under the finger at ACTION_DOWN, possibly null. onInterceptTouchEvent compares later
     * positions against it to detect a drag, and onClick falls back to it when the first row
     * container itself is clicked.
     */
    public RepeatingImageView lastPressedKey;
    public String packageName;
    /**
     * Maps a span of n keys, from 1 to the column count, to its pixel width: n scaled key widths
     * plus n-1 gaps. configureKeypad builds it and snapToWidthStep reads it.
     */
    public HashMap widthSteps;
    public int numpadKeyBackground;
    /**
     * Screen description refreshed on every configureKeypad. Its portrait flag, size and
     * densityBucket steer margins, the width to fit, spacing units and the choice of name
     * variants.
     */
    public DeviceInfo2 displayInfo;
    public int altKeyBackground;
    public View contentView;
    public Resources resources;
    /**
     * A full-window layer in the activity content root, marked with a view tag. Keypads find and
     * reuse an existing marked layer instead of each adding its own.
     */
    public RelativeLayout overlayLayout;
    public ButtonCallback actionListener;
    public ViewGroup contentRoot;
    public final String simpleClassName = getClass().getSimpleName();
    /**
     * Buttons in layout order. buildKeyRows fills this array from buttonIndex upward and
     * rebuildLayout reorders it. A slot that already holds a button is reused rather than
     * replaced, so a rebuild keeps the same view objects and their codes. The array holds at most
     * 100 keys.
     */
    public final RepeatingImageView[] keyButtons = new RepeatingImageView[100];
    /**
     * Scratch copy used by rebuildLayout, so that it can read the old order while it overwrites
     * keyButtons.
     */
    public final RepeatingImageView[] sortedKeyButtons = new RepeatingImageView[100];
    /**
     * Row layouts found by rowIds. Indices 0 to 3 hold character keys and index 4 holds function
     * keys. configureKeypad empties them and buildKeyRows fills them.
     */
    public final LinearLayout[] rowContainers = new LinearLayout[5];
    /**
     * Char and drawable name of each character key in build order, indexed by charCount.
     * rebuildLayout reads them back in this order when it registers keys again. Each array has
     * room for 50 keys.
     */
    public final char[] keyChars = new char[50];
    public final String[] keyTexts = new String[50];
    /**
     * Sorted target positions that rebuildLayout draws for blank keys. This is also the list it
     * persists.
     */
    public final ArrayList shuffledPositions = new ArrayList<>();
    /**
     * Indices in keyButtons of blank keys (mode -9), collected in ascending order by
     * rebuildLayout.
     */
    public final ArrayList spaceKeyIndices = new ArrayList<>();
    /**
     * Hit-test table from key code to button, filled by registerButton and scanned by
     * findButtonAt. A second key with the same code replaces the first, so only the later one can
     * be found by hit testing.
     */
    public final HashMap buttonsByCode = new HashMap<>();
    /**
     * Set once the finger has left the key pressed at ACTION_DOWN. A release then counts as a
     * drag, is reported by the interceptor and suppresses the click.
     */
    public boolean hasDragged = false;
    /**
     * Next free slot in keyButtons. configureKeypad resets it to 0 and buildKeyRows advances it
     * once per placed key, function keys included.
     */
    public int buttonIndex = 0;
    public int charCount = 0;
    /**
     * Scaled width recorded by buildKeyRows at row 3, column 0. registerButton moves row-3 keys
     * two columns instead of one when this width exceeds 1.5 key widths.
     */
    public int firstKeyWidth = 0;
    /**
     * Raw screen coordinates of the latest intercepted event. They are compared with
     * getLocationOnScreen results in findButtonAt.
     */
    public int touchRawX = 0;
    public int touchRawY = 0;
    /**
     * Code of the key last reported through onButtonPressed, or 0 for none. Repeated move events
     * over the same key therefore report it only once.
     */
    public int hoverCode = 0;
    /**
     * One-shot request: when set, configureKeypad draws fresh blank positions instead of replaying
     * saved ones, and then clears the flag.
     */
    public boolean forceShuffle = false;
    public boolean autoCapitalize;
    public boolean useLowerCase;
    public boolean touchCancelled;
    /**
     * Vertical stretch factors for key images: textScale applies to keypads other than type 4 and
     * iconScale to type 4, and 0 disables stretching in applyKeyBackground. In landscape,
     * configureKeypad replaces them with baseScale and spacingScale, using 1 wherever those are 0.
     */
    public float textScale;
    public float iconScale;
    public float baseScale;
    public float spacingScale;
    /**
     * Multipliers on the spacing units in configureKeypad: keyWidthScale applies to type 4 and
     * keyHeightScale to every other type.
     */
    public float keyHeightScale;
    public float keyWidthScale;
    /**
     * When set, each blank key gets a numbered drawable name built from spaceButtonTextCounter, so
     * successive blanks can show different images.
     */
    public boolean hideSpecialPressed;
    /**
     * When set, move events bypass hit tracking, and a release is reported for lastPressedKey
     * rather than for the key under the finger.
     */
    public boolean passThroughMove;
    public int spaceButtonTextCounter;
    /**
     * Bottom margin of row 3 in portrait, kept within -5 to 50 by the constructor.
     */
    public int verticalOffset;
    public int rowExtraMargin;
    public int topRowMargin;
    /**
     * Chooses spoken descriptions from getKeyDescription for character keys, and the alternative
     * wording of function keys in applyKeyDescription.
     */
    public boolean accessibilityMode;
    /**
     * Suppresses the pressed image for keys of mode -2.
     */
    public boolean noPressedStateFlag;
    public boolean soundDisabled;
    /**
     * A value of 1 makes onInterceptTouchEvent record coordinates and then defer to the default
     * handling, with no press or release reports.
     */
    public int interceptMode;
    /**
     * One char per slot of the character rows, in reading order; a space marks a blank key.
     * configureKeypad fills it and inserts blanks, and buildKeyRows consumes it char by char.
     */
    public StringBuffer layoutBuffer;
    public int screenWidth;
    public int screenHeight;
    /**
     * Scaled density of the screen, used to turn spacing units and padding into pixels.
     */
    public float densityScale;
    /**
     * verticalMargin, innerMargin, keySpacing and keySpacingCompact all end up equal to the
     * spacing that configureKeypad recomputes with scaleRate. registerButton sets
     * keySpacingCompact to 0 in sizing mode 2.
     */
    public int verticalMargin;
    /**
     * Left inset of every row. configureKeypad first sets it to padding times density, then
     * replaces it according to the alignment once scaleRate is known. registerButton may overwrite
     * it in sizing mode 2.
     */
    public int horizontalOffset;
    public int keySpacing;
    public int keySpacingCompact;
    public int innerMargin;
    /**
     * Padding units for the left inset: the settings value plus 2 when that value is nonzero.
     * configureKeypad treats negative results as 4.
     */
    public int layoutMode;
    /**
     * When positive, buildKeyRows rewrites function-row entries whose first element is 11 to 12.
     */
    public int trailingSpacing;
    public boolean useAltLabel;
    public boolean isCompact;
    /**
     * Selects one of 14 name variants in applyLabelStyle; 0 or any value outside 1 to 14 leaves
     * names untouched. getKeyDescription also uses it to pick the prefix for upper-case letters.
     */
    public int labelStyle;
    /**
     * When set, applyKeyBackground installs no pressed images, and hovering over a key updates
     * hoverCode without calling onButtonPressed.
     */
    public boolean useAlternateLabels;
    /**
     * Characters that a type 9 keypad shows as blank keys. Its length is also stored with saved
     * positions, so changing the set makes configureKeypad discard them and scramble again.
     */
    public String specialCharacters;
    /**
     * Counts of special characters turned into blanks, one per band of button mode: up to 8, 9 to
     * 18, 19 to 27 and 28 to 31. rebuildLayout adds each count to that row's quota of new blank
     * slots.
     */
    public final int[] digitBuckets;
    public boolean alternateDescriptions;
    /**
     * For type 4, deals the ten digit images in a new random order on every build.
     */
    public boolean randomizeNumbers;
    public boolean useAltRows;
    public int flags;
    /**
     * -1 selects the drawable named by backgroundName, and any other value is applied as a colour.
     * Opaque white, whose int value is -1, therefore also takes the drawable path.
     */
    public int backgroundColor;
    public boolean useCompactRows;
    public boolean showHelpers;
    public boolean hasDecimal;
    public boolean initialAutoCapitalize;
    public boolean isAccessible;
    /**
     * Screen height divided by width, rounded to one decimal. A value of 1.3 or less marks a
     * squarish screen for isCompactLayout and for the width limit in registerButton.
     */
    public double aspectRatio;
    public boolean isTrimEnabled;
    public boolean extraOption;
    /**
     * Factor from drawable pixels to screen pixels. configureKeypad chooses it so that one row of
     * keys and gaps fills the usable width.
     */
    public float scaleRate;
    /**
     * Settings as passed in. registerButton and buildKeyRows read sizingMode, width limits and
     * alignment from it directly whenever they run.
     */
    public final KeypadSettings config;
    public final Context appContext;
    public final boolean isUpperLocked;

    static {
        numberBlankKey = "";
        spaceLabel = "";
        upperPrefixIndex = 1;
        digitPrefixIndex = 2;
        symbolPrefixIndex = 3;
        numpadPrefixIndex = 4;
        functionPrefixIndex = 5;
        numpadFunctionPrefixIndex = 6;
        keyPrefixes = new String[]{ByteUtil.decode(""),
                DeviceInfo2.decodeString(""),
                ByteUtil.decode(""),
                DeviceInfo2.decodeString(""),
                ByteUtil.decode(""),
                DeviceInfo2.decodeString(""),
                ByteUtil.decode("")};
        altKeyPrefixes = new String[]{DeviceInfo2.decodeString(""),
                ByteUtil.decode(""),
                DeviceInfo2.decodeString(""),
                ByteUtil.decode(""),
                DeviceInfo2.decodeString(""),
                ByteUtil.decode(""),
                DeviceInfo2.decodeString("")};
        extraKeyPrefixes = new String[]{ByteUtil.decode(""),
                DeviceInfo2.decodeString(""),
                ByteUtil.decode(""),
                DeviceInfo2.decodeString(""),
                ByteUtil.decode(""),
                DeviceInfo2.decodeString(""),
                ByteUtil.decode("")};
        backgroundName = "";
        textKeyCodes = new int[]{};
        numericKeyCodes = new int[]{};
        symbolKeyCodes = new int[]{};
        urlKeyCodes = new int[]{};
        emailKeyCodes = new int[]{};
        pinKeyCodes = new int[]{};
        defaultRows = new int[][]{};
        symbolRows = new int[][]{};
        pinRows = new int[][]{};
        emailRows = new int[][]{};
        numpadRows = new int[][]{};
        urlRows = new int[][]{};
        activeRows = new int[0][];
    }

    /**
     * Copies the settings into fields and ends by calling configureKeypad, so every field that
     * configureKeypad reads must be assigned before that call. Because this runs inside the
     * superclass constructor, onKeypadReady executes before the subclass's own field initialisers
     * and constructor body.
     */
    public KeypadView(Context context, KeypadSettings settings, boolean forceShuffle) {
        super(context);
        autoCapitalize = false;
        useLowerCase = true;
        touchCancelled = false;
        this.textScale = 1.0F;
        iconScale = 1.0F;
        baseScale = 1.0F;
        spacingScale = 1.0F;
        keyHeightScale = 1.0F;
        this.keyWidthScale = 1.0F;
        hideSpecialPressed = false;
        passThroughMove = false;
        spaceButtonTextCounter = 0;
        this.verticalOffset = 0;
        this.rowExtraMargin = 0;
        topRowMargin = 0;
        accessibilityMode = false;
        noPressedStateFlag = false;
        soundDisabled = false;
        interceptMode = 0;
        layoutBuffer = new StringBuffer();
        screenWidth = 0;
        screenHeight = 0;
        densityScale = 1.0F;
        verticalMargin = 0;
        horizontalOffset = 0;
        keySpacing = 0;
        keySpacingCompact = 0;
        innerMargin = 0;
        layoutMode = 0;
        trailingSpacing = 0;
        useAltLabel = false;
        isCompact = false;
        labelStyle = 0;
        useAlternateLabels = false;
        specialCharacters = "";
        digitBuckets = new int[4];
        alternateDescriptions = false;
        randomizeNumbers = false;
        useAltRows = false;
        flags = 0;
        backgroundColor = -1;
        useCompactRows = false;
        showHelpers = false;
        hasDecimal = false;
        initialAutoCapitalize = true;
        isAccessible = false;
        aspectRatio = 0.0;
        isTrimEnabled = false;
        extraOption = false;
        scaleRate = 0.0F;
        layoutBuffer = new StringBuffer();
        this.config = settings;
        appContext = context;
        isCompact = settings.compact;
        // A nonzero offset is stored minus 5, so 10 becomes 5, while 0 means no offset and stays
        // 0. The clamp below then keeps the result between -5 and 50: 60 becomes 55 and then 50.
        int offset = settings.verticalOffset;
        if (offset != 0) {
            this.verticalOffset = offset - 5;
        }
        noPressedStateFlag = settings.noPressedState;
        this.rowExtraMargin = settings.rowExtraMargin;
        topRowMargin = settings.topRowMargin;
        // A nonzero layout mode is shifted by 2, so 1 becomes 3. configureKeypad uses the result
        // as the padding count and replaces any negative value with 4.
        int padding = settings.layoutMode;
        if (padding != 0) {
            padding += 2;
            layoutMode = padding;
        }
        accessibilityMode = settings.accessibilityMode;
        labelStyle = settings.labelStyle;
        useAltLabel = settings.altLabel;
        this.forceShuffle = forceShuffle;
        // The settings flag is kept twice: autoCapitalize is the working value and
        // initialAutoCapitalize, assigned below, records the value as configured.
        boolean capitalize = autoCapitalize = settings.autoCapitalize;
        useLowerCase = settings.lowerCase;
        useAlternateLabels = settings.alternateLabels;
        hideSpecialPressed = settings.hideSpecialPressed;
        specialCharacters = settings.specialCharacters;
        passThroughMove = settings.passThroughMove;
        this.textScale = settings.textScale;
        iconScale = settings.iconScale;
        baseScale = settings.baseScale;
        spacingScale = settings.spacingScale;
        isUpperLocked = settings.upperLocked;
        keyHeightScale = settings.keyHeightScale;
        this.keyWidthScale = settings.keyWidthScale;
        alternateDescriptions = settings.alternateDescriptions;
        randomizeNumbers = settings.randomizeNumbers;
        useAltRows = settings.altRows;
        backgroundColor = settings.backgroundColor;
        useCompactRows = settings.compactRows;
        showHelpers = settings.showHelpers;
        hasDecimal = settings.hasDecimal;
        initialAutoCapitalize = capitalize;
        isAccessible = settings.accessible;
        extraOption = settings.extraOption;
        isTrimEnabled = settings.trimEnabled;
        // Bounds the stored vertical offset, which buildKeyRows applies as the bottom margin of
        // row 3 in portrait.
        int currentOffset = this.verticalOffset;
        if (currentOffset > 50) {
            this.verticalOffset = 50;
        } else if (currentOffset < -5) {
            this.verticalOffset = -5;
        }
        // configureKeypad builds the buffer, measures the screen and calls onKeypadReady.
        int type = settings.activeKeypad;
        int spacing = settings.trailingSpacing;
        boolean autoLower = settings.autoLower;
        boolean sound = settings.soundDisabled;
        configureKeypad(type, spacing, settings.interceptMode, autoLower, sound);
    }

    public static int getGalaxyTabSupport() {
        return 2;
    }

    public static String getVersion() {
        return "";
    }

    // Adds count distinct random slots of the given row, never using positions 33, 42 or 43.
    public static void fillRandomSlots(ArrayList list, int row, int count) {
        // Slots are absolute grid positions, row*11 plus 0 to 10, drawn by rejection: a candidate
        // equal to 33, 42 or 43, or already anywhere in the list, is drawn again. Row 3 spans 33
        // to 43, which leaves only 34 to 41, so at most eight slots can come from it. Callers must
        // ask for no more slots than a row has free, because the retry loop only ends when a free
        // slot is drawn.
        RandomHolder generator = RandomHolder.instance;
        int base = row * 11;
        for (int i = 0; i < count; i++) {
            int slot;
            do {
                slot = generator.random.nextInt(11) + base;
            } while (slot == 33 || slot == 43 || slot == 42 || list.contains(slot));
            list.add(Integer.valueOf(slot));
        }
    }

    /**
     * Linear scan over every registered key, comparing raw screen coordinates with each key's
     * on-screen rectangle; points on an edge count as inside. The width is multiplied by this
     * view's horizontal scale but the height is not. Returns null when no key contains the point.
     * If rectangles overlap, the key returned depends on HashMap iteration order.
     */
    public final RepeatingImageView findButtonAt(int x, int y) {
        for (Map.Entry entry : (Set<Map.Entry>) buttonsByCode.entrySet()) {
            RepeatingImageView button = (RepeatingImageView) entry.getValue();
            int[] location = new int[2];
            button.getLocationOnScreen(location);
            int left = location[0];
            if (x < left) {
                continue;
            }
            float width = button.getWidth();
            if (x > getScaleX() * width + left) {
                continue;
            }
            int top = location[1];
            if (y < top || y > button.getHeight() + top) {
                continue;
            }
            return button;
        }
        return null;
    }

    /**
     * Records a key for hit testing. It stores the code in lastAction, the horizontal position in
     * pendingTouches and the column in downX, then files the button in buttonsByCode under
     * keyCode. The position is width*column + spacing*column + horizontalOffset: width 60, column
     * 2, spacing 4 and offset 10 give 120 + 8 + 10 = 138.
     */
    public final void registerButton(RepeatingImageView button, int keyCode, String name, int row, int column, int width, int height) {
        // On compact layouts the name gets the same rewrite that applyKeyBackground applies to key
        // names, so both measure the same drawable.
        if (isCompactLayout()) {
            name = GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
        }
        KeypadSettings settings = this.config;
        // A width or height of 0 means the size is measured from the drawable; buildKeyRows and
        // rebuildLayout always pass 0, 0. The width is the intrinsic width times scaleRate, and
        // stays unscaled in sizing mode 2.
        if (width == 0 || height == 0) {
            int identifier = resources.getIdentifier(name, DeviceInfo2.decodeString(""), getContext().getPackageName());
            Rect rect;
            try {
                Drawable drawable = resources.getDrawable(identifier);
                if (drawable == null) {
                    rect = null;
                } else {
                    rect = new Rect();
                    rect.left = 0;
                    rect.right = drawable.getIntrinsicWidth();
                    rect.top = 0;
                    rect.bottom = drawable.getIntrinsicHeight();
                }
            } catch (Exception e) {
                rect = new Rect(0, 0, 0, 0);
            }
            int keyHeight = rect.bottom - rect.top;
            width = rect.right - rect.left;
            if (settings.sizingMode != 2) {
                width = Math.round(width * scaleRate);
            }
            if (keypadType != 4) {
                float scale = this.textScale;
                if (scale != 0.0F) {
                    Math.round(keyHeight * scaleRate * scale);
                } else {
                    Math.round(keyHeight * scaleRate);
                }
            } else {
                float scale = iconScale;
                if (scale != 0.0F) {
                    Math.round(keyHeight * scaleRate * scale);
                } else {
                    Math.round(keyHeight * scaleRate);
                }
            }
        }
        // In row 3, outside sizing mode 2, the column moves right to make room for the function
        // key placed at column 0: by 2 when firstKeyWidth exceeds 1.5 key widths, otherwise by 1.
        // With a key width of 60 and firstKeyWidth 100, 100 > 90, so column 3 becomes 5.
        if (row == 3 && settings.sizingMode != 2) {
            float firstWidth = firstKeyWidth;
            int nextColumn = column + 1;
            if (firstWidth > width * 1.5F) {
                column += 2;
            } else {
                column = nextColumn;
            }
        }
        // Sizing mode 2 recomputes horizontalOffset from the configured width limit, but only on
        // squarish screens (aspect ratio at most 1.3) whose positive limit is narrower than the
        // screen; otherwise the offset is 0. Alignment -1 pins left, 1 pins right, and any other
        // value centres a block three keys wide: screen 800 and width 200 give (800 - 600) / 2 =
        // 100.
        if (settings.sizingMode == 2) {
            boolean portrait = displayInfo.portrait;
            int limit;
            if (portrait) {
                limit = settings.portraitWidth;
            } else {
                limit = settings.landscapeWidth;
            }
            if (aspectRatio <= 1.3 && limit > 0) {
                int fullWidth = this.screenWidth;
                if (limit < fullWidth) {
                    int alignment;
                    if (portrait) {
                        alignment = settings.portraitAlignment;
                    } else {
                        alignment = settings.landscapeAlignment;
                    }
                    if (alignment == -1) {
                        horizontalOffset = 0;
                    } else if (alignment == 1) {
                        horizontalOffset = fullWidth - Math.round(width) * 3;
                    } else {
                        horizontalOffset = (fullWidth - Math.round(width) * 3) / 2;
                    }
                } else {
                    horizontalOffset = 0;
                }
            } else {
                horizontalOffset = 0;
            }
            // Gaps are dropped in this mode, so positions become plain multiples of the key width
            // plus the offset.
            keySpacingCompact = 0;
        }
        int start;
        int spacing;
        if (keypadType == 4) {
            start = width * column + horizontalOffset;
            spacing = keySpacingCompact;
        } else {
            start = width * column + horizontalOffset;
            spacing = keySpacing;
        }
        // Both branches compute the same start; only the gap size differs between type 4 and the
        // other types.
        int position = spacing * column + start;
        boolean portraitMode = displayInfo.portrait;
        button.lastAction = keyCode;
        button.pendingTouches = position;
        button.downX = column;
        Integer code = new Integer(keyCode);
        buttonsByCode.put(code, button);
    }

    public abstract void onKeypadReady();

    /**
     * Creates, styles and places every key: rows 0 to 3 (0 to 2 for type 4) from layoutBuffer,
     * then function row 4 from a row table. prefixes supplies the drawable name stems at the
     * prefix indices. Buttons fill keyButtons from buttonIndex onward, and an existing button in a
     * slot is kept. configureKeypad must have run first, because scaleRate, spacing, widthSteps
     * and the inflated content that holds the row containers all come from it.
     */
    public void buildKeyRows(String[] prefixes) {
        boolean capitalize = autoCapitalize;
        int digitIndex = KeypadView.digitPrefixIndex;
        int numpadIndex = KeypadView.numpadPrefixIndex;
        String blankKey = numberBlankKey;
        boolean numberBlanks = hideSpecialPressed;
        StringBuffer buffer = layoutBuffer;
        boolean describeKeys = accessibilityMode;
        boolean compactRows = this.useCompactRows;
        boolean compact = this.isCompact;
        boolean lowerCase = this.useLowerCase;
        String space = spaceLabel;
        KeypadSettings settings = this.config;
        DeviceInfo2.decodeString("");
        int level = SdkCompat.versionFlag;
        int sizeCategory = displayInfo.densityBucket;
        // digitPositions[i] is the digit image shown on the i-th numeric key; -1 marks a slot not
        // yet filled.
        int[] digitPositions = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        Rect rect = new Rect();
        boolean randomize = randomizeNumbers;
        // Rejection sampling: a drawn digit already placed moves slot back one step, so the same
        // slot is tried again, and only a digit absent from all ten entries is stored. Without
        // randomizeNumbers the array stays at -1 and keys follow plain charIndex order.
        if (randomize && keypadType == 4) {
            RandomHolder generator = RandomHolder.instance;
            // Random permutation of the ten digits
            for (int slot = 0; slot < 10; slot++) {
                int digit = generator.random.nextInt(10);
                for (int check = 0; check < 10; check++) {
                    if (digitPositions[check] == digit) {
                        slot--;
                        break;
                    }
                    if (check == 9) {
                        digitPositions[slot] = digit;
                    }
                }
            }
        }
        // baseRows stays defaultRows in every case and supplies the two row-3 function keys.
        // keyRows, the function-row table, is numpadRows for compact layouts, a table built from
        // the ordered pairs below for compactRows, and otherwise defaultRows. Types 4 and 9 then
        // override this choice.
        int[][] baseRows = KeypadView.defaultRows;
        int[][] keyRows;
        if (compact) {
            keyRows = KeypadView.numpadRows;
        } else if (compactRows) {
            // LinkedHashMap keeps these pairs in the insertion order shown, which is the order
            // ByteUtil.toKeyRows receives them in.
            LinkedHashMap compactLayout = new LinkedHashMap<>();
            compactLayout.put(1, -6);
            compactLayout.put(0, -8);
            compactLayout.put(2, -2);
            compactLayout.put(3, -1);
            compactLayout.put(4, -4);
            compactLayout.put(9, -10);
            compactLayout.put(5, -5);
            keyRows = ByteUtil.toKeyRows(compactLayout);
        } else {
            keyRows = baseRows;
        }
        int type = keypadType;
        int columns;
        // Type 4 uses 3 columns in sizing mode 2 and 4 otherwise, and takes its function row from
        // activeRows, emailRows or pinRows. Every other type uses 11 columns.
        if (type == 4) {
            if (settings.sizingMode == 2) {
                columns = 3;
            } else {
                columns = 4;
            }
            keyRows = compact ? KeypadView.activeRows : useAltRows ? emailRows : KeypadView.pinRows;
        } else {
            if (type == 9) {
                if (compact) {
                    keyRows = urlRows;
                } else if (compactRows) {
                    LinkedHashMap compactUrlLayout = new LinkedHashMap<>();
                    compactUrlLayout.put(1, -6);
                    compactUrlLayout.put(0, -8);
                    compactUrlLayout.put(7, -3);
                    compactUrlLayout.put(3, -1);
                    compactUrlLayout.put(4, -4);
                    compactUrlLayout.put(9, -10);
                    compactUrlLayout.put(5, -5);
                    keyRows = ByteUtil.toKeyRows(compactUrlLayout);
                } else {
                    keyRows = symbolRows;
                }
            }
            columns = 11;
        }
        // length is the size of the type's code table, or 0 for any other type. Once charIndex
        // reaches it, non-space chars no longer create keys.
        int length;
        switch (keypadType) {
            case 4:
                length = KeypadView.textKeyCodes.length;
                break;
            case 5:
                length = numericKeyCodes.length;
                break;
            case 6:
                length = symbolKeyCodes.length;
                break;
            case 7:
                length = urlKeyCodes.length;
                break;
            case 8:
                length = emailKeyCodes.length;
                break;
            case 9:
                length = pinKeyCodes.length;
                break;
            default:
                length = 0;
                break;
        }
        // Subclass hook, called before any key is created but after the row table and column count
        // are fixed.
        onBeforeBuild();
        // Restarts blank numbering, so a rebuilt keypad reuses the same blank image names.
        spaceButtonTextCounter = 0;
        // row and column walk the grid. functionKeyIndex counts function keys already placed, so
        // the function-row loop later skips the two consumed in row 3. charIndex counts character
        // keys, and bufferIndex counts chars read from layoutBuffer, blanks included.
        int row = 0;
        int functionKeyIndex = 0;
        int charIndex = 0;
        int bufferIndex = 0;
        String name = null;
        int functionIndex;
        LinearLayout[] rows;
        String[] ids;
        RepeatingImageView[] buttons;
        Context context;
        while (true) {
            context = appContext;
            functionIndex = functionPrefixIndex;
            rows = this.rowContainers;
            buttons = this.keyButtons;
            ids = KeypadView.rowIds;
            // Type 4 stops after three character rows; every other type stops after four.
            if (row >= 4 || keypadType == 4 && row == 3) {
                break;
            }
            (rows[row] = (LinearLayout) findViewById(resources.getIdentifier(ids[row], DeviceInfo2.decodeString(""), packageName))).setBackground(null);
            int column = 0;
            while (column < columns) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(-2, -2);
                boolean portrait = displayInfo.portrait;
                if (portrait) {
                    // In portrait, rows get rowExtraMargin on top of verticalMargin. params
                    // belongs to the row-3 function keys and keyParams to the character keys.
                    params.topMargin = keyParams.topMargin = verticalMargin + rowExtraMargin;
                } else {
                    params.topMargin = keyParams.topMargin = verticalMargin;
                }
                params.bottomMargin = 0;
                keyParams.bottomMargin = 0;
                keyParams.rightMargin = 0;
                // topRowMargin goes only into keyParams, so it lifts the character keys of row 0.
                if (row == 0) {
                    keyParams.topMargin += topRowMargin;
                }
                // The first key of a row gets no left margin, except in row 3 of types other than
                // 4, where a function key precedes it and keySpacing separates them. Later keys
                // use keySpacingCompact on type 4 and keySpacing otherwise, while function keys
                // use innerMargin.
                if (column == 0) {
                    if (row == 3 && keypadType != 4) {
                        keyParams.leftMargin = keySpacing;
                    }
                } else {
                    params.leftMargin = innerMargin;
                    if (keypadType == 4) {
                        keyParams.leftMargin = keySpacingCompact;
                        // Compact type 4 adds a 15 px bottom margin to the keys after the first in
                        // row 2, its last character row.
                        if (compact && row == 2) {
                            keyParams.bottomMargin = 15;
                        }
                    } else {
                        keyParams.leftMargin = keySpacing;
                    }
                }
                // In portrait row 3, once the screen size is known (nonzero), verticalOffset
                // becomes the bottom margin for both kinds of key.
                if (row == 3 && portrait && screenHeight != 0 && screenWidth != 0) {
                    StringBuilder builder = new StringBuilder()
                            .insert(0, ByteUtil.decode(""));
                    int offset = this.verticalOffset;
                    builder.append(offset);
                    int marginLevel = SdkCompat.versionFlag;
                    keyParams.bottomMargin = offset;
                    params.bottomMargin = offset;
                }
                // Row 3 carries the two function keys from baseRows: entry 0 before column 0 and
                // entry 1 before column 8. After the column-0 key is placed, the same iteration
                // goes on to place a character key; after the column-8 key, the row ends.
                if (row == 3 && (column == 0 || column == 8)) {
                    if (column == 0) {
                        int index = this.buttonIndex;
                        if (buttons[index] == null) {
                            int code = baseRows[0][1];
                            buttons[index] = new RepeatingImageView(context, code);
                        }
                        int currentType = keypadType;
                        // Types 6 and 8 take their description from alternateDescriptions and
                        // their name rewrite from useAltLabel; all other types use one fixed
                        // description and rewrite.
                        if (currentType != 6 && currentType != 8) {
                            name = GeneralUtils.appendTranslated("", new StringBuilder().insert(0, prefixes[functionIndex]));
                            buttons[this.buttonIndex].setContentDescription(DeviceInfo2.decodeString(""));
                        } else {
                            if (alternateDescriptions) {
                                buttons[this.buttonIndex]
                                        .setContentDescription(ByteUtil.decode(""));
                                DeviceInfo2.decodeString("");
                                int descriptionLevel = SdkCompat.versionFlag;
                            } else {
                                buttons[this.buttonIndex]
                                        .setContentDescription(ByteUtil.decode(""));
                                DeviceInfo2.decodeString("");
                                int descriptionLevel = SdkCompat.versionFlag;
                            }
                            if (!useAltLabel) {
                                name = GeneralUtils.appendTranslated("", new StringBuilder().insert(0, prefixes[functionIndex]));
                            } else {
                                name = GeneralUtils.appendTransformed("", new StringBuilder().insert(0, prefixes[functionIndex]));
                            }
                        }
                        firstKeyWidth = Math.round((rect.right - rect.left) * scaleRate);
                    } else if (column == 8) {
                        int index = this.buttonIndex;
                        if (buttons[index] == null) {
                            int code = baseRows[1][1];
                            buttons[index] = new RepeatingImageView(context, code);
                        }
                        // The column-8 key's name is the function stem followed by baseRows[1][0].
                        name = new StringBuilder().insert(0, prefixes[functionIndex]).append(baseRows[1][0]).toString();
                    }
                    // The pressed name is the plain name with a fixed suffix added.
                    // applyKeyBackground returns the drawable's intrinsic size, which is scaled
                    // here and snapped to a whole span of keys.
                    rect = applyKeyBackground(buttons[this.buttonIndex], name, GeneralUtils.newBuilderInserting(0, name).append(ByteUtil.decode("")).toString());
                    buttons[this.buttonIndex].setOnClickListener(this);
                    params.width = snapToWidthStep(Math.round(rect.right * scaleRate));
                    params.height = Math.round(rect.bottom * scaleRate);
                    buttons[this.buttonIndex].setLayoutParams(params);
                    buttons[this.buttonIndex].setFocusable(false);
                    rows[row].addView(buttons[this.buttonIndex]);
                    if (soundDisabled) {
                        buttons[this.buttonIndex].setSoundEffectsEnabled(false);
                    }
                    // The column-8 key ends the row. Both counters advance here because the break
                    // skips the shared increment at the bottom of the loop.
                    if (column == 8) {
                        if (describeKeys) {
                            buttons[this.buttonIndex].setContentDescription(DeviceInfo2.decodeString(""));
                        } else {
                            buttons[this.buttonIndex].setContentDescription(ByteUtil.decode(""));
                        }
                        functionKeyIndex++;
                        this.buttonIndex++;
                        break;
                    }
                    // After the column-0 function key, the counters advance and the iteration
                    // continues, so the character key that follows uses column 0 for its margins
                    // and registration.
                    functionKeyIndex++;
                    this.buttonIndex++;
                }
                // An exhausted buffer ends the row early; later rows stop at the same check after
                // any function key they place.
                if (bufferIndex >= buffer.length()) {
                    break;
                }
                char current = buffer.charAt(bufferIndex);
                bufferIndex++;
                // A space in the buffer is a blank key, created with code -9, given the touch
                // listener but no click listener, and an empty description. Its name is the blank
                // stem or, with hideSpecialPressed, the stem plus a separator and a running
                // number, so the third blank gets number 2.
                if (current == ' ') {
                    int index = this.buttonIndex;
                    if (buttons[index] == null) {
                        buttons[index] = new RepeatingImageView(context, -9);
                    }
                    if (keypadType == 4) {
                        if (numberBlanks) {
                            name = new StringBuilder().insert(0, blankKey).append(DeviceInfo2.decodeString("")).append(spaceButtonTextCounter++).toString();
                        } else {
                            name = blankKey;
                        }
                    } else if (numberBlanks) {
                        name = new StringBuilder().insert(0, space).append(ByteUtil.decode("")).append(spaceButtonTextCounter++).toString();
                    } else {
                        name = space;
                    }
                    rect = applyKeyBackground(buttons[this.buttonIndex], name, name);
                    buttons[this.buttonIndex].setOnTouchListener(this);
                    keyParams.width = snapToWidthStep(Math.round(rect.right * scaleRate));
                    keyParams.height = Math.round(rect.bottom * scaleRate);
                    buttons[this.buttonIndex].setContentDescription("");
                    rows[row].addView(buttons[this.buttonIndex]);
                } else if (length > charIndex) {
                    char keyChar = (char) KeyCipher.permuteShort(current);
                    // Letters: lower case uses stem 0 with the letter's offset from 'a', and upper
                    // case uses the upper stem with the offset from 'A', so 'c' and 'C' both give
                    // index 2.
                    if (Character.isLowerCase(keyChar)) {
                        StringBuilder builder = new StringBuilder();
                        name = GeneralUtils.insertAndAppend(0, keyChar - 97, prefixes[0], builder);
                    } else if (Character.isUpperCase(keyChar)) {
                        StringBuilder builder = new StringBuilder();
                        name = GeneralUtils.insertAndAppend(0, keyChar - 65, prefixes[upperPrefixIndex], builder);
                    } else if (Character.isDigit(keyChar)) {
                        if (keypadType == 4) {
                            if (randomize) {
                                name = new StringBuilder().insert(0, prefixes[numpadIndex]).append(digitPositions[charIndex]).toString();
                            } else {
                                StringBuilder builder = new StringBuilder();
                                name = GeneralUtils.insertAndAppend(0, charIndex, prefixes[numpadIndex], builder);
                            }
                            new StringBuilder().insert(0, DeviceInfo2.decodeString(""))
                                    .append(charIndex);
                            int digitLevel = SdkCompat.versionFlag;
                        } else {
                            StringBuilder builder = new StringBuilder();
                            name = GeneralUtils.insertAndAppend(0, charIndex, prefixes[digitIndex], builder);
                        }
                    } else if (!Character.isSpace(keyChar)) {
                        if (charIndex >= 10 && charIndex < 21) {
                            StringBuilder builder = new StringBuilder();
                            name = GeneralUtils.insertAndAppend(0, charIndex, prefixes[digitIndex], builder);
                        } else {
                            int symbolIndex = charIndex >= 21 ? charIndex - 11 : charIndex;
                            StringBuilder builder = new StringBuilder();
                            name = GeneralUtils.insertAndAppend(0, symbolIndex, prefixes[symbolPrefixIndex], builder);
                        }
                    }
                    int index = this.buttonIndex;
                    if (buttons[index] == null) {
                        // A new button's code is the shuffled digit on randomized type 4 and
                        // charIndex otherwise. A button already in the slot keeps the code it was
                        // created with.
                        if (randomize && keypadType == 4) {
                            int code = digitPositions[charIndex];
                            buttons[index] = new RepeatingImageView(context, code);
                        } else {
                            buttons[index] = new RepeatingImageView(context, charIndex);
                        }
                    }
                    String special = this.specialCharacters;
                    // On type 9, a char contained in specialCharacters becomes a blank instead of
                    // an active key. Every other key gets click and touch handling.
                    if (!(special != null && keypadType == 9 && special.contains(Character.toString(keyChar)))) {
                        buttons[this.buttonIndex].setClickable(true);
                        buttons[this.buttonIndex].setOnTouchListener(this);
                        buttons[this.buttonIndex].setOnClickListener(this);
                    } else {
                        // Special characters become blank keys; count them per row
                        RepeatingImageView blankButton = buttons[this.buttonIndex];
                        // The button's current mode selects the band; modes above 31 are not
                        // counted. The mode then becomes -9, so the touch handler ignores the key,
                        // rebuildLayout treats it as a blank and applyKeyBackground styles it like
                        // one, and the blank name replaces its own.
                        int mode = blankButton.mode;
                        int[] buckets = digitBuckets;
                        if (mode <= 8) {
                            buckets[0]++;
                        } else if (mode <= 18) {
                            buckets[1]++;
                        } else if (mode <= 27) {
                            buckets[2]++;
                        } else if (mode <= 31) {
                            buckets[3]++;
                        }
                        blankButton.mode = -9;
                        name = space;
                    }
                    RepeatingImageView button = buttons[this.buttonIndex];
                    // Only non-blank keys get a description. With accessibilityMode the text comes
                    // from getKeyDescription, using the shown digit on shuffled type 4 keys: image
                    // d is read as d+1 and 10 as 0, so image 9 is spoken as "0".
                    if (button.mode != -9) {
                        if (describeKeys) {
                            String description;
                            if (randomize && keypadType == 4) {
                                int digit = digitPositions[charIndex] + 1;
                                if (digit == 10) {
                                    digit = 0;
                                }
                                description = getKeyDescription(String.valueOf(digit));
                            } else {
                                description = getKeyDescription(String.valueOf(keyChar));
                            }
                            buttons[this.buttonIndex].setContentDescription(description);
                        } else {
                            button.setContentDescription(ByteUtil.decode(""));
                        }
                    }
                    rect = applyKeyBackground(buttons[this.buttonIndex], name, GeneralUtils.newBuilderInserting(0, name).append(DeviceInfo2.decodeString("")).toString());
                    rows[row].addView(buttons[this.buttonIndex]);
                    // keyChars and keyTexts record the key at charCount, so rebuildLayout can
                    // register the keys again in the same order. Passing 0, 0 makes registerButton
                    // measure the drawable itself.
                    int count = this.charCount;
                    keyChars[count] = keyChar;
                    keyTexts[count] = name;
                    registerButton(buttons[this.buttonIndex], keyChar, name, row, column, 0, 0);
                    charIndex++;
                    this.charCount++;
                }
                // Shared sizing: the scaled width snapped to a key span, and the scaled height.
                // Sizing mode 2 uses the drawable's raw size instead. For a blank key this
                // recomputes the values already set above.
                keyParams.width = snapToWidthStep(Math.round(rect.right * scaleRate));
                keyParams.height = Math.round(rect.bottom * scaleRate);
                if (settings.sizingMode == 2) {
                    keyParams.width = rect.width();
                    keyParams.height = rect.height();
                }
                buttons[this.buttonIndex].setLayoutParams(keyParams);
                buttons[this.buttonIndex].setFocusable(false);
                View view = buttons[this.buttonIndex];
                if (view != null && soundDisabled) {
                    view.setSoundEffectsEnabled(false);
                }
                column++;
                this.buttonIndex++;
            }
            row++;
        }
        (rows[4] = (LinearLayout) findViewById(resources.getIdentifier(ids[4], ByteUtil.decode(""), packageName))).setBackground(null);
        int placed = 0;
        // The function row takes entries from functionKeyIndex onward, which is 2 after row 3 and
        // 0 on type 4, since type 4 has no row 3. An entry with code -10 is passed over when
        // capitalization is off on type 4, or lower-case mode is off on other types.
        while (functionKeyIndex < keyRows.length) {
            if (keyRows[functionKeyIndex][1] == -10) {
                int deviceType = displayInfo.densityBucket;
                if (keypadType == 4 ? !capitalize : !lowerCase) {
                    functionKeyIndex++;
                }
            }
            // Type 4 uses keySpacingCompact for every margin. Other types use verticalMargin above
            // and below and innerMargin between keys, and the first key gets no left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            int currentType = keypadType;
            if (currentType != 4) {
                params.bottomMargin = params.topMargin = verticalMargin;
            } else {
                params.bottomMargin = params.topMargin = keySpacingCompact;
            }
            if (placed > 0) {
                if (currentType == 4) {
                    params.leftMargin = keySpacingCompact;
                } else {
                    params.leftMargin = innerMargin;
                }
            }
            placed++;
            params.rightMargin = 0;
            int[] entry = keyRows[functionKeyIndex];
            // Widens an entry value of 11 to 12 when trailingSpacing is positive. The write goes
            // into the shared static row table, so it persists for later builds and other
            // instances.
            if (entry[0] == 11 && trailingSpacing > 0) {
                entry[0] = 12;
            }
            // Type 4 outside compact layouts uses the numpad-function stem. It adds a suffix for
            // the -8 key when capitalization is on and densityBucket is at least 1, which is what
            // the chained comparisons reduce to. Other types use the function stem plus entry[0],
            // with variants for the -4 key at densityBucket 8 and above and for one named key
            // below 8.
            if (currentType == 4) {
                if (!compact) {
                    StringBuilder builder = new StringBuilder();
                    int numpadFunctionIndex = KeypadView.numpadFunctionPrefixIndex;
                    name = builder.insert(0, prefixes[numpadFunctionIndex]).append(keyRows[functionKeyIndex][0]).toString();
                    if (keyRows[functionKeyIndex][1] == -8) {
                        int deviceType = displayInfo.densityBucket;
                        if ((deviceType >= 8 || deviceType >= 1 || deviceType >= 2 || (deviceType >= 3 || deviceType >= 4) || (deviceType >= 5 || deviceType >= 11 || deviceType >= 6)) && capitalize) {
                            name = new StringBuilder().insert(0, prefixes[numpadFunctionIndex]).append(keyRows[functionKeyIndex][0]).append(DeviceInfo2.decodeString(""))
                                    .toString();
                        }
                    }
                }
            } else if (entry[1] == -4 && displayInfo.densityBucket >= 8) {
                if (compact) {
                    name = new StringBuilder().insert(0, prefixes[functionIndex]).append(keyRows[functionKeyIndex][0]).append(DeviceInfo2.decodeString(""))
                            .toString();
                } else if (lowerCase) {
                    name = new StringBuilder().insert(0, prefixes[functionIndex]).append(keyRows[functionKeyIndex][0]).append(ByteUtil.decode(""))
                            .toString();
                } else {
                    name = new StringBuilder().insert(0, prefixes[functionIndex]).append(keyRows[functionKeyIndex][0]).toString();
                }
            } else if (displayInfo.densityBucket < 8) {
                name = new StringBuilder().insert(0, prefixes[functionIndex]).append(keyRows[functionKeyIndex][0]).toString();
                if (name.equals(DeviceInfo2.decodeString(""))) {
                    if (compact) {
                        name = new StringBuilder().insert(0, prefixes[functionIndex]).append(keyRows[functionKeyIndex][0])
                                .append(ByteUtil.decode("")).toString();
                    } else if (lowerCase) {
                        name = new StringBuilder().insert(0, prefixes[functionIndex]).append(keyRows[functionKeyIndex][0]).append(DeviceInfo2.decodeString(""))
                                .toString();
                    } else {
                        name = new StringBuilder().insert(0, prefixes[functionIndex]).append(keyRows[functionKeyIndex][0]).toString();
                    }
                }
            } else {
                name = new StringBuilder().insert(0, prefixes[functionIndex]).append(keyRows[functionKeyIndex][0]).toString();
                if (name.equals(ByteUtil.decode("")) && compact) {
                    name = GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
                }
            }
            // The button is created with the entry's code the first time this slot is filled.
            int index = this.buttonIndex;
            if (buttons[index] == null) {
                int code = keyRows[functionKeyIndex][1];
                buttons[index] = new RepeatingImageView(context, code);
            }
            // With the trim option, names ending in a fixed suffix are rewritten.
            if (this.isTrimEnabled && name.endsWith(ByteUtil.decode(""))) {
                name = GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
            }
            // The label-style variant replaces the name only when a resource of that name exists,
            // so missing variants fall back to the base image.
            String styledName = applyLabelStyle(name);
            if (resources.getIdentifier(styledName, ByteUtil.decode(""), packageName) != 0) {
                name = styledName;
            }
            Rect keyRect = applyKeyBackground(buttons[this.buttonIndex], name, GeneralUtils.newBuilderInserting(0, name).append(DeviceInfo2.decodeString("")).toString());
            // Keys whose name ends in a fixed suffix get no click listener. Function keys are
            // never registered in buttonsByCode, so such keys never reach onClick.
            if (!name.endsWith(ByteUtil.decode(""))) {
                buttons[this.buttonIndex].setOnClickListener(this);
            }
            params.width = snapToWidthStep(Math.round(keyRect.right * scaleRate));
            params.height = Math.round(keyRect.bottom * scaleRate);
            if (settings.sizingMode == 2) {
                params.width = keyRect.width();
                params.height = keyRect.height();
            }
            buttons[this.buttonIndex].setLayoutParams(params);
            buttons[this.buttonIndex].setFocusable(false);
            int currentIndex = this.buttonIndex;
            RepeatingImageView button = buttons[currentIndex];
            // One branch of applyKeyDescription reads keyButtons[buttonIndex], which is why the
            // button is already stored in that slot when it is called.
            applyKeyDescription(button);
            buttons[currentIndex] = button;
            // Compact layouts build keys of modes -5, -10 and -8 but do not add them to the row;
            // they still use a keyButtons slot.
            if (compact) {
                RepeatingImageView key = buttons[this.buttonIndex];
                int mode = key.mode;
                if (mode != -5 && mode != -10 && mode != -8) {
                    rows[4].addView(key);
                }
            } else {
                rows[4].addView(buttons[this.buttonIndex]);
            }
            // Only the -8 key accepts long presses.
            if (keyRows[functionKeyIndex][1] == -8) {
                buttons[this.buttonIndex].setLongClickable(true);
            }
            if (soundDisabled) {
                buttons[this.buttonIndex].setSoundEffectsEnabled(false);
            }
            functionKeyIndex++;
            this.buttonIndex++;
        }
    }

    /**
     * Returns the drawable name to try under labelStyle. First, with the upper-case lock on, a
     * name that contains one fixed marker and ends in another is rewritten. Then only the 14
     * listed names get a variant: styles 1 to 14 each apply one of the two GeneralUtils rewrites,
     * and style 0 or any other value returns the name unchanged. buildKeyRows keeps the result
     * only if such a resource exists.
     */
    public final String applyLabelStyle(String name) {
        if (isUpperLocked && name.contains(DeviceInfo2.decodeString("")) && name.endsWith(ByteUtil.decode(""))) {
            name = GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
        }
        if (name.equals(ByteUtil.decode(""))
                || name.equals(DeviceInfo2.decodeString(""))
                || name.equals(ByteUtil.decode(""))
                || name.equals(DeviceInfo2.decodeString(""))
                || name.equals(ByteUtil.decode(""))
                || name.equals(DeviceInfo2.decodeString(""))
                || name.equals(ByteUtil.decode(""))
                || name.equals(DeviceInfo2.decodeString(""))
                || name.equals(ByteUtil.decode(""))
                || name.equals(DeviceInfo2.decodeString(""))
                || name.equals(ByteUtil.decode(""))
                || name.equals(DeviceInfo2.decodeString(""))
                || name.equals(ByteUtil.decode(""))
                || name.equals(DeviceInfo2.decodeString(""))) {
            switch (labelStyle) {
                case 1:
                    return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
                case 2:
                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
                case 3:
                    return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
                case 4:
                    return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
                case 5:
                    return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
                case 6:
                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
                case 7:
                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
                case 8:
                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
                case 9:
                    return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
                case 10:
                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
                case 11:
                    return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
                case 12:
                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
                case 13:
                    return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
                case 14:
                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, name));
                default:
                    break;
            }
        }
        return name;
    }

    // Inserts blank keys at random positions of the layout and stores the positions.
    public final void scrambleKeyPositions() {
        // Does nothing in sizing mode 2. Positions come from a SecureRandom of a named algorithm;
        // if that algorithm is unavailable nothing is inserted and an empty list is saved, which
        // makes the next configureKeypad scramble again.
        if (config.sizingMode != 2) {
            ByteUtil.decode("");
            int level = SdkCompat.versionFlag;
            StringBuffer buffer = layoutBuffer;
            int length = buffer.length();
            // end is the buffer length once the default case has added its blanks: 2 more for type
            // 4 and 5 more for the rest.
            int end = (keypadType == 4 ? 2 : 5) + length;
            ArrayList positions = new ArrayList<>();
            try {
                Random random = SecureRandom.getInstance(DeviceInfo2.decodeString(""));
                switch (keypadType) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        {
                            // Five blanks at fixed row bases: one among the first 11 slots, one
                            // from 11, two from 22 and one from 33. Each insert shifts later
                            // chars. The saved value is the offset before the base is added: draws
                            // 4 and 7 are inserted at 4 and 18 but saved as 4 and 7.
                            // configureKeypad adds the same bases back in the same order.
                            int first = random.nextInt(11);
                            buffer.insert(first, ' ');
                            positions.add(Integer.valueOf(first));
                            int second = random.nextInt(11);
                            buffer.insert(second + 11, ' ');
                            positions.add(Integer.valueOf(second));
                            int third = random.nextInt(10);
                            buffer.insert(third + 22, ' ');
                            positions.add(Integer.valueOf(third));
                            int fourth = random.nextInt(11);
                            buffer.insert(fourth + 22, ' ');
                            positions.add(Integer.valueOf(fourth));
                            int fifth = random.nextInt(8);
                            buffer.insert(fifth + 33, ' ');
                            positions.add(Integer.valueOf(fifth));
                            break;
                        }
                    case 9:
                        {
                            // Type 9 places two blanks from offset 0, one from 11 and two from 22,
                            // each drawn from 0 to 9 except the last, drawn from 0 to 7. It saves
                            // the raw draws and appends a fixed tail after the inserts.
                            int first = random.nextInt(10);
                            buffer.insert(first, ' ');
                            positions.add(Integer.valueOf(first));
                            int second = random.nextInt(10);
                            buffer.insert(second, ' ');
                            positions.add(Integer.valueOf(second));
                            int third = random.nextInt(10);
                            buffer.insert(11 + third, ' ');
                            positions.add(Integer.valueOf(third));
                            int fourth = random.nextInt(10);
                            buffer.insert(fourth + 22, ' ');
                            positions.add(Integer.valueOf(fourth));
                            int fifth = random.nextInt(8);
                            buffer.insert(fifth + 22, ' ');
                            positions.add(Integer.valueOf(fifth));
                            buffer.append(ByteUtil.decode(""));
                            break;
                        }
                    default:
                        // Every other type, 4 included: each pass inserts a blank anywhere from
                        // the start to the end of the buffer and saves that absolute position.
                        // Each insert adds one char, so the loop runs 2 or 5 times. With length 10
                        // on type 4, draws 3 and then 11 leave blanks at 3 and 11 in a 12-char
                        // result.
                        while (length < end) {
                            new StringBuilder().insert(0, DeviceInfo2.decodeString("")).append(length)
                                    .append(ByteUtil.decode("")).append(end);
                            int loopLevel = SdkCompat.versionFlag;
                            int position = random.nextInt(length + 1);
                            buffer.insert(position, ' ');
                            positions.add(Integer.valueOf(position));
                            int newLength = buffer.length();
                            if (length < newLength) {
                                length = newLength;
                            }
                        }
                        break;
                }
            } catch (NoSuchAlgorithmException e) {
                Arrays.toString(e.getStackTrace());
                int errorLevel = SdkCompat.versionFlag;
            }
            new StringBuilder()
                    .insert(0, DeviceInfo2.decodeString(""))
                    .append(Arrays.toString(positions.toArray()));
            int listLevel = SdkCompat.versionFlag;
            Context context = appContext;
            // Positions are persisted unless AppHelper.loadFlag is set: types 5 to 8 under one
            // key, types 2, 3 and 9 together with the special-character count, and all other types
            // under a third key. The loading branches in configureKeypad follow the same three
            // groups.
            if (!AppHelper.loadFlag(context)) {
                int type = keypadType;
                if (type != 6 && type != 5 && type != 8 && type != 7) {
                    if (type == 2 || type == 3 || type == 9) {
                        ByteUtil.saveIntListWithLength(context, positions, specialCharacters.length());
                        return;
                    }
                    ByteUtil.saveIntList(context, CommonUtils.xorDecodeC(""), positions);
                } else {
                    ByteUtil.saveIntList(context, ByteUtil.decode(""), positions);
                }
            }
        }
    }

    /**
     * Rounds a scaled key width to the nearest span width, so keys line up with whole multiples of
     * the base key plus gaps. It finds the first span at least as wide; span 1 is returned
     * directly, otherwise the nearer of that span and the one below wins, with ties going to the
     * smaller. With key 60 and gap 4 the spans are 60, 124 and 188: width 100 gives 124, width 85
     * gives 60, width 50 gives 60.
     */
    public final int snapToWidthStep(int width) {
        if (widthSteps != null) {
            // The loop stops before the largest span, so only spans 1 to columns-1 are candidates,
            // and wider widths, or a missing table, return the input unchanged.
            for (int step = 1; step < widthSteps.size(); step++) {
                if (widthSteps.get(step) != null && ((Integer) widthSteps.get(step)).intValue() >= width) {
                    if (step == 1) {
                        return (Integer) widthSteps.get(step);
                    }
                    int above = ((Integer) widthSteps.get(step)).intValue() - width;
                    HashMap steps = widthSteps;
                    int previous = step - 1;
                    if (above < width - ((Integer) steps.get(previous)).intValue()) {
                        return (Integer) widthSteps.get(step);
                    }
                    return (Integer) widthSteps.get(previous);
                }
            }
        }
        return width;
    }

    public int getKeypadType() {
        return keypadType;
    }

    public float getScaleRate() {
        return scaleRate;
    }

    /**
     * Finds the function-row container by rowIds[4] and returns its first child of mode -4, or
     * null when the container or such a key is missing. Every child is cast to RepeatingImageView,
     * so that row must hold only keys.
     */
    public final RepeatingImageView findSpecialKey() {
        int identifier = resources.getIdentifier(rowIds[4], ByteUtil.decode(""), packageName);
        StringBuilder builder = new StringBuilder();
        String prefix = DeviceInfo2.decodeString("");
        int childIndex = 0;
        builder.insert(0, prefix).append(identifier);
        int level = SdkCompat.versionFlag;
        ViewGroup group = (LinearLayout) findViewById(identifier);
        if (group == null) {
            return null;
        }
        int childCount = group.getChildCount();
        for (; childIndex < childCount; childIndex++) {
            RepeatingImageView child = (RepeatingImageView) group.getChildAt(childIndex);
            if (child.mode == -4) {
                return child;
            }
        }
        return null;
    }

    /**
     * Stretches only the height by scale, keeps the width and does no bitmap filtering: 100x80 at
     * 1.25 becomes 100x100. Only bitmap drawables work; any other kind throws ClassCastException,
     * which applyKeyBackground catches and turns into an empty rect.
     */
    public final BitmapDrawable scaleDrawable(Drawable drawable, float scale) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), Math.round(bitmap.getHeight() * scale),
                false);
        return new BitmapDrawable(resources, scaledBitmap);
    }

    /**
     * Maps a key label to its spoken description. A run of exact matches returns fixed
     * descriptions first. Otherwise prefixed is the label rewritten with a case prefix, and each
     * later match returns one of the two GeneralUtils rewrites of prefixed. A label that matches
     * nothing is returned unchanged. The label must not be empty, since its first char is read
     * before any check.
     */
    public final String getKeyDescription(String key) {
        String casePrefix;
        // Upper-case labels take one of two prefixes depending on whether labelStyle is 0;
        // lower-case letters, digits and all other labels get none.
        if (!Character.isDigit(key.charAt(0))) {
            if (Character.isUpperCase(key.charAt(0))) {
                casePrefix = labelStyle == 0 ? DeviceInfo2.decodeString("") : ByteUtil.decode("");
            } else {
                Character.isLowerCase(key.charAt(0));
                casePrefix = "";
            }
        } else {
            casePrefix = "";
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        if (key.equals(DeviceInfo2.decodeString(""))) {
            return ByteUtil.decode("");
        }
        // From here on, descriptions are built from prefixed rather than returned as fixed
        // strings.
        String prefixed = GeneralUtils.appendTransformed("", new StringBuilder().insert(0, casePrefix).append(key));
        if (key.equals(ByteUtil.decode(""))) {
            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
        }
        if (key.equals(ByteUtil.decode(""))) {
            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
        }
        if (key.equals(ByteUtil.decode(""))) {
            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
        }
        if (key.equals(ByteUtil.decode(""))) {
            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
        }
        if (key.equals(ByteUtil.decode(""))) {
            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
        }
        // Each nested level tests two labels; a match on either falls to that level's return
        // below, and the levels alternate between the two rewrites.
        if (!key.equals(ByteUtil.decode("")) && !key.equals(DeviceInfo2.decodeString(""))) {
            if (!key.equals(DeviceInfo2.decodeString("")) && !key.equals(ByteUtil.decode(""))) {
                if (!key.equals(ByteUtil.decode("")) && !key.equals(DeviceInfo2.decodeString(""))) {
                    if (key.equals(DeviceInfo2.decodeString(""))) {
                        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                    }
                    if (key.equals(DeviceInfo2.decodeString(""))) {
                        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                    }
                    if (key.equals(DeviceInfo2.decodeString(""))) {
                        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                    }
                    if (key.equals(DeviceInfo2.decodeString(""))) {
                        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                    }
                    if (!key.equals(DeviceInfo2.decodeString("")) && !key.equals(ByteUtil.decode(""))) {
                        if (!key.equals(ByteUtil.decode("")) && !key.equals(DeviceInfo2.decodeString(""))) {
                            if (!key.equals(DeviceInfo2.decodeString("")) && !key.equals(ByteUtil.decode(""))) {
                                if (!key.equals(ByteUtil.decode("")) && !key.equals(DeviceInfo2.decodeString(""))) {
                                    if (!key.equals(DeviceInfo2.decodeString("")) && !key.equals(ByteUtil.decode(""))) {
                                        if (!key.equals(ByteUtil.decode("")) && !key.equals(DeviceInfo2.decodeString(""))) {
                                            if (!key.equals(DeviceInfo2.decodeString("")) && !key.equals(ByteUtil.decode(""))) {
                                                if (!key.equals(ByteUtil.decode("")) && !key.equals(DeviceInfo2.decodeString(""))) {
                                                    if (!key.equals(DeviceInfo2.decodeString("")) && !key.equals(ByteUtil.decode(""))) {
                                                        if (!key.equals(ByteUtil.decode("")) && !key.equals(DeviceInfo2.decodeString(""))) {
                                                            if (!key.equals(DeviceInfo2.decodeString("")) && !key.equals(ByteUtil.decode(""))) {
                                                                if (!key.equals(ByteUtil.decode(""))
                                                                        && !key.equals(DeviceInfo2.decodeString(""))) {
                                                                    if (!key.equals(DeviceInfo2.decodeString(""))
                                                                            && !key.equals(ByteUtil.decode(""))) {
                                                                        if (!key.equals(ByteUtil.decode(""))
                                                                                && !key.equals(DeviceInfo2.decodeString(""))) {
                                                                            if (!key.equals(DeviceInfo2.decodeString(""))
                                                                                    && !key.equals(ByteUtil.decode(""))) {
                                                                                if (!key.equals(ByteUtil.decode(""))
                                                                                        && !key.equals(DeviceInfo2.decodeString(""))) {
                                                                                    if (key.equals(DeviceInfo2.decodeString(""))) {
                                                                                        return GeneralUtils.appendTranslated("",
                                                                                                GeneralUtils.newBuilderInserting(0, prefixed));
                                                                                    }
                                                                                    if (key.equals(DeviceInfo2.decodeString(""))) {
                                                                                        return GeneralUtils.appendTranslated("",
                                                                                                GeneralUtils.newBuilderInserting(0, prefixed));
                                                                                    }
                                                                                    if (key.equals(DeviceInfo2.decodeString(""))) {
                                                                                        return GeneralUtils.appendTranslated("",
                                                                                                GeneralUtils.newBuilderInserting(0, prefixed));
                                                                                    }
                                                                                    if (key.equals(DeviceInfo2.decodeString(""))) {
                                                                                        return GeneralUtils.appendTranslated("",
                                                                                                GeneralUtils.newBuilderInserting(0, prefixed));
                                                                                    }
                                                                                    if (key.equals(DeviceInfo2.decodeString(""))) {
                                                                                        return GeneralUtils.appendTranslated("",
                                                                                                GeneralUtils.newBuilderInserting(0, prefixed));
                                                                                    }
                                                                                    // No label matched, so the raw label serves as its
                                                                                    // own description.
                                                                                    return key;
                                                                                }
                                                                                return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                                                                            }
                                                                            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
                                                                        }
                                                                        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                                                                    }
                                                                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
                                                                }
                                                                return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                                                            }
                                                            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
                                                        }
                                                        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                                                    }
                                                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
                                                }
                                                return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                                            }
                                            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
                                        }
                                        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                                    }
                                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
                                }
                                return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                            }
                            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
                        }
                        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
                    }
                    return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
                }
                return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
            }
            return GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, prefixed));
        }
        return GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, prefixed));
    }

    public abstract void onBeforeBuild();

    /**
     * Resets and rebuilds the keypad for keypadType: fills layoutBuffer, inserts blanks, inflates
     * the content again, measures the screen, derives scaleRate, spacing and widthSteps, calls
     * onKeypadReady, then pads the rows and attaches touch handling. The constructor calls it, and
     * a later call switches type. The buffer, rows and this view's children are cleared first, and
     * buttonIndex restarts at 0, so buttons already in keyButtons are reused.
     */
    public void configureKeypad(int keypadType, int trailingSpacing, int interceptMode, boolean autoLower, boolean soundDisabled) {
        ByteUtil.decode("");
        int level = SdkCompat.versionFlag;
        this.keypadType = keypadType;
        this.trailingSpacing = trailingSpacing;
        this.soundDisabled = soundDisabled;
        this.interceptMode = interceptMode;
        StringBuffer buffer = layoutBuffer;
        int length = buffer.length();
        int childIndex = 0;
        buffer.delete(0, length);
        buttonIndex = 0;
        // Each code becomes one char of the buffer; types outside 4 to 9 leave the buffer empty.
        switch (keypadType) {
            case 4:
                {
                    int[] codes = KeypadView.textKeyCodes;
                    int count = codes.length;
                    int i = 0;
                    while (i < count) {
                        int code = codes[i];
                        i++;
                        buffer.append((char) code);
                    }
                    break;
                }
            case 5:
                {
                    int[] codes = KeypadView.numericKeyCodes;
                    int count = codes.length;
                    int i = 0;
                    while (i < count) {
                        int code = codes[i];
                        i++;
                        buffer.append((char) code);
                    }
                    break;
                }
            case 6:
                {
                    int[] codes = symbolKeyCodes;
                    int count = codes.length;
                    int i = 0;
                    while (i < count) {
                        int code = codes[i];
                        i++;
                        buffer.append((char) code);
                    }
                    break;
                }
            case 7:
                {
                    int[] codes = KeypadView.urlKeyCodes;
                    int count = codes.length;
                    int i = 0;
                    while (i < count) {
                        int code = codes[i];
                        i++;
                        buffer.append((char) code);
                    }
                    break;
                }
            case 8:
                {
                    int[] codes = KeypadView.emailKeyCodes;
                    int count = codes.length;
                    int i = 0;
                    while (i < count) {
                        int code = codes[i];
                        i++;
                        buffer.append((char) code);
                    }
                    break;
                }
            case 9:
                {
                    int[] codes = pinKeyCodes;
                    int count = codes.length;
                    int i = 0;
                    while (i < count) {
                        int code = codes[i];
                        i++;
                        buffer.append((char) code);
                    }
                    break;
                }
            default:
                break;
        }
        DeviceInfo2.decodeString("");
        int bufferLevel = SdkCompat.versionFlag;
        int rowIndex = 0;
        LinearLayout[] rows;
        // Empties each known row container and then this view, detaching old keys and the old
        // content view before a fresh one is inflated.
        while (true) {
            rows = this.rowContainers;
            if (rowIndex >= 5) {
                break;
            }
            ViewGroup group = rows[rowIndex];
            if (group != null) {
                group.removeAllViews();
            }
            rowIndex++;
        }
        removeAllViews();
        // Blank placement: forceShuffle or AppHelper.loadFlag forces a fresh scramble. Otherwise
        // saved positions are replayed, and an empty saved list also leads to a scramble.
        boolean shuffle = this.forceShuffle;
        Context context = appContext;
        if (!shuffle) {
            if (!AppHelper.loadFlag(context)) {
                new ArrayList<>();
                ArrayList saved;
                if (keypadType != 6 && keypadType != 5 && keypadType != 8 && keypadType != 7) {
                    if (keypadType != 2 && keypadType != 3 && keypadType != 9) {
                        saved = ByteUtil.loadIntList(context, CommonUtils.xorDecodeC(""));
                    } else {
                        // For types 2, 3 and 9 the saved list counts only if the stored
                        // special-character count equals the current length. When nothing is
                        // stored the count reads as -1 and never matches, so a new scramble
                        // follows.
                        int specialLength = specialCharacters.length();
                        String lengthKey = CommonUtils.xorDecodeC("");
                        if (specialLength == context.getSharedPreferences(ByteUtil.decode(""), 0)
                                .getInt(lengthKey, -1)) {
                            saved = ByteUtil.loadIntList(context, ByteUtil.decode(""));
                        } else {
                            saved = null;
                        }
                        if (saved == null) {
                            saved = new ArrayList<>();
                        }
                    }
                } else {
                    saved = ByteUtil.loadIntList(context, CommonUtils.xorDecodeC(""));
                }
                if (saved.size() == 0) {
                    scrambleKeyPositions();
                } else {
                    new StringBuilder()
                            .insert(0,
                            DeviceInfo2.decodeString(""))
                            .append(Arrays.toString(saved.toArray()));
                    int savedLevel = SdkCompat.versionFlag;
                    // Restores the stored blank key positions
                    switch (this.keypadType) {
                        // Type 4 saved absolute positions in insertion order, so inserting them
                        // again in that order rebuilds the same buffer.
                        case 4:
                            for (Integer position : (ArrayList<Integer>) saved) {
                                buffer.insert(position.intValue(), ' ');
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            {
                                // Types 5 to 8 need at least five saved values. Each value is
                                // reduced by a modulo and its row base added, as in the scramble:
                                // a saved second value of 7 is inserted at 18, and an absolute 15
                                // also maps to 4 + 11 = 15. The values are appended to saved,
                                // which is not stored again here.
                                Integer first = (Integer) saved.get(0);
                                int firstValue = first;
                                buffer.insert(firstValue, ' ');
                                saved.add(first);
                                new StringBuilder().insert(0, ByteUtil.decode(""))
                                        .append(firstValue);
                                int second = ((Integer) saved.get(1)).intValue() % 11;
                                buffer.insert(second + 11, ' ');
                                saved.add(Integer.valueOf(second));
                                new StringBuilder().insert(0, DeviceInfo2.decodeString(""))
                                        .append(second);
                                int third = ((Integer) saved.get(2)).intValue() % 22;
                                buffer.insert(third + 22, ' ');
                                saved.add(Integer.valueOf(third));
                                new StringBuilder().insert(0, ByteUtil.decode(""))
                                        .append(third);
                                int fourth = ((Integer) saved.get(3)).intValue() % 22;
                                buffer.insert(fourth + 22, ' ');
                                saved.add(Integer.valueOf(fourth));
                                new StringBuilder()
                                        .insert(0, DeviceInfo2.decodeString(""))
                                        .append(fourth);
                                int fifth = ((Integer) saved.get(4)).intValue() % 34;
                                buffer.insert(fifth + 33, ' ');
                                saved.add(Integer.valueOf(fifth));
                                new StringBuilder().insert(0, ByteUtil.decode(""))
                                        .append(fifth);
                                break;
                            }
                        case 9:
                            {
                                // Type 9 appends the fixed tail first, then inserts each saved
                                // value as an absolute index in order.
                                buffer.append(DeviceInfo2.decodeString(""));
                                for (Integer position : (ArrayList<Integer>) saved) {
                                    int value = position;
                                    buffer.insert(value, ' ');
                                }
                                break;
                            }
                        default:
                            {
                                ByteUtil.decode("");
                                break;
                            }
                    }
                    new StringBuilder().insert(0, DeviceInfo2.decodeString("")).append((Object) buffer);
                    int restoredLevel = SdkCompat.versionFlag;
                }
            } else {
                scrambleKeyPositions();
            }
        } else {
            scrambleKeyPositions();
        }
        // Clearing the flag makes the forced scramble apply to this call only.
        this.forceShuffle = false;
        resources = getResources();
        packageName = context.getPackageName();
        ByteUtil.decode("");
        int layoutLevel = SdkCompat.versionFlag;
        // The layout and the inflater are looked up by name. If no inflater is returned,
        // contentView keeps its previous value.
        int layoutId = resources.getIdentifier(DeviceInfo2.decodeString(""),
                ByteUtil.decode(""), packageName);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(DeviceInfo2.decodeString(""));
        if (inflater != null) {
            contentView = inflater.inflate(layoutId, null);
        }
        if (displayInfo == null) {
            displayInfo = new DeviceInfo2();
        }
        // Screen size and density are measured again on each call, so a rotation followed by
        // reconfiguring picks up the new orientation.
        displayInfo.detectScreen(context);
        DeviceInfo2 info = displayInfo;
        int height = screenHeight = info.height;
        int width = this.screenWidth = info.width;
        this.densityScale = info.scaledDensity;
        // Height over width, rounded to one decimal: 1920 by 1080 gives 1.777, which times 10
        // rounds to 18, so 1.8; 1280 by 1024 gives 12.5, which rounds to 13, so 1.3 and counts as
        // squarish.
        aspectRatio = Math.round((double) height / width * 10.0) / 10.0;
        int color = this.backgroundColor;
        if (color == -1) {
            int backgroundId = resources.getIdentifier(backgroundName, ByteUtil.decode(""), packageName);
            contentView.setBackgroundResource(backgroundId);
        } else {
            contentView.setBackgroundColor(color);
        }
        addView(contentView);
        // The padding count for the left inset is layoutMode, with negative values replaced by 4.
        int padding = layoutMode;
        if (padding < 0) {
            padding = 4;
        }
        int type = this.keypadType;
        int columns;
        if (type == 4) {
            columns = 4;
        } else {
            columns = 11;
        }
        DeviceInfo2 device = displayInfo;
        int spacingUnits;
        // Spacing units depend on screen class, type and orientation. Density buckets 9 and above
        // with density below 2 use 3 in landscape and 4 in portrait for type 4, and 12 and 4 for
        // other types. All other screens use 4 in landscape and 7 in portrait for type 4, and 4
        // and 3 for other types.
        if (device.densityBucket >= 9 && this.densityScale < 2.0) {
            if (type == 4) {
                if (!device.portrait) {
                    spacingUnits = 3;
                } else {
                    spacingUnits = 4;
                }
            } else if (!device.portrait) {
                spacingUnits = 12;
            } else {
                spacingUnits = 4;
            }
        } else if (type == 4) {
            if (!device.portrait) {
                spacingUnits = 4;
            } else {
                spacingUnits = 7;
            }
        } else if (device.portrait) {
            spacingUnits = 3;
        } else {
            spacingUnits = 4;
        }
        float units;
        float scale;
        if (type == 4) {
            units = spacingUnits;
            scale = this.keyWidthScale;
        } else {
            units = spacingUnits;
            scale = this.keyHeightScale;
        }
        // Units times the width or height scale, truncated to a whole number. keySpacing is that
        // value times density over 1.5: 4 units, scale 1 and density 3 give 8.
        float spacingBase = (int) (units * scale);
        float density = this.densityScale;
        keySpacing = (int) (spacingBase * density / 1.5F);
        horizontalOffset = (int) (padding * density);
        int digitIndex = KeypadView.digitPrefixIndex;
        int numpadIndex = KeypadView.numpadPrefixIndex;
        String[] prefixes = keyPrefixes;
        // A sample key drawable gives the base key width for scaling: the digit stem, or the
        // numpad stem for type 4, with the compact layout using its own rewritten name. If no such
        // drawable exists, getDrawable throws and configuration stops.
        int sampleId = type == 4
                ? resources.getIdentifier(GeneralUtils.appendTranslated("", new StringBuilder().insert(0, prefixes[numpadIndex])),
                DeviceInfo2.decodeString(""), packageName)
                : resources.getIdentifier(GeneralUtils.appendTranslated("", new StringBuilder().insert(0, prefixes[digitIndex])),
                DeviceInfo2.decodeString(""), packageName);
        if (isCompactLayout()) {
            if (this.keypadType == 4) {
                sampleId = resources.getIdentifier(GeneralUtils.appendTranslated("", new StringBuilder().insert(0, prefixes[numpadIndex])),
                        DeviceInfo2.decodeString(""), packageName);
            } else {
                sampleId = resources.getIdentifier(GeneralUtils.appendTranslated("", new StringBuilder().insert(0, prefixes[digitIndex])),
                        DeviceInfo2.decodeString(""), packageName);
            }
        }
        int intrinsicWidth = resources.getDrawable(sampleId).getIntrinsicWidth();
        int availableWidth = this.screenWidth;
        DeviceInfo2 screen = displayInfo;
        // Width to fit is the screen width, except for these cases: density bucket 2 or 3 in
        // landscape uses 320, bucket 6 in landscape uses 800, and bucket 11 uses 748 in portrait
        // and 1024 in landscape.
        int deviceType = screen.densityBucket;
        if (deviceType != 2 && deviceType != 3 || screen.portrait) {
            if (deviceType == 6 && !screen.portrait) {
                availableWidth = 800;
            } else if (deviceType == 11) {
                if (screen.portrait) {
                    availableWidth = 748;
                } else {
                    availableWidth = 1024;
                }
            }
        } else {
            availableWidth = 320;
        }
        new StringBuilder().insert(0, ByteUtil.decode("")).append(availableWidth);
        boolean portrait = displayInfo.portrait;
        KeypadSettings settings = this.config;
        int limit;
        if (portrait) {
            limit = settings.portraitWidth;
        } else {
            limit = settings.landscapeWidth;
        }
        int alignment;
        // A configured width limit narrower than that width replaces it and brings in its
        // alignment; otherwise alignment 0 centres the rows.
        if (limit > 0 && limit < availableWidth) {
            alignment = portrait ? settings.portraitAlignment : settings.landscapeAlignment;
            availableWidth = limit;
        } else {
            alignment = 0;
        }
        float usableWidth = availableWidth - 0.0F - horizontalOffset * 2;
        int spacing = keySpacing;
        int gaps = columns - 1;
        // scaleRate makes a row of keys and gaps fill the usable width: usable 1080, gap 6 and 11
        // keys of 90 px give 1080 / (60 + 990), about 1.029. All margins then become the spacing
        // recomputed with this rate.
        float rate = usableWidth / (spacing * gaps + intrinsicWidth * columns);
        scaleRate = rate;
        int scaledSpacing = (int) (spacingBase * rate * this.densityScale / 1.5F);
        keySpacing = scaledSpacing;
        verticalMargin = scaledSpacing;
        innerMargin = scaledSpacing;
        keySpacingCompact = scaledSpacing;
        // Alignment -1 pins rows left, 1 pins them right, and any other value centres them. The
        // offset is measured against the full screen width even when a narrower limit applied.
        if (alignment == -1) {
            horizontalOffset = 0;
        } else if (alignment == 1) {
            int fullWidth = this.screenWidth;
            int keysWidth = Math.round(intrinsicWidth * rate) * columns;
            horizontalOffset = fullWidth - (keySpacing * gaps + keysWidth);
        } else {
            int fullWidth = this.screenWidth;
            int keysWidth = Math.round(intrinsicWidth * rate) * columns;
            horizontalOffset = (fullWidth - (keySpacing * gaps + keysWidth)) / 2;
        }
        // Spans are built from the rounded scaled sample width, so snapped keys fall on the same
        // grid even when individual drawables differ slightly in width.
        int keyWidth = Math.round(intrinsicWidth * scaleRate);
        if (widthSteps == null) {
            widthSteps = new HashMap<>();
        }
        // Widths of spans of 1..columns keys, used to snap key widths
        int nextStep;
        for (int step = 0; step < columns; step = nextStep) {
            HashMap steps = widthSteps;
            nextStep = step + 1;
            steps.put(nextStep, Math.round(keySpacing * step + keyWidth * nextStep));
        }
        // In landscape the image stretch factors switch to their landscape values, and 0 becomes
        // 1, so images are drawn unstretched.
        if (!displayInfo.portrait) {
            float landscapeTextScale = this.baseScale;
            if (landscapeTextScale == 0.0F) {
                textScale = 1.0F;
            } else {
                textScale = landscapeTextScale;
            }
            float landscapeIconScale = this.spacingScale;
            if (landscapeIconScale == 0.0F) {
                iconScale = 1.0F;
            } else {
                iconScale = landscapeIconScale;
            }
        }
        int viewId = resources.getIdentifier(DeviceInfo2.decodeString(""),
                ByteUtil.decode(""), packageName);
        if (viewId != 0) {
            findViewById(viewId);
        }
        // Subclass hook, called once scaleRate, spacing and widthSteps are ready and before the
        // rows get their left padding.
        onKeypadReady();
        // Every row container found so far gets horizontalOffset as left padding; slots that are
        // still null are skipped.
        int rowCount = rows.length;
        for (int i = 0; i < rowCount; i++) {
            View view = rows[i];
            if (view != null) {
                view.setPadding(horizontalOffset, 0, 0, 0);
            }
        }
        // Touches on this view and on its content go to onTouch, which forwards them to this
        // view's own onTouchEvent.
        setOnTouchListener(this);
        contentView.setOnTouchListener(this);
        // The overlay lives in the content root of the activity's window, reached through the
        // activity that AppHelper returns for the context.
        contentRoot = (ViewGroup) AppHelper.getActivity(context).getWindow().getDecorView().findViewById(android.R.id.content);
        if (this.overlayLayout == null) {
            // A child of the content root marked with tag key and value 2103231224 is reused as
            // the overlay. With no break, the last marked child wins. When none exists, a
            // full-size RelativeLayout is created, marked with the same tag and added.
            for (; childIndex < contentRoot.getChildCount(); childIndex++) {
                Object tag = contentRoot.getChildAt(childIndex).getTag(2103231224);
                if (tag != null && ((Integer) tag).intValue() == 2103231224) {
                    this.overlayLayout = (RelativeLayout) contentRoot.getChildAt(childIndex);
                }
            }
            if (this.overlayLayout == null) {
                this.overlayLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                this.overlayLayout.setLayoutParams(params);
                this.overlayLayout.setTag(2103231224, Integer.valueOf(2103231224));
                contentRoot.addView(this.overlayLayout);
            }
        }
    }

    /**
     * Places a key by absolute grid position: the row is position / 11, also stored in downY, and
     * the index within the row is position % 11, so 25 gives row 2, index 3. Append mode adds the
     * key at the end. Insert mode puts it at that index, falling back to appending when the row
     * has too few children.
     */
    public final void addKeyToRow(int position, RepeatingImageView button, boolean insert) {
        int row = position / 11;
        button.downY = row;
        LinearLayout[] rows = this.rowContainers;
        if (!insert) {
            rows[row].addView(button);
            return;
        }
        try {
            rows[row].addView(button, position % 11);
        } catch (Exception e) {
            rows[row].addView(button);
        }
    }

    /**
     * Sets the spoken text of a function key from its mode. Each listed mode has its own
     * description, and -5 depends on isUpperLocked. With accessibilityMode on a compact layout,
     * -1, -2 and -3 get alternatives, the last two judged from keyButtons[buttonIndex], which must
     * already hold this button. Without accessibilityMode, every other mode, -4 included, is
     * overwritten with one generic description.
     */
    public final void applyKeyDescription(RepeatingImageView button) {
        int mode = button.mode;
        if (mode == -1) {
            button.setContentDescription(ByteUtil.decode(""));
        } else if (mode == -2) {
            button.setContentDescription(DeviceInfo2.decodeString(""));
        } else if (mode == -3) {
            button.setContentDescription(ByteUtil.decode(""));
        } else if (mode == -5) {
            if (isUpperLocked) {
                button.setContentDescription(DeviceInfo2.decodeString(""));
            } else {
                button.setContentDescription(ByteUtil.decode(""));
            }
        } else if (mode == -10) {
            button.setContentDescription(DeviceInfo2.decodeString(""));
        } else if (mode == -8) {
            button.setContentDescription(ByteUtil.decode(""));
        } else if (mode == -4) {
            button.setContentDescription(DeviceInfo2.decodeString(""));
        }
        if (accessibilityMode) {
            if (isCompact) {
                if (button.mode == -1) {
                    button.setContentDescription(ByteUtil.decode(""));
                    return;
                }
                int currentMode = keyButtons[buttonIndex].mode;
                if (currentMode == -2) {
                    button.setContentDescription(DeviceInfo2.decodeString(""));
                    return;
                }
                if (currentMode == -3) {
                    button.setContentDescription(ByteUtil.decode(""));
                    return;
                }
            }
        } else {
            int currentMode = button.mode;
            if (currentMode != -1 && currentMode != -2 && currentMode != -3 && currentMode != -5 && currentMode != -10 && currentMode != -8) {
                button.setContentDescription(DeviceInfo2.decodeString(""));
            }
        }
    }

    /**
     * Reports a release for clicks on a key, or on the first row container, which stands for
     * lastPressedKey. Clicks are dropped while touchCancelled is set, meaning
     * onInterceptTouchEvent has already reported this gesture's release, so one gesture is not
     * reported twice. hoverCode is reset so the next press is reported again.
     */
    @Override
    public final void onClick(View view) {
        if (!touchCancelled) {
            ButtonCallback listener = this.actionListener;
            if (listener != null) {
                boolean isKey = view instanceof RepeatingImageView;
                if (isKey || view == rowContainers[0]) {
                    RepeatingImageView button;
                    if (isKey) {
                        button = (RepeatingImageView) view;
                    } else {
                        button = lastPressedKey;
                        if (button == null) {
                            return;
                        }
                    }
                    listener.onButtonReleased(button);
                    hoverCode = 0;
                }
            }
        }
    }

    /**
     * Tracks each gesture on raw coordinates. Action 0 (down) records the key under the finger and
     * clears the drag and cancel state. Action 2 (move) marks a drag once the finger leaves that
     * key and reports each newly entered key once. Action 1 (up) on the pressed key with no drag
     * returns false, so the normal click reaches onClick; any other release is reported here and
     * blocks that click. It never returns true itself.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean passThrough = passThroughMove;
        // With passThroughMove, move events go straight to the default handling and leave the
        // recorded coordinates unchanged.
        if (passThrough && event.getAction() == 2) {
            return super.onInterceptTouchEvent(event);
        }
        touchRawX = (int) event.getRawX();
        touchRawY = (int) event.getRawY();
        new StringBuilder().insert(0, ByteUtil.decode("")).append(touchRawX)
                .append(DeviceInfo2.decodeString("")).append(touchRawY);
        RepeatingImageView button = findButtonAt(touchRawX, touchRawY);
        // Mode 1 records the coordinates but skips all press and release reporting.
        if (interceptMode == 1) {
            return super.onInterceptTouchEvent(event);
        }
        // actionListener is called here with no null check, so a listener must be set before
        // touches arrive.
        int action = event.getAction();
        if (action != 0) {
            if (action == 1) {
                RepeatingImageView pressed = lastPressedKey;
                if (button == pressed && !hasDragged) {
                    return false;
                }
                // touchCancelled makes onClick ignore the click that this release may also
                // produce.
                touchCancelled = true;
                // Without passThroughMove the key under the finger is released; with it, the key
                // pressed at down is released wherever the finger ends.
                if (!passThrough) {
                    pressed = findButtonAt(touchRawX, touchRawY);
                }
                if (pressed != null) {
                    actionListener.onButtonReleased(pressed);
                }
                hoverCode = 0;
                return super.onInterceptTouchEvent(event);
            }
            if (action != 2) {
                return super.onInterceptTouchEvent(event);
            }
        } else {
            touchCancelled = false;
            lastPressedKey = button;
            hasDragged = false;
        }
        // On a down event this comparison is false, because lastPressedKey was just set to the
        // same key.
        if (lastPressedKey != button) {
            hasDragged = true;
        }
        // Blank keys return at once, without reporting and without changing hoverCode.
        if (button != null && button.mode == -9) {
            return false;
        }
        if (button != null) {
            int code = button.lastAction;
            if (hoverCode != code) {
                hoverCode = code;
                // useAlternateLabels suppresses the press report, but hoverCode still changes.
                if (!useAlternateLabels) {
                    actionListener.onButtonPressed(button);
                }
            }
        } else {
            // Outside every key, null is reported on each event, and hoverCode is reset so that
            // entering a key again reports it.
            hoverCode = 0;
            actionListener.onButtonPressed(null);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Forwards any touched view's event to this view's own onTouchEvent and returns that result.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * True only on portrait screens with aspect ratio 1.3 or less and the accessible option set.
     * registerButton, configureKeypad and applyKeyBackground then rewrite drawable names.
     */
    public final boolean isCompactLayout() {
        return aspectRatio <= 1.3 && isAccessible && displayInfo.portrait;
    }

    // Moves the blank keys to new random slots and re-registers the key positions.
    public final void rebuildLayout() {
        ByteUtil.decode("");
        int level = SdkCompat.versionFlag;
        int[] buckets = digitBuckets;
        // Blank quota: the special characters turned blank on type 9 (digitBuckets), plus 5 for
        // types 5 to 8 or 9 for type 9. Other types draw no new slots.
        int blankCount = buckets[0] + buckets[1] + buckets[2] + buckets[3];
        ArrayList slots = this.shuffledPositions;
        slots.clear();
        ArrayList blanks = spaceKeyIndices;
        blanks.clear();
        // Rows 0 to 3 are emptied, and keys are added back from keyButtons, whose first 43 slots
        // must all hold buttons.
        for (int row = 0; row < 4; row++) {
            rowContainers[row].removeAllViews();
        }
        int index = 0;
        RepeatingImageView[] buttons;
        while (true) {
            buttons = this.keyButtons;
            if (index >= 43) {
                break;
            }
            // Current blanks (mode -9) among slots 0 to 42, collected in ascending order.
            if (buttons[index].mode == -9) {
                blanks.add(Integer.valueOf(index));
            }
            index++;
        }
        int type = keypadType;
        // New slots per row: types 5 to 8 take 1, 1, 2 and 1; type 9 takes its bucket counts plus
        // 2, 1, 2 and 4. fillRandomSlots keeps them distinct and away from 33, 42 and 43.
        if (type != 5 && type != 6 && type != 7 && type != 8) {
            if (type == 9) {
                blankCount += 9;
                fillRandomSlots(slots, 0, buckets[0] + 2);
                fillRandomSlots(slots, 1, buckets[1] + 1);
                fillRandomSlots(slots, 2, buckets[2] + 2);
                fillRandomSlots(slots, 3, buckets[3] + 4);
            }
        } else {
            blankCount += 5;
            fillRandomSlots(slots, 0, 1);
            fillRandomSlots(slots, 1, 1);
            fillRandomSlots(slots, 2, 2);
            fillRandomSlots(slots, 3, 1);
        }
        // Sorting pairs the n-th smallest slot with the n-th blank index.
        Collections.sort(slots);
        int blankIndex = 0;
        // The first pass appends every non-blank key in order, skipping the first blankCount
        // entries of blanks.
        for (int position = 0; position < 43; position++) {
            if (blankIndex < blankCount && position == ((Integer) blanks.get(blankIndex)).intValue()) {
                blankIndex++;
            } else {
                addKeyToRow(position, buttons[position], false);
            }
        }
        int moved = 0;
        // The second pass inserts each blank at its slot in ascending order, so the keys before a
        // slot in its row are already in place when its index is used.
        while (moved < blanks.size()) {
            int target = (Integer) slots.get(moved);
            int source = (Integer) blanks.get(moved);
            moved++;
            addKeyToRow(target, buttons[source], true);
        }
        int total = buttons.length;
        RepeatingImageView[] copy = this.sortedKeyButtons;
        // keyButtons is rewritten to the new order: slot positions take the blanks in order, and
        // other positions take the non-blank keys in order. One ascending pass over blanks moves
        // keyCursor past a whole run of consecutive blank indices. copy keeps the old order while
        // keyButtons is overwritten.
        System.arraycopy(buttons, 0, copy, 0, total);
        int blankCursor = 0;
        int keyCursor = 0;
        int slot = 0;
        for (int i = 0; i < 43; i++) {
            for (int j = 0; j < blanks.size(); j++) {
                if (keyCursor == ((Integer) blanks.get(j)).intValue()) {
                    keyCursor++;
                }
            }
            int nextSlot;
            if (slots.contains(slot)) {
                RepeatingImageView blank = copy[((Integer) blanks.get(blankCursor)).intValue()];
                nextSlot = slot + 1;
                buttons[slot] = blank;
                blankCursor++;
            } else {
                RepeatingImageView key = copy[keyCursor];
                nextSlot = slot + 1;
                buttons[slot] = key;
                keyCursor++;
            }
            slot = nextSlot;
        }
        // The hit table is cleared and filled again. Each non-slot position except 33 and 42 gets
        // the next recorded char and name, with its row from downY and column position % 11;
        // positions holding the new slots are not registered.
        buttonsByCode.clear();
        int column = -1;
        int charPosition = 0;
        for (int position = 0; position < 43; position++) {
            int nextColumn = column + 1;
            if (!slots.contains(position)) {
                if (position == 33 || position == 42) {
                    continue;
                }
                RepeatingImageView button = buttons[position];
                char keyChar = keyChars[charPosition];
                String text = keyTexts[charPosition];
                int row = button.downY;
                charPosition++;
                registerButton(button, keyChar, text, row, nextColumn % 11, 0, 0);
            }
            column = nextColumn;
        }
        Context context = appContext;
        // Persisted unless AppHelper.loadFlag is set: types 5 to 8 save the slot list, type 9
        // saves it with the special-character count, and other types save nothing.
        if (!AppHelper.loadFlag(context)) {
            int currentType = keypadType;
            if (currentType != 5 && currentType != 6 && currentType != 7 && currentType != 8) {
                if (currentType == 9) {
                    ByteUtil.saveIntListWithLength(context, slots, specialCharacters.length());
                    return;
                }
            } else {
                ByteUtil.saveIntList(context, ByteUtil.decode(""), slots);
            }
        }
    }

    /**
     * Loads the named drawable, stretches its height (textScale for types other than 4, iconScale
     * for type 4, 0 meaning no stretch), installs it and returns its intrinsic size after
     * stretching. Keys of mode 0 or more, other than the blank name, show it as their image over a
     * background that has only an unpressed state. Function and blank keys show it as their
     * background, with the drawable named pressedName for the pressed state when it exists. Any
     * failure returns an empty rect.
     */
    public final Rect applyKeyBackground(RepeatingImageView button, String name, String pressedName) {
        // On compact layouts both names are rewritten before lookup, each with a different
        // GeneralUtils rewrite.
        if (isCompactLayout()) {
            pressedName = GeneralUtils.appendTransformed("", GeneralUtils.newBuilderInserting(0, pressedName));
            name = GeneralUtils.appendTranslated("", GeneralUtils.newBuilderInserting(0, name));
        }
        int identifier = resources.getIdentifier(name, DeviceInfo2.decodeString(""), packageName);
        new StringBuilder().insert(0, ByteUtil.decode("")).append(identifier);
        int level = SdkCompat.versionFlag;
        try {
            Drawable drawable = resources.getDrawable(identifier);
            int type = keypadType;
            float scale;
            if (type != 4 && (scale = this.textScale) != 0.0F) {
                drawable = scaleDrawable(drawable, scale);
            } else {
                float numpadScale;
                if (type == 4 && (numpadScale = iconScale) != 0.0F) {
                    drawable = scaleDrawable(drawable, numpadScale);
                } else {
                    new StringBuilder().insert(0, DeviceInfo2.decodeString("")).append(keypadType)
                            .append(ByteUtil.decode(""))
                            .append(this.textScale)
                            .append(DeviceInfo2.decodeString(""))
                            .append(iconScale);
                }
            }
            // For these keys, a background with only an unpressed state draws nothing while the
            // key is pressed.
            if (button.mode >= 0 && !name.equals(spaceLabel)) {
                int currentType = keypadType;
                if (currentType == 4) {
                    Drawable background = resources.getDrawable(numpadKeyBackground);
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{-android.R.attr.state_pressed}, background);
                    button.setBackground(states);
                } else {
                    // Types other than 9 use keyBackground for modes below 10; type 9 and modes of
                    // 10 or more use altKeyBackground.
                    int backgroundId = currentType != 9 && button.mode < 10 ? keyBackground : altKeyBackground;
                    Drawable background = resources.getDrawable(backgroundId);
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{-android.R.attr.state_pressed}, background);
                    button.setBackground(states);
                }
                button.setImageDrawable(drawable);
            } else {
                StateListDrawable states = new StateListDrawable();
                if (drawable != null) {
                    states.addState(new int[]{-android.R.attr.state_pressed}, drawable);
                }
                if (!useAlternateLabels) {
                    int pressedId = resources.getIdentifier(pressedName, ByteUtil.decode(""), packageName);
                    Drawable pressed;
                    if (pressedId != 0) {
                        pressed = resources.getDrawable(pressedId);
                    } else {
                        pressed = null;
                    }
                    // The pressed state is left out when no such drawable exists or, with
                    // noPressedStateFlag, for mode -2 keys.
                    if ((!noPressedStateFlag || button.mode != -2) && pressed != null) {
                        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
                    }
                }
                button.setBackground(states);
            }
            // The rect reflects the stretched drawable, so callers that multiply it by scaleRate
            // size keys from the stretched height.
            return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } catch (Exception e) {
            new StringBuilder()
                    .insert(0, DeviceInfo2.decodeString(""))
                    .append(e.toString());
            int errorLevel = SdkCompat.versionFlag;
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * The listener receives onButtonPressed from hover tracking and onButtonReleased from onClick
     * or onInterceptTouchEvent; the interceptor calls it without a null check.
     */
    public void setKeypadActionListener(ButtonCallback listener) {
        this.actionListener = listener;
    }
}
