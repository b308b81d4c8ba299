package security.detection;

import android.content.Context;
import android.hardware.display.DisplayManager;

import security.rootcheck.ErrorCallback;

/**
 * Registered by ScreenBlockManager.setDisplayListener. When a display comes or goes it checks
 * mirroring again and reports MIRRORING_FOUND or MIRRORING_NONE to DeviceState.displayCallback.
 */
public final class DisplayChangeListener implements DisplayManager.DisplayListener {

    @Override
    public void onDisplayAdded(int displayId) {
        report();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        report();
    }

    // Rotation or brightness of a display does not change whether the screen is mirrored.
    @Override
    public void onDisplayChanged(int displayId) {
    }

    private void report() {
        ErrorCallback callback = DeviceState.displayCallback;
        Context context = DeviceState.context;
        if (callback == null || context == null) {
            return;
        }
        boolean mirroring = DeviceState.isMirroring(context);
        callback.onError(mirroring ? DeviceState.MIRRORING_FOUND : DeviceState.MIRRORING_NONE,
                mirroring ? "another display is attached" : "no other display");
    }
}
