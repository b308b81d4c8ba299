package app.util4;

import android.app.Activity;

import security.detection.DeviceState;
import security.rootcheck.ErrorCallback;
import security.rootcheck.ScreenBlockManager;

/**
 * A pair of objects whose types depend on who built it; each method casts them to the types it
 * expects. Built by ScreenBlockManager.applyBlocking as (manager, activity): the display listener's
 * callback, which applies the block again when a display comes or goes.
 */
public final class MultiTypeHolder implements ErrorCallback {
    public Object primary;
    public Object secondary;

    public MultiTypeHolder(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void onError(int code, String message) {
        if (code == DeviceState.MIRRORING_FOUND || code == DeviceState.MIRRORING_NONE) {
            ((ScreenBlockManager) primary).applyBlocking((Activity) secondary, false);
        }
    }
}
