/*
 * Positive-button listener for the back-press dialog in OPBaseActivity; it dismisses the dialog,
 * then closes through finishActivity so onBeforeFinish runs first.
 */
package com.priretec.onepass.activity;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener
{
    final OPBaseActivity activity;

    public ConfirmDialogListener(OPBaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.dismiss();
        activity.finishActivity(true);
    }
}
