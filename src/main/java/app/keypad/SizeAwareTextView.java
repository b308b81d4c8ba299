/*
 * Text view that, after each size change, lets TextView handle it and then calls its owner's
 * scrollToEnd; both switch branches do this.
 */
package app.keypad;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView that notifies its owner view when its size changes.
 */
public final class SizeAwareTextView extends TextView {
    public final int mode;
    public final TransKeyView owner;

    public SizeAwareTextView(TransKeyView owner, Context context,int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        switch (mode) {
            case 0:
                // The base handling runs before the owner is told, so the new size is already
                // applied.
                super.onSizeChanged(w, h, oldw, oldh);
                owner.scrollToEnd();
                break;
            default:
                super.onSizeChanged(w, h, oldw, oldh);
                owner.scrollToEnd();
        }
    }
}
