package app.view

import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview.AuthBridge
import com.nl.emergency.view.MainActivity

/**
 * The auth child window's client: its pages load inside the child window, over the main page
 * (parent), and the page reports back through authBridge.
 */
class MainWebViewClient(
    val activity: MainActivity,
    val parent: WebView,
    val child: WebView,
    val authBridge: AuthBridge
) : WebViewClient()
