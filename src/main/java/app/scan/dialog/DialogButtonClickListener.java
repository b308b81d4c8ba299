/*
 * Closes the scan screen's prompt dialog when its button is pressed, and drops the activity's hold
 * on that dialog.
 */
package app.scan.dialog;

import android.app.Dialog;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;

/**
 * The button of the scan screen's prompt dialog: closes the prompt.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ScanActivity activity;

    public DialogButtonClickListener(Dialog dialog, ScanActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The closed dialog is dismissed first, then its reference on the activity is cleared so
        // the activity no longer holds it.
        activity.promptDialog = null;
    }
}
