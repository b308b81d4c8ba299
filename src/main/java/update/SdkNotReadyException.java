package update;

/**
 * The offline AV SDK was not initialized when its version was asked for.
 */
public class SdkNotReadyException extends Exception {
    public SdkNotReadyException() {
        super();
    }
}
