package app.insets;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

/**
 * Thin wrappers around framework window-insets calls.
 */
public abstract class WindowInsetsHelper {

    /**
     * Creates a {@link WindowInsetsAnimation.Bounds} carrying the given lower and
     * upper insets.
     */
    public static WindowInsetsAnimation.Bounds createBounds(Insets lower, Insets upper) {
        // Argument order matters: the lower bound comes first, then the upper bound.
        return new WindowInsetsAnimation.Bounds(lower, upper);
    }

    /**
     * Creates a {@link WindowInsetsAnimation} with the given type mask, interpolator
     * and duration (in milliseconds).
     */
    public static WindowInsetsAnimation createAnimation(int typeMask,
                                                        Interpolator interpolator,
                                                        long durationMillis) {
        // typeMask takes WindowInsets.Type bits. The duration is in milliseconds.
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    /** No-op. */
    public static void doNothing() {
    }

    /**
     * Sets the given insets on a {@link WindowInsets.Builder}.
     */
    public static void setInsetsOnBuilder(WindowInsets.Builder builder,
                                          int typeMask,
                                          Insets insets) {
        // This changes the builder. Insets set earlier for the same types are replaced.
        builder.setInsets(typeMask, insets);
    }

    /**
     * Sets the light-status-bars appearance.
     */
    public static void setLightStatusBars(WindowInsetsController controller) {
        // Value and mask are both the flag, so only the light-status-bars bit is set.
        controller.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    /**
     * Clears the light-status-bars appearance.
     */
    public static void clearLightStatusBars(WindowInsetsController controller) {
        // Value 0 with this mask clears only that bit and leaves other appearance flags unchanged.
        controller.setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
