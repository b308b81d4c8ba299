package overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * The anti-capture overlay: one full-screen window drawn over other apps (needs the overlay
 * permission). It is a secure window, so screenshots and recordings show it as black. "BLACK"
 * hides the screen and takes the touches; any other colour is transparent and lets touches through.
 */
public final class Logger {
    private static View overlayView;
    private static WindowManager windowManager;

    private Logger() {
    }

    public static synchronized void showOverlay(Context context, String color) {
        removeOverlay();
        // The application context keeps the overlay independent of the activity that asked for it.
        Context appContext = context.getApplicationContext();
        boolean black = "BLACK".equals(color);
        View view = new View(appContext);
        view.setBackgroundColor(black ? Color.BLACK : Color.TRANSPARENT);
        int flags = WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!black) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                flags,
                PixelFormat.TRANSLUCENT);
        WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        manager.addView(view, params);
        overlayView = view;
        windowManager = manager;
    }

    // Removes the overlay if one is shown; otherwise does nothing.
    public static synchronized void removeOverlay() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
            windowManager = null;
        }
    }
}
