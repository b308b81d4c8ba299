package app.keypad;

import android.content.Context;
import android.widget.TextView;

import com.quarira.transkey.TransKeyCtrl;

/**
 * TextView that calls {@link TransKeyCtrl#scrollToEnd()} whenever its size changes.
 */
public final class TransKeyTextView extends TextView {

    public final TransKeyCtrl transKeyCtrl;
    public final int variant;

    public TransKeyTextView(TransKeyCtrl transKeyCtrl, Context context, int variant) {
        super(context);
        this.variant = variant;
        this.transKeyCtrl = transKeyCtrl;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both branches do the same thing, so variant has no effect on behaviour.
        switch (variant) {
            case 0: {
                super.onSizeChanged(w, h, oldw, oldh);
                // Static field read with no further use.
                String[] strings = TransKeyCtrl.LABELS;
                // This runs on every size change, including the first layout, where oldw and oldh
                // are 0.
                transKeyCtrl.scrollToEnd();
                break;
            }
            default: {
                super.onSizeChanged(w, h, oldw, oldh);
                // Static field read with no further use.
                String[] strings = TransKeyCtrl.LABELS;
                transKeyCtrl.scrollToEnd();
                break;
            }
        }
    }
}
