/*
 * Handles message 1 by asking apiAvailability for a status against
 * AvailabilityChecker.requiredVersion. For statuses 1, 2, 3 or 9 it posts an error notification,
 * attaching a pending intent when a resolution intent exists. Any other message code is only
 * logged.
 */
package app.signing;

import app.service.ToastHandler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public final class ApiAvailabilityHandler extends ToastHandler {
    public final ApiAvailability apiAvailability;
    public final Context context;

    public ApiAvailabilityHandler(ApiAvailability apiAvailability, Context context) {
        // The handler falls back to the main looper, so it still works when it is built on a
        // thread that has no prepared looper.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 1);
        this.apiAvailability = apiAvailability;
        this.context = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        PendingIntent intent;
        switch (message.what) {
            case 1:
                int status = apiAvailability.getAvailabilityStatus(this.context, AvailabilityChecker.requiredVersion);
                int minimumVersion = ServicesUtil.versionCode;
                if(status != 1 && status != 2 && status != 3 && status != 9) {
                    return;
                } else {
                    Context context = this.context;
                    Intent intent2 = this.apiAvailability.getResolutionIntent(context, status, "");

                    if(intent2 == null) {
                        intent = null;
                    } else {
                        // 201326592 is FLAG_UPDATE_CURRENT plus FLAG_IMMUTABLE (0x08000000 +
                        // 0x04000000). A matching pending intent is updated in place, and whoever
                        // receives it cannot alter it.
                        intent = PendingIntent.getActivity(context, 0, intent2, 201326592);
                    }

                    apiAvailability.showErrorNotification(context, status, intent);
                }
                break;

            default:
                Log.w("GoogleApiAvailability", "Don\'t know how to handle this message: " + message.what);
                break;
        }
    }
}
