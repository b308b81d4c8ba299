/*
 * Builds and shows a second WebView for the video call once invoke gets the permission answer. An
 * answer other than Boolean.TRUE only shows a toast. On TRUE the view is set up full size, its
 * client, chrome client and download listener are tied to the activity, and it is added to the
 * binding's container. It is then stored in activity.videoCallWebView and loads url.
 */
package common;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.view.VpnEventHandler;
import app.webview.DownloadHandler;
import app.webview.VideoCallWebViewClient;
import app.webview.WebChromeHandler;
import com.nl.emergency.view.MainActivity;
import databinding.ActivityMainBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs once the video-call permissions are answered: kind 1 opens the video call's page in its
 * own WebView over the portal, or tells the user that the call needs the permissions.
 */
public final class PermissionGrantedAction implements Function1<Object, Object> {
    public final MainActivity activity;
    public final int kind;
    public final String url;

    public PermissionGrantedAction(MainActivity activity, int kind, String url) {
        this.activity = activity;
        this.kind = kind;
        this.url = url;
    }

    @Override
    public Object invoke(Object granted) {
        // Boolean.TRUE.equals counts null, false and any non-Boolean answer as a refusal.
        if (!Boolean.TRUE.equals(granted)) {
            activity.showToast("카메라, 마이크 권한을 허용해야 영상의료지도를 이용할 수 있습니다.");
            return Unit.INSTANCE;
        }
        WebView videoView = new WebView(activity);
        // MATCH_PARENT in both directions, so the call page covers the whole container it is added
        // to.
        videoView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = videoView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets the call page start its camera and microphone streams without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // One handler instance is shared by the WebViewClient and the WebChromeClient below.
        VpnEventHandler host = new VpnEventHandler(activity);
        videoView.setWebViewClient(new VideoCallWebViewClient(activity, videoView, host));
        videoView.setWebChromeClient(new WebChromeHandler(host));
        videoView.setDownloadListener(new DownloadHandler(activity));
        ((ActivityMainBinding) activity.getBinding()).container.addView(videoView);
        // Stored on the activity before loadUrl, so the reference exists while the page is still
        // loading.
        activity.videoCallWebView = videoView;
        Log.d(activity.logTag, "영상의료지도 실행 - " + url);
        videoView.loadUrl(url);
        return Unit.INSTANCE;
    }
}
