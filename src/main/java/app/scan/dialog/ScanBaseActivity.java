package app.scan.dialog;

import android.app.Activity;

/**
 * Common base for scan activities.
 */
public abstract class ScanBaseActivity extends Activity {
}
