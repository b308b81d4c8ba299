package app.keypad;

import android.content.Context;

/**
 * Keypad style 1: the rows KeypadView builds from its key tables, drawn with the alternative key
 * images.
 */
public final class NumericKeypad extends KeypadView {

    public NumericKeypad(Context context, KeypadSettings settings, boolean forceShuffle) {
        super(context, settings, forceShuffle);
    }

    @Override
    public final void onKeypadReady() {
        buildKeyRows(altKeyPrefixes);
    }

    /** The key backgrounds keep the ids KeypadView was configured with. */
    @Override
    public final void onBeforeBuild() {
    }
}
