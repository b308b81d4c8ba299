/*
 * Serializable listener for completion and cancellation, each given an Intent.
 */
package app.keypad;

import android.content.Intent;

import java.io.Serializable;

public interface ResultCallback extends Serializable {
    void done(Intent intent);
    void cancel(Intent intent);
}
