package app.keypad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The blinking input cursor after the typed keys. When filled, its background drawable is the
 * cursor; otherwise it draws a dark bar.
 */
public final class SeparatorView extends View {
    private static final long BLINK_MS = 500;

    public boolean filled;
    private boolean shown = true;
    private final Paint paint = new Paint();
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            shown = !shown;
            invalidate();
            postDelayed(this, BLINK_MS);
        }
    };

    public SeparatorView(Context context) {
        super(context);
        paint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(blink, BLINK_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!filled && shown) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
