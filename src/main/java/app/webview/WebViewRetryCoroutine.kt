package app.webview

import android.content.Context
import android.webkit.WebView
import android.widget.Toast
import app.view.VpnEventHandler
import databinding.ActivityMainBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 웹뷰 오류 시 재시도 로직.
 * 100회까지는 1초 후 다시 로드하고, 초과하면 3초 후 웹뷰를 정리한다.
 *
 * @receiver 오류 횟수를 가진 웹뷰 클라이언트
 * @param context 토스트 표시용 Context
 * @param activityHolder 메인 액티비티를 가진 핸들러
 * @param webView 다시 로드할 웹뷰
 */
private suspend fun VideoCallWebViewClient.webViewRetryCoroutine(
    context: Context,
    activityHolder: VpnEventHandler,
    webView: WebView?
) {
    // With <=, a count of 100 still retries and becomes 101, so the next error tears down.
    if (errorCount <= 100) {
        errorCount++
        delay(1000L)
    } else {
        Toast.makeText(context, "시스템 오류가 발생하여 3초 후 종료합니다.", Toast.LENGTH_LONG).show()

        delay(3000L)
        val activity = activityHolder.activity
        // Only the child web view is detached and destroyed; clearing the reference prevents
        // reuse.
        activity.childWebView?.let {
            (activity.binding as ActivityMainBinding).container.removeView(it)
            it.destroy()
            activity.childWebView = null
        }
        activity.hideViews()
        // Skips the reload below once the web view has been torn down.
        return
    }

    webView?.reload()
}

/** Runs the retry on the main thread, where the reload and the toast must happen. */
fun VideoCallWebViewClient.launchWebViewRetry(context: Context, activityHolder: VpnEventHandler, webView: WebView?) =
    CoroutineScope(Dispatchers.Main).launch { webViewRetryCoroutine(context, activityHolder, webView) }
