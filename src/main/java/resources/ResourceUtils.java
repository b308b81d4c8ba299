package resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;

import common.AppUtils;

/**
 * Resource lookups by type and name, scan results and scan launches of the scan screens. decode
 * is a hidden-string holder: it returns what it is given.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String decode(String value) {
        return value;
    }

    /** The id of resource name of type in the app's package (0 when there is none). */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void sendResult(Activity activity, String[] values, int code) {
        AppUtils.setResultAndBroadcast(activity, values, code);
    }

    /** Starts the background scan screen (the intent's own component, if it names one). */
    public static void launch(Context context, Intent intent) {
        if (intent.getComponent() == null) {
            intent.setClass(context, BackgroundScan.class);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
