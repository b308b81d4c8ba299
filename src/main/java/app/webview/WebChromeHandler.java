/*
 * Handles page-level requests from a WebView for the host MainActivity. Permission requests are
 * granted in full. File chooser requests hand their callback to the activity and, on devices with
 * a camera, ask for camera permissions.
 */
package app.webview;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.nl.emergency.view.MainActivity;

import app.view.VpnEventHandler;

import app.view.ActionHandler;

import common.PermissionManager;

public final class WebChromeHandler extends WebChromeClient {
    public final VpnEventHandler host;

    public WebChromeHandler(VpnEventHandler host) {
        this.host = host;
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        if (permissionRequest != null) {
            // Every requested resource is granted without prompting, and a null request is
            // ignored.
            permissionRequest.grant(permissionRequest.getResources());
        }
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        MainActivity activity = this.host.activity;
        // The activity keeps the callback to deliver the chosen files later. Returning true tells
        // the WebView that the app will invoke it. Without a camera, storing the callback is all
        // that happens here.
        activity.filePathCallback = valueCallback;
        if (activity.getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
            PermissionManager permissionManager = activity.getPermissionManager();
            permissionManager.request(permissionManager.cameraPermissions, new ActionHandler(activity, 28));
        }
        return true;
    }
}
