package app.scan.ui;

import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {
    public final int mode;
    public final ScanResultFragment mFragment;

    public FragmentClickListener(ScanResultFragment scanResultFragment, int i) {
        this.mode = i;
        this.mFragment = scanResultFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both the fragment's own button (mode 0) and the activity's view (mode 1) end the screen the same way.
        switch (this.mode) {
            case 0:
                this.mFragment.finishWithResult();
                return;
            default:
                this.mFragment.finishWithResult();
                return;
        }
    }
}
