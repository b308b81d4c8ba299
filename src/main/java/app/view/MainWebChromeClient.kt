/*
 * Handles the main activity's WebView events that need native UI. A pop-up request gets a new
 * JavaScript-enabled WebView that shares the main page's bridge object and uses a
 * MainWebViewClient given both views. The new view is handed back through the message transport,
 * added over the page and stored as the activity's child view. Full-screen video moves into a
 * separate container in landscape immersive mode and is undone on hide, with customView and
 * customViewCallback holding that state between the two calls. An image file pick parks the
 * callback on the activity and asks for camera permission.
 */
package app.view

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import app.webview.AuthBridge
import databinding.ActivityMainBinding
import com.nl.emergency.R
import com.nl.emergency.view.MainActivity

class MainWebChromeClient(
    val activity: MainActivity
) : WebChromeClient() {

    /**
     * Non-null only between onShowCustomView and onHideCustomView, and it makes a second show
     * request be refused.
     */
    var customView: View? = null
    /**
     * Callback for the view currently shown full screen, told on hide that the view is gone.
     */
    var customViewCallback: CustomViewCallback? = null

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val activity = activity
        // The pop-up fills its parent container, so it covers the original page while it is open.
        val newWebView = WebView(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        val originalWebView = (activity.binding as ActivityMainBinding).wvMainA
        // This is the same bridge object the main page uses, registered below under the same
        // interface name, so pop-up scripts reach the shared view model.
        val authBridge = activity.sharedViewModelLazy.value as AuthBridge
        val settings = newWebView.settings
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        newWebView.webChromeClient = WebChromeClient()
        newWebView.webViewClient = MainWebViewClient(
            activity,
            originalWebView,
            newWebView,
            authBridge
        )
        newWebView.addJavascriptInterface(authBridge, activity.getString(R.string.js_interface_key))

        // WebView puts a WebViewTransport in resultMsg.obj. Setting its webView and sending the
        // message is what binds the new view to the window request.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()

        (activity.binding as ActivityMainBinding).container.addView(newWebView)
        // Kept on the activity so other code can reach the pop-up. Returning true tells WebView
        // that a window was created.
        activity.childWebView = newWebView
        return true
    }

    /**
     * Only emits Unit on the bridge's auth-result holder. No view is removed here.
     */
    override fun onCloseWindow(view: WebView?) {
        (activity.sharedViewModelLazy.value as AuthBridge).mutableAuthResult.i(Unit)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        Log.d(activity.logTag, "onShowCustomView")
        // Only one custom view is allowed at a time. A second request is refused by telling its
        // own callback that the view is already hidden.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        (activity.binding as ActivityMainBinding).fullscreenContainer.visibility = View.VISIBLE
        (activity.binding as ActivityMainBinding).fullscreenContainer.addView(view)
        (activity.binding as ActivityMainBinding).fullscreenContainer.bringToFront()
        // Sensor landscape plus immersive-sticky, fullscreen and hide-navigation flags give
        // full-screen playback. onHideCustomView reverses both.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    override fun onHideCustomView() {
        Log.d(activity.logTag, "onHideCustomView")
        // The field is copied to a local so the null check and the removal use the same view. A
        // hide call with nothing shown does nothing.
        val view = customView
        if (view != null) {
            (activity.binding as ActivityMainBinding).fullscreenContainer.removeView(view)
            customView = null
            (activity.binding as ActivityMainBinding).fullscreenContainer.visibility = View.GONE
            // Tells WebView the custom view is gone, after it has been detached from the
            // container.
            customViewCallback?.onCustomViewHidden()
            // Restores fixed portrait, not whatever orientation was in effect before the show.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Only the first accept type decides the branch. Null params or a null accept list give
        // null here and take the else branch.
        val acceptTypes = fileChooserParams?.acceptTypes?.get(0)
        val activity = activity
        if (acceptTypes == "image/*") {
            // The callback is stored on the activity even when the device has no camera and no
            // permission request follows.
            activity.filePathCallback = filePathCallback
            if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                val permissionManager = activity.permissionManager
                // Requests the manager's camera permission set. The outcome goes to an
                // ActionHandler built with the activity and the code 28.
                permissionManager.request(
                    permissionManager.cameraPermissions,
                    ActionHandler(activity, 28)
                )
            }
        } else {
            // Non-image types are only logged. The callback is neither stored nor invoked here.
            Log.d(activity.logTag, "onShowFileChooser - else(일반 파일 가져오기)")
        }
        // Returning true claims the chooser request instead of letting WebView handle it.
        return true
    }

}
