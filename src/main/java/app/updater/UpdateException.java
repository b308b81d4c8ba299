package app.updater;

/**
 * A signature update failed (Updater); the int is the failed step.
 */
public class UpdateException extends Exception {
    public final int step;

    public UpdateException(String message) {
        this(message, 0);
    }

    public UpdateException(String message, int step) {
        super(message);
        this.step = step;
    }
}
