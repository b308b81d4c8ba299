/*
 * Receives an integer error code with a message; ScreenBlockManager reports -15 through it.
 */
package security.rootcheck;

public interface ErrorCallback {

    public void onError(int errorCode, String message);

}
