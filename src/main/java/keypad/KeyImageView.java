package keypad;

import android.content.Context;
import android.widget.ImageView;

import com.quarira.transkey.TransKeyCtrl;

/**
 * Image of one typed key in the embedded keypad's input row; keeps the row scrolled to its end.
 */
public final class KeyImageView extends ImageView {
    public final TransKeyCtrl owner;
    public final int kind;

    public KeyImageView(TransKeyCtrl owner, Context context, int kind) {
        super(context);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        owner.scrollToEnd();
    }
}
