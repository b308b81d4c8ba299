package keypad;

import app.keypad.ResultCallback;

/**
 * Receives an embedded keypad's result (done / cancel) and its key input events.
 */
public interface TransKeyListener extends ResultCallback {
    void input(int count);
}
