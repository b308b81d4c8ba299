/*
 * Keeps a WebView on two portal origins, retries connection failures through errorReloadCoroutine,
 * and turns WebView downloads into DownloadManager jobs saved under the app's external files
 * folder. Other navigation is cancelled, except one store link that is opened through an
 * ACTION_VIEW intent. retryCount is shared with errorReloadCoroutine: it grows on each retried
 * error and returns to zero when a page finishes.
 */
package app.webview2

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.view.VpnEventHandler
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.webview.receivedErrorCoroutine

class EmergencyWebClient(val context: Context, webView: WebView, val activityRef: VpnEventHandler): WebViewClient(), DownloadListener {

    /**
     * Reload attempts since the last finished page; errorReloadCoroutine increments it and
     * onPageFinished clears it.
     */
    var retryCount: Int = 0

    private val tag: String = EmergencyWebClient::class.java.simpleName

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request yields the text "null", which matches neither branch below and so is
        // blocked.
        val url = request?.url.toString()
        Log.e(tag, "shouldOverrideUrlLoading - $url")
        if (url == "market://details?id=com.nl.emergency") {
            return try {
                view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                true
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        }

        // Returning false lets the WebView load the URL, and true cancels it, so any URL that
        // contains neither portal origin is not loaded.
        return if(url.contains("https://m.portal.example:21443") || url.contains("https://portal.example:21443")){
            false
        } else {
            Log.e(tag, "shouldOverrideUrlLoading 차단 URL - ${view?.url}")
            true
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
        Log.e(tag, "onReceivedError(${view?.url}) - ${e?.errorCode} / ${e?.description}")
        when(e?.errorCode){
           // Connection, timeout, host-lookup and unsupported-scheme errors are retried by
           // reloading; every other error code, including a null error, goes to
           // receivedErrorCoroutine.
           WebViewClient.ERROR_CONNECT,
            WebViewClient.ERROR_TIMEOUT,
            WebViewClient.ERROR_HOST_LOOKUP,
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                Log.e(tag, "onReceivedError - ${e?.errorCode} / ${e?.description}")
                // Runs on the main dispatcher because the retry later reloads the WebView and may
                // show a Toast, and both need the UI thread.
                CoroutineScope(Dispatchers.Main).launch {
                    errorReloadCoroutine(view)
                }
            }
            else -> {
                CoroutineScope(Dispatchers.Main).launch {
                    view?.let { receivedErrorCoroutine(e, it) }
                }
            }
        }
        super.onReceivedError(view, request, e)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d(tag, "onPageStarted : $url")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        retryCount = 0
        Log.d(tag, "onPageFinished : $url")
    }

    //파일 다운로드 listener
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?,
                                 mimetype: String?, contentLength: Long) {

        val request = DownloadManager.Request(Uri.parse(url)) // parsing url

        try {
            URLDecoder.decode(contentDisposition, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            Log.e(tag, "onDownloadStart UnsupportedEncodingException Exception - " + e.message)
        }

        request.setMimeType(mimetype) //웹뷰에서 다운로드를 시도하는 파일의 MimeType

        // header="cookie" : header Key로서 cookie, value=... 은 해당 사이트의 cookie
        val cookies = CookieManager.getInstance().getCookie(url)
        // 파일을 다운로드 하는 웹브라우저도 같은 웹페이지에서 접근 중으로 간주하도록 함
        request.addRequestHeader("cookie", cookies)

        request.addRequestHeader("User-Agent", userAgent) //User-Agent

        request.setDescription("Downloading File") //다운로드 알림에 표시될 설명(Description)

        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype)

        // 파일명은 Content-Disposition 헤더에서 추출 시도
        var fileName = "unknown_file.bin"
        if (!contentDisposition.isNullOrEmpty()) {
            // The first match in the header wins, and each alternative fills only its own group:
            // filename*=UTF-8'' sets group 1, a quoted name sets group 2 and a bare name sets
            // group 3. For attachment; filename="a%20b.pdf" only group 2 is set, giving a%20b.pdf.
            val pattern = Regex("filename\\*=UTF-8''([^;]+)|filename=\"([^\"]+)\"|filename=([^;]+)")
            val group = pattern.find(contentDisposition)?.groups
            val name = group?.get(1)?.value ?: group?.get(2)?.value ?: group?.get(3)?.value ?: "unknown_file.bin"
            try {
                // URLDecoder turns %20 and + into spaces, so a%20b.pdf becomes a b.pdf; if
                // decoding fails, unknown_file.bin is kept.
                fileName = URLDecoder.decode(name, "UTF-8")
            } catch (e: Exception) {
                // the default file name is kept
            }
        }
        val path = context.getExternalFilesDir(null);
        var destinationFile = File(path, fileName)
        // A name such as ../../x.apk resolves outside the external files folder and is replaced by
        // the default name. When path is null, this check and the mkdirs below are skipped.
        if (path != null && !isInsideFolder(path, destinationFile)) {
            fileName = "unknown_file.bin"
            destinationFile = File(path, fileName)
        }
        if (path != null && !path.exists()) path.mkdirs()
        // VISIBILITY_VISIBLE                        : 다운로드 중 또는 완료시 알림 창 표시
        // VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION : 다운로드 완료 후 알림 창 표시
        // VISIBILITY_HIDDEN                         : 다운로드 됨, 그러나 알림 창은 표시 안됨
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)

        request.setTitle(fileName)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)

        request.setDestinationUri(Uri.fromFile(destinationFile)) //다운로드 위치 임시저장소

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is only logged, so nothing here follows the download's progress or
        // result.
        val downloadID = dm.enqueue(request)
        Log.d(tag, "downloadId : $downloadID")
    }

    /**
     * Canonical paths resolve .. and symbolic links before they are compared. Appending the
     * separator stops a sibling such as files2 from matching files and rejects the folder itself.
     * Any failure while resolving a path counts as outside.
     */
    private fun isInsideFolder(base: File, file: File): Boolean {
        return try {
            val basePath = base.canonicalFile.path
            file.canonicalFile.path.startsWith(basePath + File.separator)
        } catch (e: Exception) {
            false
        }
    }
}
