package sync;

/**
 * The scan engine could not be started (ScanInitializer catches it around the engine start).
 */
public class SyncException extends Exception {
    public SyncException(String message) {
        super(message);
    }
}
