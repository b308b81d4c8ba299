// Stand-in for AndroidX's ActivityResultLauncher under its shortened name: a(input) and
// launch(input) start the contract's activity, or request its permissions.
package e;

import android.app.Activity;
import android.content.Intent;

import R.E_2;
import app.result.ActivityResultLauncher;

public final class e_2 extends ActivityResultLauncher {
    private final Activity activity;
    private final E_2 contract;
    private final int requestCode;

    public e_2(Activity activity, E_2 contract, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public void a(Object input) {
        launch(input);
    }

    @Override
    public void launch(Object input) {
        if (contract.kind == E_2.START_ACTIVITY_FOR_RESULT) {
            activity.startActivityForResult((Intent) input, requestCode);
        } else {
            activity.requestPermissions((String[]) input, requestCode);
        }
    }
}
