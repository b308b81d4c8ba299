/*
 * Dismisses the dialog on any button press; it holds no state, so the shared instance can serve
 * every dialog.
 */
package app.scan.dialog;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
