package app.util4;

import android.content.SharedPreferences;

import security.detection.DeviceState;
import security.rootcheck.ErrorCallback;
import security.rootcheck.ScreenBlockManager;

/**
 * A callback wrapper whose kind says what target is. Kind 13 (ScreenBlockManager.setDisplayListener,
 * the only kind built) is the display listener's callback: target is the ScreenBlockManager; it
 * stores the mirroring result and then passes the event on to the wrapped callback.
 */
public final class TaggedCallback implements ErrorCallback {
    public final Object target;
    public final int kind;
    public final ErrorCallback callback;

    public TaggedCallback(Object target, int kind, ErrorCallback callback) {
        this.target = target;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message) {
        if (kind == 13 && (code == DeviceState.MIRRORING_FOUND || code == DeviceState.MIRRORING_NONE)) {
            ScreenBlockManager manager = (ScreenBlockManager) target;
            SharedPreferences.Editor editor = manager.context.getSharedPreferences("PREF_MIRRORING", 0).edit();
            editor.putBoolean("PREF_KEY_MIRRORING_STATUS", code == DeviceState.MIRRORING_FOUND);
            editor.commit();
        }
        callback.onError(code, message);
    }
}
