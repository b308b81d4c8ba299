/*
 * Forwards a click on a view to ScanActivity's static button handler, passing the activity
 * captured at construction.
 */
package app.scan.dialog;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;

public final class ScanButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final ScanActivity activity;

    public ScanButtonClickListener(ScanActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Only a default branch exists, so every kind value takes the same path.
        switch (kind) {
            default:
                ScanActivity.handleButtonClick(activity);
                break;
        }
    }
}
