package app.webview

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onReceivedError 발생 시 오류를 기록하고 1초 후 웹뷰를 다시 로드한다.
 *
 * @param error 수신된 오류
 * @param view 다시 로드할 웹뷰
 */
suspend fun receivedErrorCoroutine(
    error: WebResourceError?,
    view: WebView
) {

    // A null error logs "null / null".
    Log.e(
        "VideoCallWebview",
        "onReceivedError ETC - " + error?.errorCode
                + " / " + (if (error != null) error.description else null)
    )
    // No retry limit here: every error reloads after one second.
    delay(1000L)
    view.reload()
}

/** Runs the reload on the main thread, where WebView calls must happen. */
fun launchReceivedError(error: WebResourceError?, view: WebView) =
    CoroutineScope(Dispatchers.Main).launch { receivedErrorCoroutine(error, view) }
