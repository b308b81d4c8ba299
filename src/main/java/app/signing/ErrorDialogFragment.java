/*
 * Returns the preset dialog when one is set. Otherwise it lazily builds an empty AlertDialog from
 * the host context and reuses it on later calls. Cancellation is forwarded to an optional
 * listener.
 */
package app.signing;

import common.UrlBuilder;
import fragments.BaseDialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDialogFragment extends BaseDialogFragment {



    public AlertDialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog defaultDialog;

    @Override
    public final Dialog createDialog() {
        if (this.dialog == null) {
            this.showsDialog = false;
            if (this.defaultDialog == null) {
                Context context = this.getHostContext();
                UrlBuilder.checkNotNull(context);
                this.defaultDialog = new AlertDialog.Builder(context).create();
            }

            return this.defaultDialog;
        }

        return this.dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no listener set, cancelling does nothing beyond the platform's default handling.
        if(this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }
}
