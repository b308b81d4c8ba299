/*
 * Hands WebView downloads to the system DownloadManager. For each download it builds a request
 * that carries the page's cookies and the user agent. It guesses a file name from the URL, the
 * URL-decoded Content-Disposition and the MIME type. The file goes into the app-specific external
 * files directory under that name. The request is then enqueued and its id is logged.
 */
package app.webview

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * 내부 저장소 파일 다운로드 처리 클래스
 */
class DownloadHandler(private val context: Context) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
        contentLength: Long
    ) {
        Log.i("VideoCall WebView", "onDownloadStart videocall")
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Copying the WebView cookies lets the download use the same session as the page that
        // started it.
        val cookies = CookieManager.getInstance().getCookie(url)
        val request = DownloadManager.Request(Uri.parse(url))
        val tempFileNm = try {
            URLDecoder.decode(contentDisposition, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            Log.e(
                "VideoCall WebView",
                "onDownloadStart UnsupportedEncodingException Exception - " + e.message
            )
            ""
        }
        request.setMimeType(mimeType)
        request.addRequestHeader("cookie", cookies)
        request.addRequestHeader("User-Agent", userAgent)
        request.setDescription("Downloading File")
        val mimeTypeMap = MimeTypeMap.getSingleton()
        val ext = mimeTypeMap.getExtensionFromMimeType(mimeType)
        // guessFileName uses a file name from the Content-Disposition hint when one is present,
        // otherwise it derives one from the URL, and it adds an extension for the MIME type where
        // needed.
        val filename = URLUtil.guessFileName(url, tempFileNm, mimeType)
        val dir = context.getExternalFilesDir(null)
        val file = File(dir, filename)
        // getExternalFilesDir returns null when external storage is unavailable, so mkdirs is only
        // attempted on a non-null directory.
        if (dir == null || !dir.exists()) {
            dir?.mkdirs()
        }

        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setTitle(filename)
        // This description replaces the one set earlier on the same request.
        request.setDescription("Downloading file...") // 다운로드 중 시스템 알림 설명
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE) // WIFI 와 모바일 망 허용
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
        request.setDestinationUri(Uri.fromFile(file))
        // enqueue returns an id that can be used to query the download later; here it is only
        // logged.
        val downLoadId = downloadManager.enqueue(request)
        Log.d("VideoCall WebView", "downloadId : $downLoadId")
    }


}
