package com.priretec.onepass.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The SDK's alert dialogs: a framework AlertDialog builder in the device-default light theme.
 */
public class OPAlertDialogBuilder extends AlertDialog.Builder {

    public OPAlertDialogBuilder(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
