/*
 * Drives the host MainActivity from the events of the video call WebView. A finished load hides
 * the activity's other views. A failed load either retries or hands the error to a separate
 * coroutine, depending on the error code. Navigating outside the /medcmd/ path removes and
 * destroys the activity's videoCallWebView.
 */
package app.webview;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nl.emergency.view.MainActivity;



import app.view.VpnEventHandler;

import text.StringExt;

import databinding.ActivityMainBinding;

public final class VideoCallWebViewClient extends WebViewClient {
    public final Context context;
    public int errorCount;
    public final VpnEventHandler host;
    public final WebView webView;

    public VideoCallWebViewClient(Context context, WebView webView, VpnEventHandler host) {
        this.host = host;
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(android.webkit.WebView webView, String url) {
        super.onPageFinished(webView, url);
        Log.d("VideoCallWebview", "영상의료지도 페이지 로딩 완료!");
        MainActivity activity = this.host.activity;
        // This runs for each completed load, so hideViews is called again after every retry or
        // navigation.
        activity.hideViews();
        View view = activity.videoCallWebView;
        if (view != null) {
            view.getParent();
        }
    }

    @Override
    public void onReceivedError(android.webkit.WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        StringBuilder sb = new StringBuilder();
        sb.append("onReceivedError(");
        sb.append(webView != null ? webView.getUrl() : null);
        sb.append(") - ");
        sb.append(webResourceError != null ? Integer.valueOf(webResourceError.getErrorCode()) : null);
        sb.append(" / ");
        sb.append(webResourceError != null ? webResourceError.getDescription() : null);
        Log.e("VideoCallWebview", sb.toString());
        Integer errorCode = webResourceError != null ? Integer.valueOf(webResourceError.getErrorCode()) : null;
        // A null error gives a null code, which matches none of the listed codes. Codes -2, -8, -6
        // and -10 take the retry path below, and anything else goes to launchReceivedError. For
        // example, -2 retries, while -1 or a null error does not. The error coroutine gets the
        // stored webView field, but the retry gets the callback's webView argument.
        if ((errorCode == null || errorCode.intValue() != -2) && ((errorCode == null || errorCode.intValue() != -8) && ((errorCode == null || errorCode.intValue() != -6) && (errorCode == null || errorCode.intValue() != -10)))) {
            ReceivedErrorCoroutineKt.launchReceivedError(webResourceError, this.webView);
            return;
        }
        Log.e("VideoCallWebview", "onReceivedError - " + webResourceError.getErrorCode() + " / " + webResourceError.getDescription());
        WebViewRetryCoroutineKt.launchWebViewRetry(this, this.context, this.host, webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
        Uri url;
        String string = "";
        // A null request or URL leaves the string empty, so the close branch below is taken.
        if (request != null && (url = request.getUrl()) != null) {
            string = url.toString();
        }
        Log.i("videocall webview", "VideoCall shouldOverrideUrlLoading - " + string);
        if (!StringExt.contains(string, "/medcmd/")) {
            MainActivity activity = this.host.activity;
            WebView videoView = activity.videoCallWebView;
            if (videoView != null) {
                ((ActivityMainBinding) activity.getBinding()).container.removeView(videoView);
                videoView.destroy();
                activity.videoCallWebView = null;
            }
            activity.hideViews();
            // Returning true cancels the navigation instead of loading the URL in this WebView.
            return true;
        }
        // URLs containing /medcmd/ keep loading in the video view.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
