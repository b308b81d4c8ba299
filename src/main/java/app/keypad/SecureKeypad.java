/*
 * Builds a numeric keypad into five row containers: row 0 may hold a back button, rows 1 to 3 take
 * nine digit keys, and row 4 takes a special key, the tenth digit and a second special key. The
 * digits are reshuffled on each onKeypadReady call, so a key's value is known only through the
 * arrays addKey fills. configureKeypad forces a fixed four-row layout before the base class runs.
 * onKeypadReady sets aspectRatio2, resolves backgrounds through onBeforeBuild, then adds keys;
 * addKey and addSpecialKey share buttonIndex, and addSpecialKey reuses the key height cached by
 * the first addKey call, so digit keys must be added first.
 */
package app.keypad;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import random.RandomHolder;
import app.util.GeneralUtils;
import app.util4.CompositeHelper;

/** Numeric keypad with shuffled digit keys. */
public final class SecureKeypad extends KeypadView {
    @Override
    public final void onKeypadReady() {
        CompositeHelper.xorDecode("");
        int versionFlag = SdkCompat.versionFlag;
        CompositeHelper.xorDecode("");
        // Slots start at -1, a value no digit takes, so the loop below can tell filled slots from
        // empty ones.
        int number[] = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        // clone copies only the outer array; the rows below are replaced or swapped by reference,
        // so numpadRows itself stays unchanged.
        int rowAttr[][] = numpadRows.clone();

        // Height over width rounded to one decimal: 1920 by 1080 gives 1.777, then 18 after
        // scaling by ten and rounding, then 1.8. isCompactLayout2 reads this, so it must be set
        // before any key is added.
        aspectRatio2 = Math.round(((double)screenHeight /
                screenWidth) * 10)/10.0;
        if (isCompact) {
            // Compact layouts get a fixed right-hand special key of type 3 with button id -1,
            // which addSpecialKey reads as elements 0 and 1.
            rowAttr[2] = new int[] {3, -1};
        }
        if( useAltRows ){
            // Swapping rows 0 and 2 exchanges which special key sits to the left and which to the
            // right of the last digit.
            int[] tmp = rowAttr[0];
            rowAttr[0] = rowAttr[2];
            rowAttr[2] = tmp;
        }

        // fill number[] with a random permutation of 0-9
        RandomHolder rand = RandomHolder.instance;
        // Rejection sampling: a drawn digit already present makes a-- retry the same slot;
        // otherwise it is stored once the scan reaches the last slot. Filling all ten takes about
        // 29 draws on average.
        for (int a = 0; a < 10; a++) {
            int next = rand.random.nextInt(10);
            for (int i = 0; i < 10; i++) {
                if (number[i] == next) {
                    a--;
                    break;
                } else if (i == 9) {
                    number[a] = next;
                }
            }
        }
        // In landscape, a scale of 0.0 counts as unset and becomes 1.0.
        if( !displayInfo.portrait ) {
            textScale = ( baseScale == 0.0f ) ? 1.0f : baseScale;
            iconScale = ( spacingScale == 0.0f ) ? 1.0f : spacingScale;
        }
        // Background ids must be resolved before addKey and addSpecialKey use them.
        onBeforeBuild();
        // getIdentifier gives 0 for a missing name, and findViewById then returns null, which
        // fails at the first use of that row.
        for (int b = 0; b < 5; b++) {
            rowContainers[b] = (LinearLayout)findViewById(resources.getIdentifier(rowIds
                    [b],CompositeHelper.xorDecode(""), packageName));
        }

        boolean showBack = config.showBackButton;
        Context context = appContext;
        if (showBack) {
            // The back button carries id -10.
            RepeatingImageView backButton = new RepeatingImageView(
                    context, -10);
            if (showHelpers) {
                int background_id = resources.getIdentifier(CompositeHelper.xorDecode(""),
                        CompositeHelper.xorDecode(""), packageName);
                rowContainers[0].setBackgroundResource(background_id);
                rowContainers[0].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                rowContainers[0].setOnClickListener(this);
                int normal_id = resources.getIdentifier(CompositeHelper.xorDecode(""),
                        CompositeHelper.xorDecode(""), packageName);
                Drawable diffNormal = resources.getDrawable(normal_id);
                int focus_id = resources.getIdentifier(
                        CompositeHelper.xorDecode(""),
                        CompositeHelper.xorDecode(""), packageName);
                Drawable diffFocus = resources.getDrawable(focus_id);
                StateListDrawable listDrawable = new StateListDrawable();
                // The unpressed entry is listed first with a negated attribute, so it matches only
                // when the button is not pressed; pressed matches the second entry.
                listDrawable.addState(new int[]{-android.R.attr.state_pressed}, diffNormal);
                listDrawable.addState(new int[]{android.R.attr.state_pressed}, diffFocus);

                final float scale = getContext().getResources().getDisplayMetrics().density;
                View v = rowContainers[0];
                // Measuring row 0 with no constraint gives its natural height, which becomes both
                // sides of the square back button.
                v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int newSize = v.getMeasuredHeight();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                lp.width  = newSize;
                lp.height = newSize;
                // 14 dp right margin in pixels: at density 3.0, 14 × 3 + 0.5 = 42.5, truncated to
                // 42.
                lp.setMargins(0, 0, (int)(14 * scale + 0.5f), 0);

                backButton.setLayoutParams(lp);
                backButton.setBackground(listDrawable);
                backButton.setOnClickListener(this);

                backButton.setContentDescription(CompositeHelper.xorDecode(""));
                if (soundDisabled) backButton.setSoundEffectsEnabled(false);

                buttonSize = newSize;
                rowContainers[0].addView(backButton);
            }
            rowContainers[0].measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            rowContainers[0].getMeasuredHeight();
        }

        rowContainers[1].setPadding(0, 1, 0, 0);

        // num add
        for (int r = 1; r < 4; r++) {
            for (int c = 0; c < 3; c++) {
                addKey(r, c, KeypadView.keyPrefixes, number);
            }
        }
        WindowManager wm = (WindowManager) context.getSystemService(CompositeHelper.xorDecode(""));
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // Bottom row order: the special key from rowAttr[0], then the last digit, then the special
        // key from rowAttr[2].
        addSpecialKey(KeypadView.keyPrefixes, rowAttr, 0);

        addKey(4, 1, KeypadView.keyPrefixes, number);

        addSpecialKey(KeypadView.keyPrefixes, rowAttr, 2);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Compact layouts shrink the keypad to scaleRate of the display width and centre it: 1080
        // px at 0.8 gives 864 px wide with a 108 px left margin.
        if (isCompactLayout2()) {
            lp.width = (int)(point.x * scaleRate);
            lp.leftMargin = (point.x - lp.width) / 2;
        }
        contentView.setLayoutParams(lp);
    }
    /**
     *  Not supported by this keypad.
     */
    @Override
    public final void buildKeyRows(String[] fallbackLayoutNames) {
        throw new NullPointerException();
    }

    @Override
    public final void onBeforeBuild() {
        keyBackground = resources.getIdentifier(CompositeHelper.xorDecode(""),
                CompositeHelper.xorDecode(""), packageName);
        altKeyBackground = resources.getIdentifier(CompositeHelper.xorDecode(""),
                CompositeHelper.xorDecode(""), packageName);
        resources.getIdentifier(CompositeHelper.xorDecode(""),
                CompositeHelper.xorDecode(""), packageName);
        numpadKeyBackground = resources.getIdentifier(
                CompositeHelper.xorDecode(""), CompositeHelper.xorDecode(""), packageName);
        resources.getIdentifier(CompositeHelper.xorDecode(""),
                CompositeHelper.xorDecode(""), packageName);
    }
    @Override
    public final void configureKeypad(
            int rowCount, int layoutIndex, int columnTotal, boolean hasR, boolean hasScrambleY) {
        // The rowCount argument is ignored: the shared config is set to a fixed four rows before
        // the base class reads it, and 4 is passed on.
        KeypadView.backgroundName = "";
        KeypadSettings m = config;
        m.layoutFixed = true;
        m.fixedRowCount = 4;
        super.configureKeypad(4, layoutIndex, columnTotal, hasR, hasScrambleY);
    }
    /**
     * Compact only when height over width is at most 1.3, a maximum width is set for the current
     * orientation, and that maximum is below the screen width; a threshold of 0 turns it off.
     */
    public final boolean isCompactLayout2 () {
        boolean isPortrait = displayInfo.portrait;

        int threshold = isPortrait ?
                config.maxWidthPortrait :
                config.maxWidthLandscape;

        return (aspectRatio2 <= 1.3 && threshold > 0 && threshold < screenWidth);
    }
    /**
     * Pixel height given to every key's layout, computed on the first addKey call and reused by
     * addSpecialKey.
     */
    public float keyWidth;
    /**
     * A third of the display width; 0 until the first addKey call, which doubles as the
     * not-yet-computed marker for keyWidth.
     */
    public float columnWidth;
    /** Side of the back button, once it is laid out. */
    public int buttonSize;
    /**
     * Count of digit keys added, used to index the shuffled digits.
     */
    public int keysAdded;
    /**
     * Read position in layoutBuffer; each digit key consumes one character.
     */
    public int charIndex;
    public double aspectRatio2;
    public final void addKey(
            int x, int y, String[] fallbackLayoutNames, int byteMap[]) {
        // Each key takes the next layoutBuffer character through KeyCipher.permuteShort, in the
        // order keys are added.
        char c = (char) KeyCipher.permuteShort(
                layoutBuffer.charAt(charIndex++));
        // Image name is the numpad prefix followed by the shuffled digit.
        String keyName = fallbackLayoutNames[numpadPrefixIndex] + byteMap[keysAdded];
        // An existing button at this slot is reused; a new one is tagged with its digit.
        if (keyButtons[buttonIndex] == null) {
            keyButtons[buttonIndex] = new RepeatingImageView(
                    appContext, byteMap[keysAdded]);
        }
        keyButtons[buttonIndex].setClickable(true);
        keyButtons[buttonIndex].setOnClickListener(this);
        if (soundDisabled) keyButtons[buttonIndex].setSoundEffectsEnabled(false);

        if (accessibilityMode) {
            // Spoken value is the digit plus one, with 10 wrapping to 0: digit 0 is read as 1 and
            // digit 9 as 0.
            keyButtons[buttonIndex].setContentDescription(
                    getKeyDescription(String.valueOf(((byteMap[keysAdded]+1)==10)?0:(byteMap[keysAdded]+1))));
        } else {
            keyButtons[buttonIndex].setContentDescription(CompositeHelper.xorDecode(""));
        }
        String assetPath = keyName;
        String label = GeneralUtils.newBuilderInserting(0, assetPath).append(CompositeHelper.xorDecode("")).toString();
        Rect rect = applyKeyBackground(keyButtons[buttonIndex], keyName, label);

        Context context = appContext;
        WindowManager wm = (WindowManager) context.getSystemService(CompositeHelper.xorDecode(""));
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // First call only: on a 1080 px display the column is 360 px, and a 120 by 80 background
        // rect scales by 3 to a 240 px key height, then by scaleRate when compact.
        if (columnWidth == 0.0f) {
            columnWidth = point.x / 3f;
            keyWidth = 0;

            float wScale = columnWidth / rect.width();
            keyWidth = (int) (wScale * rect.height());
            if (isCompactLayout2()) {
                keyWidth = Math.round(keyWidth * scaleRate);
            }
        }
        // Zero width with weight 1 splits each row equally among its keys.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, (int) keyWidth);
        lp.weight = 1;
        lp.rightMargin = 1;
        lp.leftMargin = 1;

        keyButtons[buttonIndex].setLayoutParams(lp);
        keyButtons[buttonIndex].setScaleType(ImageView.ScaleType.FIT_XY);
        keyButtons[buttonIndex].setAdjustViewBounds(false);
        rowContainers[x].addView(keyButtons[buttonIndex]);
        // keyChars and keyTexts are filled at charCount, which only digit keys advance, so they
        // hold digit keys alone.
        keyChars[charCount] = c;
        keyTexts[charCount] = keyName;
        // Rows 1 to 4 are registered as 0 to 3, with y as the column.
        registerButton(keyButtons[buttonIndex], c, keyName, x - 1, y, (int)columnWidth, (int)keyWidth);
        ++buttonIndex;
        ++charCount;
        ++keysAdded;
    }

    public final void addSpecialKey(String[] fallbackLayoutNames, int[][] attrs, int index) {
        // Uses the keyWidth cached by addKey; if called before any digit key it would be 0.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) keyWidth);
        lp.weight = 1;
        lp.rightMargin = 1;
        lp.leftMargin = 1;
        new StringBuilder().insert(0, CompositeHelper.xorDecode("")).append(attrs[index][0]);
        int versionFlag = SdkCompat.versionFlag;
        // Type 5 without decimal input becomes a plain image key: no click listener, not
        // registered, and charCount is untouched.
        if (attrs[index][0] == 5 && !hasDecimal) {
            String key = fallbackLayoutNames[numpadFunctionPrefixIndex] + CompositeHelper.xorDecode("");
            if (keyButtons[buttonIndex] == null) {
                keyButtons[buttonIndex] = new RepeatingImageView(
                        appContext, attrs[index][1]);
            }
            new StringBuilder().insert(0, CompositeHelper.xorDecode("")).append(keyButtons[buttonIndex])
                    .append(CompositeHelper.xorDecode("")).append(key).append(CompositeHelper.xorDecode("")).append(key)
                    .append(CompositeHelper.xorDecode(""));
            String label = GeneralUtils.newBuilderInserting(0, key).append(CompositeHelper.xorDecode("")).toString();
            applyKeyBackground(keyButtons[buttonIndex], key, label);
            keyButtons[buttonIndex].setLayoutParams(lp);
            keyButtons[buttonIndex].setFocusable(false);
            rowContainers[4].addView(keyButtons[buttonIndex++]);
            return;
        }
        // Otherwise the image name is the function prefix plus the key type; the styled variant
        // replaces it only when such a resource exists.
        String assetPath = fallbackLayoutNames[numpadFunctionPrefixIndex] + attrs[index][0];

        if (keyButtons[buttonIndex] == null) {
            keyButtons[buttonIndex] = new RepeatingImageView(
                    appContext, attrs[index][1]);
        }
        String assetPath2 = applyLabelStyle(assetPath);
        if(resources.getIdentifier (assetPath2, CompositeHelper.xorDecode(""), packageName)!=0) {
            assetPath = assetPath2;
        }
        // With hideSpecialPressed the same image serves both states; otherwise a derived name is
        // passed for the pressed look.
        if(config.hideSpecialPressed) {
            applyKeyBackground(keyButtons[buttonIndex], assetPath, assetPath);
        } else {
            applyKeyBackground(keyButtons[buttonIndex], assetPath, GeneralUtils.newBuilderInserting(0, assetPath)
                    .append(CompositeHelper.xorDecode("")).toString());
        }
        keyButtons[buttonIndex].setOnClickListener(this);
        keyButtons[buttonIndex].setLayoutParams(lp);
        keyButtons[buttonIndex].setFocusable(false);

        RepeatingImageView button = keyButtons[buttonIndex];
        applyKeyDescription(button);
        keyButtons[buttonIndex] = button;
        // Only the key with id -8 accepts long clicks.
        if (attrs[index][1] == -8)
            keyButtons[buttonIndex].setLongClickable(true);
        // Special keys play no click sound whether or not soundDisabled is set.
        keyButtons[buttonIndex].setSoundEffectsEnabled(false);
        if (index == 2) {
            RepeatingImageView lastButton = keyButtons[buttonIndex];
        }

        rowContainers[4].addView(keyButtons[buttonIndex]);
        // Registered only under hideSpecialPressed, at row 4 and column index, passing index + 1
        // where digit keys pass their character.
        if(config.hideSpecialPressed)
            registerButton(keyButtons[buttonIndex], index + 1, assetPath, 4, index, (int)columnWidth, (int)keyWidth);
        ++buttonIndex;
        new StringBuilder().insert(0, CompositeHelper.xorDecode("")).append(buttonIndex);
    }

    public SecureKeypad(Context context, KeypadSettings config, boolean useShortLabels) {
        super(context, config, useShortLabels);
    }
}
