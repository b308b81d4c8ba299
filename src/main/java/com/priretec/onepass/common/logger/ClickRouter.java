/*
 * Routes a dialog button click to one of two static handlers in OPLoggerManager. Kind 0 sends it
 * to OPLogSChoice.handleClick, and any other kind sends it to OPLoggerManager.handleClick, with
 * target cast to the matching type.
 */
package com.priretec.onepass.common.logger;

import android.content.DialogInterface;

/**
 * Dispatches a dialog click to the handler selected by {@code kind}.
 */
public final class ClickRouter implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object target = this.target;
        // The target passed to the constructor must match the kind's type, or the cast here throws
        // ClassCastException when the click arrives.
        switch (kind) {
            case 0:
                OPLoggerManager.OPLogSChoice.handleClick(
                        (OPLoggerManager.OPLogSChoice) target, dialog, which);
                return;
            default:
                OPLoggerManager.handleClick((OPLoggerManager) target, dialog, which);
                return;
        }
    }
}
