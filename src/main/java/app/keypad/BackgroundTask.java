package app.keypad;

import com.quarira.transkey.TransKeyCtrl;

/**
 * The delayed mask of the last typed key: posted after a key is shown, it replaces the key's image
 * with the mask once the hide delay has passed. Kind 0 serves a TransKeyView, kind 23 a
 * TransKeyCtrl.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object owner;

    public BackgroundTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (kind == 23) {
            ((TransKeyCtrl) owner).addSpecialKey();
        } else {
            ((TransKeyView) owner).maskLastChar();
        }
    }
}
