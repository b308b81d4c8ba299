/*
 * Runs the main screen: a WebView that loads the service page, with a JavaScript interface whose
 * LiveData streams are each routed to a numbered ActionHandler, plus VPN login and logout,
 * deep-link handling, a LocationService binding and capture blocking while the screen is visible.
 * Most setup happens in setupWindowInsets. It fills the binding, registers the back-press
 * callback, the five result launchers and two broadcast receivers, and stores any deep link from
 * the launch intent. It then either opens PermissionActivity on first entry or shows the loading
 * overlay and asks for VPN status. A deep link is first stored in pendingDeepLink and later run by
 * executeDeepLink, while onDestroy undoes the binding and receiver registrations and sends a
 * disconnect request.
 */
package com.nl.emergency.view;

import I2.g_2;

import R.E_2;

import app.service.ServiceConnectionHandler;

import app.ui.base.BaseBindingActivity;

import databinding.ActivityMainBinding;
import databinding.ActivityMainBindingImpl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedDispatcherKt;

import vpn.AppSettings;

import com.welvovio.sslvpncservice.AxMainActivity;
import com.nl.emergency.LocationService;
import com.nl.emergency.R;
import com.nl.emergency.receiver.DownloadCompleteReceiver;
import com.nl.emergency.util.solution.capture.AntiCapture;
import com.nl.emergency.util.webview.WebReceiver;

import coroutine.dispatch.t_2;

import deeplink.DeepLinkInfo;

import app.exit.FinishAppCoroutine;

import e.e_2;

import app.settings2.LoginPrefs;

import app.util4.AppHelper;

import i3.o_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

import app.view.ActionHandler;
import app.view.EmptyClickListener;
import app.view.LiveDataObserver;
import app.view.MainWebChromeClient;
import app.view.NoOpPermissionAction;
import app.view.PermissionResultCallback;
import app.view.ServiceFactory;
import app.view.VpnEventHandler;

import common.PermissionGrantedAction;
import common.PermissionManager;

import app.webview.AuthBridge;
import app.webview.JsBridge;

import app.webview2.EmergencyWebClient;

public final class MainActivity extends BaseBindingActivity<ActivityMainBinding> {

    public static final int defaultState = 0;
	
    /**
     * Each holder wraps a ServiceFactory tied to this activity, and its second argument picks
     * which object the factory builds; the object is fetched with a(). Getters cast that result to
     * a fixed type, so a selector number and its cast must agree or the cast throws
     * ClassCastException.
     */
    public final g_2 webReceiverLazy = new g_2(new ServiceFactory(this, 5));
    public final g_2 mainViewModelLazy = new g_2(new ServiceFactory(this, 6));
    public final g_2 sharedViewModelLazy = new g_2(new ServiceFactory(this, 7));
    public final g_2 downloadReceiverLazy = new g_2(new ServiceFactory(this, 8));
    public final g_2 connStatusReceiverLazy = new g_2(new ServiceFactory(this, 0));
    public final g_2 permissionManagerLazy = new g_2(new ServiceFactory(this, 1));

    public boolean permissionDenied = false;
    /**
     * Read only in onNewIntent, where a stored deep link runs at once only while this is true;
     * nothing in this class assigns it.
     */
    public boolean loggedIn;
    public boolean permissionAuto = false;
    public WebView childWebView;
    /**
     * A non-null value means a video call view is open; executeDeepLink then shows an alert
     * instead of starting a second call.
     */
    public WebView videoCallWebView = null;
    public long backPressedTime = 0;
    public final int backPressInterval = 2000;
    public String currentUrl;
    public ValueCallback filePathCallback;
    public Uri cameraImageUri;

    /**
     * Written by handleDeepLink and read by executeDeepLink; a newer valid link overwrites an
     * older one that has not run yet.
     */
    public DeepLinkInfo pendingDeepLink;

    /**
     * All five are assigned in setupWindowInsets with PermissionResultCallback selectors 0 to 4 in
     * field order, and they are null before that.
     */
    public e_2 permissionLauncher;
    public e_2 keyPadLauncher;
    public e_2 antiCaptureLauncher;
    public e_2 backgroundLocationResultLauncher;
    public e_2 attachmentResultLauncher;

    public final g_2 locationHelperLazy = new g_2(new ServiceFactory(this, 2));
    public final g_2 antiCaptureLazy = new g_2(new ServiceFactory(this, 3));
    public final g_2 bioUtilLazy = new g_2(new ServiceFactory(this, 4));

    /**
     * Passed to both bindService and unbindService; Android matches the unbind by this same
     * connection object, so it must not be replaced.
     */
    public final ServiceConnectionHandler locationConnection = 
            new ServiceConnectionHandler(this, 1);
    /**
     * bindLocationService checks it and onDestroy clears it after unbinding; nothing in this class
     * sets it to true.
     */
    public boolean locationBound; // LocationService Bind유무

    public MainActivity() {
        super(R.layout.activity_main);
    }

    /**
     * Turns the stored keypad cipher back into the plain key with AppHelper.decodePlainData, using
     * the saved real data length and secure value, then connects through AppHelper with the saved
     * login id and that key.
     */
    public static final void loginVpn(MainActivity activity){
        Log.d(activity.logTag, "VPN 유저 로그인");
        LoginPrefs loginPrefs = LoginPrefs.INSTANCE;
        String formatData = loginPrefs.getKeypadCipher();
        int realDataLength = loginPrefs.getRealDataLength();
        String key = AppHelper.decodePlainData(formatData, realDataLength, loginPrefs.getKeypadSecure());
        AppHelper.connectAsUser(activity, loginPrefs.getLoginId(), key);
    }

    /**
     * Shows the message overlay with the given text; hideViews hides it again.
     */
    public final void showMessage(String message){
        getBinding().messageLayout.setVisibility(View.VISIBLE);
        getBinding().messageText.setText(message);
    }

    /**
     * Only hides the message and loading overlays and reads no login value.
     */
    public final void updateLoginState() {
        hideViews();
    }

    /**
     * The OK button has no listener, so tapping it just dismisses the dialog.
     */
    public final void showAlert(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.btn_ok, null).show();
    }

    public final void hideViews(){
        getBinding().messageLayout.setVisibility(View.GONE);
        getBinding().loadingLayout.setVisibility(View.GONE);
    }

    /**
     * BIND_AUTO_CREATE creates LocationService if needed and keeps it alive while bound; the
     * matching unbind is in onDestroy and happens only when locationBound is true.
     */
    public final void bindLocationService(){
        if(locationBound) return;

        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns selector 1's object; executeDeepLink uses it to request the video-call permission
     * set.
     */
    public final PermissionManager getPermissionManager(){
        return (PermissionManager) permissionManagerLazy.a();
    }

    /**
     * Asks for a disconnect by starting AxMainActivity with action=disconnect, without waiting for
     * or checking the outcome; onDestroy sends the same request inline.
     */
    public final void logoutVpn() {
        Log.d(logTag, "유저 VPN 로그아웃");
        Log.d("VpnInApp", "VPN 로그아웃 요청 - " + AppHelper.userName);
        Intent intent2 = new Intent(this, AxMainActivity.class);
        intent2.putExtra("action", "disconnect");
        startActivity(intent2);
    }

    /**
     * Configures the main WebView, attaches the web client (also used as the download listener),
     * the chrome client and the WebReceiver JavaScript interface, then loads the start page. The
     * str_common_26 string is both appended to the user agent and used as the interface name, so
     * the page sees the same marker in both places.
     */
    public static final void setupWebView(MainActivity activity) {
        WebView wv = activity.getBinding().wvMainA;
        WebSettings settings = wv.getSettings();
        // Clearing history and cache first means back navigation starts with no earlier entries
        // and the first load does not come from an old cache.
        wv.clearCache(true);
        wv.clearHistory();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        // With multiple windows enabled, page requests to open a new window go to the chrome
        // client's onCreateWindow instead of loading in place.
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // A fixed 100 percent text zoom keeps the system font size from rescaling the page.
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setUserAgentString(settings.getUserAgentString() + activity.getString(R.string.str_common_26));
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 하드웨어 가속

        ActivityMainBinding binding = activity.getBinding();
        EmergencyWebClient webClient = new EmergencyWebClient(
                activity.getApplicationContext(),
                binding.wvMainA,
                new VpnEventHandler(activity)
        );
        wv.setWebViewClient(webClient);
        wv.setDownloadListener(webClient);
        wv.setWebChromeClient(new MainWebChromeClient(activity));
        wv.addJavascriptInterface((WebReceiver) activity.webReceiverLazy.a(), activity.getString(R.string.str_common_26));
        // The page is loaded last, after the clients and the JavaScript interface are attached, so
        // its scripts can reach the interface on that first load.
        activity.getBinding().wvMainA.loadUrl("https://m.emergency-service.example:21443");
    }

    /**
     * Accepts only URIs whose host equals the video or location deep-link string and stores their
     * host with the url and userId query parameters in pendingDeepLink. Any other host with data
     * starts FinishAppCoroutine with an exit message. A null intent or one without data is
     * ignored, so a normal launch leaves pendingDeepLink as it was.
     */
    public final void handleDeepLink(Intent intent) {
        // 딥링크 추출
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                if (Objects.equals(data.getHost(), getString(R.string.deeplinkVideo))
                        || Objects.equals(data.getHost(), getString(R.string.deeplinkLoc))) {
                    String host = data.getHost();
                    // A missing query parameter comes back null and is stored as null;
                    // executeDeepLink then does nothing for a null url.
                    String deeplinkUrl = data.getQueryParameter(getString(R.string.param_url));

                    String userId = data.getQueryParameter(getString(R.string.param_userId));
                    pendingDeepLink = new DeepLinkInfo(host == null ? "" : host, deeplinkUrl, userId);
                    Log.d(logTag, "딥링크 저장 성공 - " + pendingDeepLink);
                } else {
                    Log.d(logTag, "유효하지 않은 딥링크 접근");
                    // 앱 종료 처리 - 비정상접근감지이므로 오류 관련 팝업 및 종료 처리 필요
                    t_2.g(t_2.a(o_2.a), new FinishAppCoroutine(null, this, "유효하지 않은 접근으로 앱이 종료됩니다."));
                }
            }
        }
    }

    /**
     * Runs a stored deep link and then clears the field. For the video host, the link's userId
     * must equal the saved login id, otherwise a toast is shown. The url must then be non-empty,
     * the device must have a camera and no call may be open. When all hold, video-call permissions
     * are requested and PermissionGrantedAction carries the url. The location host only logs.
     */
    public final void executeDeepLink(DeepLinkInfo deepLinkInfo) {

        Log.d(logTag, "excuteDeepLink - "+(deepLinkInfo != null ? deepLinkInfo.host : null));
        
        if (deepLinkInfo != null) {
            String deepLinkType = deepLinkInfo.host;
            if (Objects.equals(deepLinkType, getString(R.string.deeplinkVideo))) {
                String userId = LoginPrefs.INSTANCE.getLoginId();
                // Objects.equals lets a null userId in the link match only a null saved login id.
                if (!Objects.equals(deepLinkInfo.userId, userId)) {
                    Toast.makeText(MainActivity.this, "영상의료지도 참여할 권한이 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String url = deepLinkInfo.url;
                    Log.d(logTag, "영상의료지도 딥링크 접속 결과 : " + url);
                    if (url != null) {
                        Log.d(logTag, "showVideoCall - " + url);
                        // The checks run in order (empty url, then camera, then an open call), and
                        // only the first one that fails is reported.
                        if (url.length() == 0) {
                            showAlert("영상의료지도의 URL 정보에 문제가 발생하였습니다.");
                        } else if (!getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                            showAlert("카메라 기능이 정상적으로 작동하지 않아 영상의료지도 기능을 이용할 수 없습니다.");
                        } else if (videoCallWebView != null) {
                            showAlert("실행중인 영상의료지도가 존재합니다.");
                        } else {
                            // 권한 확인 후 영상의료지도 실행
                            getPermissionManager().requestPermissions(getPermissionManager().videoCallPermissions,
                                    new PermissionGrantedAction(this, 1, url));
                        }
                    }
                }
            } else if (Objects.equals(deepLinkType, getString(R.string.deeplinkLoc))) {
                Log.d(logTag, "위치요청 딥링크 접속 결과");
            }

            pendingDeepLink = null; // 사용 후 초기화
        }
    }

    /**
     * Makes both overlay backgrounds take taps, then subscribes each WebReceiver stream, passing
     * this activity and an observer built on a numbered ActionHandler. The video call stream gets
     * NoOpPermissionAction instead, and the AuthBridge auth result uses selector 14. The number
     * alone decides how each stream is handled, so changing one reroutes its events.
     */
    @Override
    public final void initViews() {

        // Setting any click listener makes the overlay clickable, so it takes the touches and the
        // views beneath cannot be used while a message or the loading state is shown.
        getBinding().messageBackground.setOnClickListener(new EmptyClickListener());
        getBinding().loadingBackground.setOnClickListener(new EmptyClickListener());

        WebReceiver webReceiver = (WebReceiver) webReceiverLazy.a();
        
        webReceiver.getRequestShowToastLive().d(this, new LiveDataObserver(new ActionHandler(this, 15)));
        webReceiver.getRequestShutDownAppLive().d(this, new LiveDataObserver(new ActionHandler(this, 16)));
        webReceiver.getRequestFirstEnterYnLive().d(this, new LiveDataObserver(new ActionHandler(this, 17)));
        webReceiver.getRequestPermissionAllLive().d(this, new LiveDataObserver(new ActionHandler(this, 18)));
        webReceiver.getRequestLoadPermissionAllLive().d(this, new LiveDataObserver(new ActionHandler(this, 19)));
        webReceiver.getRequestPermissionCameraLive().d(this, new LiveDataObserver(new ActionHandler(this, 20)));
        webReceiver.getRequestPermissionRecordLive().d(this, new LiveDataObserver(new ActionHandler(this, 21)));
        webReceiver.getRequestPermissionLocationLive().d(this, new LiveDataObserver(new ActionHandler(this, 22)));
        // The numbering wraps around: 15 to 22 above, then 1 to 13 from here, with 0 used by the
        // back-press handler and 14 by the auth result.
        webReceiver.getRequestPermissionStorageLive().d(this, new LiveDataObserver(new ActionHandler(this, 1)));
        webReceiver.getRequestPhoneCallLive().d(this, new LiveDataObserver(new ActionHandler(this, 2)));
        webReceiver.getRequestCopyTextLive().d(this, new LiveDataObserver(new ActionHandler(this, 3)));
        webReceiver.getRequestLocationLive().d(this, new LiveDataObserver(new ActionHandler(this, 4)));
        webReceiver.getRequestSaveMobileReportLive().d(this, new LiveDataObserver(new ActionHandler(this, 5)));
        webReceiver.getRequestLoadMobileReportLive().d(this, new LiveDataObserver(new ActionHandler(this, 6)));
        webReceiver.getRequestVideoCallLive().d(this, new LiveDataObserver(new NoOpPermissionAction()));
        webReceiver.getRequestTransKeyLive().d(this, new LiveDataObserver(new ActionHandler(this, 7)));
        webReceiver.getRequestPrivacyAllLive().d(this, new LiveDataObserver(new ActionHandler(this, 8)));
        webReceiver.getRequestLoginBeforeLive().d(this, new LiveDataObserver(new ActionHandler(this, 9)));
        webReceiver.getRequestSaveLoginInfoLive().d(this, new LiveDataObserver(new ActionHandler(this, 10)));
        webReceiver.getRequestClearLoginInfoLive().d(this, new LiveDataObserver(new ActionHandler(this, 11)));
        webReceiver.getRequestSaveAutoLoginLive().d(this, new LiveDataObserver(new ActionHandler(this, 12)));
        webReceiver.getRequestSaveBioLoginLive().d(this, new LiveDataObserver(new ActionHandler(this, 13)));

        ((AuthBridge) sharedViewModelLazy.a())
                .getAuthResult()
                .d(this, new LiveDataObserver(new ActionHandler(this, 14)));
    }

    /**
     * Carries out the screen setup after the base insets handling. The launchers are assigned
     * before handleDeepLink and the first-entry check, which launches permissionLauncher. Both
     * receivers registered here are unregistered in onDestroy.
     */
    @Override
    public final void setupWindowInsets() {
        super.setupWindowInsets();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //화면전환 방향설정

        // 바인딩 변수에 액티비티 연결
        ActivityMainBindingImpl bindingImpl = (ActivityMainBindingImpl) getBinding();
        // Stores this activity in the binding's mActivity, sets dirty flag 4L (PermissionActivity
        // uses 1L for its own binding), passes id 4 to the binding's callbacks if there are any,
        // then calls f(). The flag write and the read of field a each lock bindingImpl.
        bindingImpl.mActivity = this;
        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 4L;
        }
        androidx.databinding.a_2 callbacks;
        synchronized (bindingImpl) {
            callbacks = bindingImpl.a;
        }
        if (callbacks != null) {
            callbacks.d(bindingImpl, 4, null);
        }
        bindingImpl.f();

        // 지연 생성 객체 초기화
        webReceiverLazy.a();
        getMainViewModel();

        // 웹 브릿지 테스트용 샘플 데이터
        try {
            JSONObject phoneCallJson = new JSONObject();
            phoneCallJson.put(getString(2131820752), "01012345678");
            phoneCallJson.toString();
            JSONObject copyTextJson = new JSONObject();
            copyTextJson.put(getString(2131820726), "복사할 테스트입니다.");
            copyTextJson.toString();
            JSONObject loginBeforeJson = new JSONObject();
            loginBeforeJson.put(getString(2131820768), "test1");
            loginBeforeJson.toString();
            JSONObject saveLoginJson = new JSONObject();
            saveLoginJson.put(getString(2131820768), "test1");
            saveLoginJson.put(getString(2131820769), "1234");
            saveLoginJson.put(getString(2131820725), "true");
            saveLoginJson.toString();
            JSONObject reportJson = new JSONObject();
            JSONObject patientJson = new JSONObject();
            patientJson.put(getString(2131820736), "20-00000000");
            patientJson.put(getString(2131820739), "홍길동");
            patientJson.put(getString(2131820764), "남");
            patientJson.put(getString(2131820717), "23");
            patientJson.put(getString(2131820743), "테스트부대");
            patientJson.put(getString(2131820742), "");
            patientJson.put(getString(2131820729), "테스트");
            patientJson.put(getString(2131820728), "");
            patientJson.put(getString(2131820741), "테스트");
            patientJson.put(getString(2131820740), "");
            JSONArray patients = new JSONArray();
            patients.put(patientJson);
            reportJson.put(getString(2131820754), "가상시 예시구 샘플로 1");
            reportJson.put(getString(2131820758), "37.0000000");
            reportJson.put(getString(2131820757), "127.0000000");
            reportJson.put(getString(2131820759), "01012345678");
            reportJson.put(getString(2131820756), "구급차가 필요해요~!");
            reportJson.put(getString(2131820744), patients);
            reportJson.toString();
            JSONObject toastJson = new JSONObject();
            toastJson.put(getString(2131820737), "토스트 메세지 테스트입니다.");
            toastJson.toString();
            JSONObject videoCallJson = new JSONObject();
            videoCallJson.put(getString(2131820767), "https://videocall.");
            videoCallJson.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // 바인딩 생명주기 소유자 설정
        getBinding().g(this);
        // 뒤로가기 핸들러
        OnBackPressedDispatcherKt.addCallback(h(), null, true, new ActionHandler(this, 0));

        // 권한 다이얼로그 런쳐
        permissionLauncher = l(new E_2(2), new PermissionResultCallback(this, 0));
        // Like permissionLauncher (selector 0, which opens PermissionActivity below), these get
        // PermissionResultCallback selectors 1 to 4.
        keyPadLauncher = l(new E_2(2), new PermissionResultCallback(this, 1));
        antiCaptureLauncher = l(new E_2(2), new PermissionResultCallback(this, 2));
        backgroundLocationResultLauncher = l(new E_2(2), new PermissionResultCallback(this, 3));
        attachmentResultLauncher = l(new E_2(2), new PermissionResultCallback(this, 4));

        // 다운로드 완료 및 VPN 연결 상태 수신기 등록
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welvovio.sslvpn.connstatus");
        // RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED exist from API 33, so older releases use the
        // overload without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver((DownloadCompleteReceiver) downloadReceiverLazy.a(), intentFilter, RECEIVER_EXPORTED);
            registerReceiver((AppSettings) connStatusReceiverLazy.a(), filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver((DownloadCompleteReceiver) downloadReceiverLazy.a(), intentFilter);
            registerReceiver((AppSettings) connStatusReceiverLazy.a(), filter);
        }

        // 딥링크 처리
        handleDeepLink(getIntent());

        // 과거 권한을 한번이라도 설정했었는지 여부 체크 - 없으면 권한설정 화면으로 넘어감
        if (LoginPrefs.INSTANCE.isFirstEnter()) {
            Intent intent = new Intent(this, PermissionActivity.class);
            permissionLauncher.a(intent);
        } else {
            // On first entry this branch is skipped, so no loading overlay is shown and no VPN
            // status request is sent here; otherwise the overlay stays until hideViews runs.
            getBinding().loadingLayout.setVisibility(View.VISIBLE);
            Log.d(logTag, "VPN 연결 여부 확인 요청 - initViewSetting");
            AppHelper.showConnectedStatus(this);
        }
    }

    /**
     * Capture blocking starts on every resume and stops in onPause, so it is on only while this
     * screen is in the foreground.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ((AntiCapture) antiCaptureLazy.a()).startAntiCapture(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((AntiCapture) antiCaptureLazy.a()).stopAntiCapture(this);
    }

    /**
     * Replaces the activity intent so later getIntent() calls return the new one, and stores any
     * deep link. The link runs at once only if AppHelper.userName equals the str_common_29 string
     * and loggedIn is true, and otherwise stays pending. If the new intent has no valid link, an
     * older pending one runs instead, and nothing runs when the field is null.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(logTag, "onNewIntent");
        setIntent(intent);
        handleDeepLink(intent);

        // 로그인 상태이면 저장된 딥링크 실행
        if (Objects.equals(AppHelper.userName, getString(R.string.str_common_29)) && loggedIn) {
            Log.d(logTag, "onNewIntent excuteDeepLink 실행");
            executeDeepLink(pendingDeepLink);
        } else {
            Log.d(logTag, "onNewIntent 게스트로 로그인되어 있음");
        }
    }

    /**
     * Unbinds LocationService only if locationBound is set, always sends the VPN disconnect
     * request that logoutVpn sends, then unregisters both receivers. unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered, so these calls rely on
     * setupWindowInsets having run.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Location Service Unbind
        if (locationBound) {
            unbindService(locationConnection);
            locationBound = false;
        }

        Log.d("VpnInApp", "VPN 로그아웃 요청 - " + AppHelper.userName);
        Intent intent2 = new Intent(this, AxMainActivity.class);
        intent2.putExtra("action", "disconnect");
        startActivity(intent2);

        unregisterReceiver((DownloadCompleteReceiver) downloadReceiverLazy.a());
        unregisterReceiver((AppSettings) connStatusReceiverLazy.a());
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public final void dialNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * Returns selector 6's object cast to JsBridge; setupWindowInsets calls this right after
     * binding setup and drops the result.
     */
    public final JsBridge getMainViewModel() {
        return (JsBridge) mainViewModelLazy.a();
    }
}
