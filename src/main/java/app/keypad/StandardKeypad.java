package app.keypad;

import android.content.Context;

/**
 * The letter keypad (keypad style 0): the rows KeypadView builds from its key tables, drawn with
 * the standard key images.
 */
public final class StandardKeypad extends KeypadView {

    public StandardKeypad(Context context, KeypadSettings settings, boolean forceShuffle) {
        super(context, settings, forceShuffle);
    }

    @Override
    public final void onKeypadReady() {
        buildKeyRows(keyPrefixes);
    }

    /** The key backgrounds keep the ids KeypadView was configured with. */
    @Override
    public final void onBeforeBuild() {
    }
}
