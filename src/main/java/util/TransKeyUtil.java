package util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.util4.AppHelper;

/**
 * Window and feedback helpers of the secure keypads, and the holder of their hidden strings.
 */
public final class TransKeyUtil {
    private static final int DEFAULT_VIBRATE_MS = 30;

    private TransKeyUtil() {
    }

    // Hidden-string holder: returns what it is given.
    public static String decode(String value) {
        return value;
    }

    /**
     * Key-press feedback: vibrates for time ms (a short pulse when no time is given) at amplitude
     * level (1 to 255; the device default otherwise).
     */
    public static void vibrate(int time, int level, Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        long duration = time > 0 ? time : DEFAULT_VIBRATE_MS;
        if (Build.VERSION.SDK_INT >= 26) {
            int amplitude = level >= 1 && level <= 255 ? level : VibrationEffect.DEFAULT_AMPLITUDE;
            vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
        } else {
            vibrator.vibrate(duration);
        }
    }

    /**
     * Readies the window for the keypad: the system keyboard is hidden and kept hidden while the
     * keypad takes the input. animate tells whether the keypad will slide in; the window needs no
     * change for it.
     */
    public static void updateWindow(Context context, boolean animate) {
        Activity activity = AppHelper.getActivity(context);
        if (activity == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
