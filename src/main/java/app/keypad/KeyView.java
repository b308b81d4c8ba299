/*
 * An ImageView that records a kind and its owning TransKeyView, and after each size change runs
 * the normal resize handling and then has the owner scroll to its end.
 */
package app.keypad;

import android.content.Context;
import android.widget.ImageView;

public final class KeyView extends ImageView {
    public final int kind;
    public final TransKeyView owner;

    public KeyView(final TransKeyView owner, final Context context, final int kind) {
        super(context);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        // All three branches do the same thing, so kind has no effect on resizing.
        switch (kind) {
            case 0: {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                owner.scrollToEnd();
                break;
            }
            case 1: {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                owner.scrollToEnd();
                break;
            }
            default: {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                owner.scrollToEnd();
                break;
            }
        }
    }
}
