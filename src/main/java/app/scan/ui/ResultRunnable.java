package app.scan.ui;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

import ui.ScanFragment;

/**
 * Switches the scan screen to another of its fragments (UiScanActivity.switchFragment) from the
 * scan handler, on the UI thread.
 */
public final class ResultRunnable implements Runnable {
    public final ScanFragment fragment;
    public final int fragmentId;
    public final int highlightColor;
    public final int[] indices;

    public ResultRunnable(ScanFragment fragment, int fragmentId, int highlightColor, int[] indices) {
        this.fragment = fragment;
        this.fragmentId = fragmentId;
        this.highlightColor = highlightColor;
        this.indices = indices;
    }

    @Override
    public void run() {
        UiScanActivity activity = (UiScanActivity) fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.switchFragment(fragmentId, highlightColor, indices);
        }
    }
}
