/*
 * Runnable that calls checkPackage on the stored ScanWorker with the stored string, so the check
 * can be handed to a thread or handler. Both kind branches make the same call.
 */
package callback;

import app.scan.ScanWorker;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final ScanWorker target;
    public final String argument;

    public CallbackRunnable(ScanWorker scanWorker, String str, int kind) {
        this.kind = kind;
        this.target = scanWorker;
        this.argument = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.checkPackage(this.argument);
                return;
            default:
                this.target.checkPackage(this.argument);
                return;
        }
    }
}
