/*
 * Shows a toast with a fixed string resource when a touch begins on the view it is attached to.
 */
package vpn.ui;

import android.view.MotionEvent;
import android.view.View;

import com.welvovio.sslvpncservice.AxMainActivity;

public final class TouchMessageListener implements View.OnTouchListener {
    public final AxMainActivity activity;

    public TouchMessageListener(AxMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN, so the toast appears once per gesture. Returning false leaves
        // the event unconsumed, so the view still handles it.
        if (motionEvent.getAction() == 0) {
            AxMainActivity axMainActivity = activity;
            axMainActivity.showToast(axMainActivity.activity.getString(2131820698));
        }
        return false;
    }
}
