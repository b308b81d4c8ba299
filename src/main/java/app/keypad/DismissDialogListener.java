/*
 * Click listener whose behaviour is fixed when it is built, by buttonAction. The dialog's which
 * argument is never read, so every button of a dialog using one instance behaves the same way.
 */
package app.keypad;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} that dismisses the dialog for actions 0 to 9
 * and does nothing otherwise.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

    /**
     * Set per instance. Values 0 through 9 make onClick dismiss the dialog; any other value, such
     * as -1 or 10, leaves it open.
     */
    public final int buttonAction;

    public DismissDialogListener(int buttonAction) {
        this.buttonAction = buttonAction;
    }

    private final void dismissAction(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cases 0 to 9 all do the same dismiss, so this switch amounts to the range test 0 <=
        // buttonAction <= 9.
        switch (buttonAction) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                dialog.dismiss();
                break;
            case 8:
                dialog.dismiss();
                break;
            case 9:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
