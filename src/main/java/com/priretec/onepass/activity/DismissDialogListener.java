/*
 * Negative-button listener for the back-press dialog in OPBaseActivity; it only dismisses the
 * dialog and leaves the activity running.
 */
package com.priretec.onepass.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final OPBaseActivity activity;

    public DismissDialogListener(OPBaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.dismiss();
    }
}
