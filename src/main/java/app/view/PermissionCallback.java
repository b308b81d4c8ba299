/*
 * Receives a permission request's Boolean result for MainActivity; kind 0 reports the location
 * permission to the web view model and starts location work, and any other kind tells the page the
 * all-permissions step finished.
 */
package app.view;

import app.callback.ActionCallback;
import kotlin.Unit;
import com.nl.emergency.view.MainActivity;
import app.webview.JsBridge;

public final class PermissionCallback implements ActionCallback {
    public final int kind;
    public final MainActivity activity;

    public PermissionCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        Boolean granted = (Boolean) obj;
        switch (this.kind) {
            case 0: {
                // Unboxing throws on a null result.
                boolean booleanValue = granted;
                int state = MainActivity.defaultState;
                mainActivity.getMainViewModel().sendPermissionLocation(booleanValue);
                // The location service is bound only on grant, but the page hears the outcome
                // either way.
                if (booleanValue) {
                    mainActivity.bindLocationService();
                }
                return unit;
            }
            default: {
                int state = MainActivity.defaultState;
                JsBridge jsBridge = mainActivity.getMainViewModel();
                // This branch never reads the grant value; it calls the page's
                // responsePermissionAll function and logs that name.
                jsBridge.webView.loadUrl("javascript:responsePermissionAll()");
                jsBridge.logResponse("responsePermissionAll");
                return unit;
            }
        }
    }
}
