/*
 * Reloads the view one second after each failure while retryCount is at most 100, which allows 101
 * reloads. After that it shows a toast, waits three seconds, sets permissionDenied and calls
 * logoutVpn.
 */
package app.webview2

import android.webkit.WebView
import android.widget.Toast
import kotlinx.coroutines.delay

suspend fun EmergencyWebClient.errorReloadCoroutine(view: WebView?) {
    if (retryCount > 100) {
        Toast.makeText(context, "시스템 오류가 발생하여 3초 후 종료합니다.", Toast.LENGTH_LONG).show()
        delay(3000)
        activityRef.activity.apply {
            permissionDenied = true
            logoutVpn()
        }
    } else {
        retryCount++
        delay(1000)

        view?.reload()
    }
}
