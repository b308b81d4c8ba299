package keypad;

import com.quarira.transkey.TransKeyCtrl;

/**
 * Adds the input cursor again once the input field has been laid out (its height was still 0).
 */
public final class CursorRetryThread extends Thread {
    private static final long RETRY_DELAY_MS = 100;

    public final TransKeyCtrl owner;

    public CursorRetryThread(TransKeyCtrl owner) {
        this.owner = owner;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException e) {
            return;
        }
        owner.handler.post(() -> owner.addCursor(owner.keyContainer, owner.context));
    }
}
