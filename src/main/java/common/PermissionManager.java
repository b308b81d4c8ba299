/*
 * Groups the app's runtime permissions into fixed arrays and requests one group at a time through
 * the activity. request first checks every permission with ContextCompat; if all are held, the
 * callback gets TRUE at once and activity.l is never called. Otherwise activity.l gets new E_2(1)
 * and a result handler, and the returned e_2's a is called with the whole array. The handler folds
 * the result map, so the callback gets true only when every entry is TRUE. requestPermission and
 * requestPermissions only forward to request.
 */
package common;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Map;

import R.E_2;
import app.ui.base.BaseBindingActivity;
import e.e_2;
import kotlin.jvm.functions.Function1;

/**
 * The app's permission groups, and the requests for them: a request whose permissions are all
 * granted answers at once; otherwise the system asks the user, and the callback gets whether
 * every permission of the group was granted.
 */
public final class PermissionManager {
    public final BaseBindingActivity<?> activity;
    public final Context context;

    public final String[] cameraPermissions = {Manifest.permission.CAMERA};
    public final String[] recordPermissions = {Manifest.permission.RECORD_AUDIO};
    public final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /** Background ("always allow") location. */
    public final String[] permission = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    /** Location as the page reports it: precise and in the background. */
    public final String[] extraPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    /** What LocationService needs to report. */
    public final String[] servicePermissions = locationPermissions;
    /**
     * From API 33 the media permission READ_MEDIA_IMAGES stands in for the storage pair; below 33
     * both read and write external storage are asked.
     */
    public final String[] storagePermissions = Build.VERSION.SDK_INT >= 33
            ? new String[] {Manifest.permission.READ_MEDIA_IMAGES}
            : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public final String[] videoCallPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so it appears only in that
     * branch.
     */
    public final String[] firstRunPermissions = Build.VERSION.SDK_INT >= 33
            ? new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS}
            : new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public PermissionManager(BaseBindingActivity<?> activity) {
        this.activity = activity;
        // The activity is also the Context for the permission checks.
        this.context = activity;
    }

    public boolean isGranted(String[] permissions) {
        for (String name : permissions) {
            // 0 is PackageManager.PERMISSION_GRANTED; the first permission not held ends the loop.
            // An empty array counts as granted.
            if (ContextCompat.checkSelfPermission(context, name) != 0) {
                return false;
            }
        }
        return true;
    }

    public void request(String[] permissions, Function1 callback) {
        // When everything is held, the callback runs synchronously on the caller's thread, before
        // request returns.
        if (isGranted(permissions)) {
            callback.invoke(Boolean.TRUE);
            return;
        }
        e_2 launcher = activity.l(new E_2(1), result -> {
            // Starts at true and ANDs each value, so one denied entry gives false. For example
            // {CAMERA=true, RECORD_AUDIO=false} gives false, and an empty map gives true.
            boolean granted = true;
            for (Object value : ((Map<?, ?>) result).values()) {
                granted &= Boolean.TRUE.equals(value);
            }
            callback.invoke(granted);
        });
        // The whole group is passed, including permissions that are already held.
        launcher.a(permissions);
    }

    public void requestPermission(String[] permissions, Function1 callback) {
        request(permissions, callback);
    }

    public void requestPermissions(String[] permissions, Function1 callback) {
        request(permissions, callback);
    }
}
