/*
 * Bridges script calls from a WebView page to native code: each @JavascriptInterface method
 * receives a call, optionally pulls one or two string fields out of a JSON argument, and publishes
 * the result on a matching LiveData. Observers of the public LiveData fields are left to act on
 * each request; none of that handling happens here. Each private TransKeyListener is written only
 * inside this class, while outside code sees it through a read-only LiveData reference. JSON field
 * names come from string resources, so the page must send the names those resources hold, and
 * unparseable or incomplete requests are logged and dropped without emitting.
 */
package com.nl.emergency.util.webview

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.lifecycle.LiveData

import livedata.TransKeyListener

import com.google.gson.Gson

import com.nl.emergency.R

import org.json.JSONException
import org.json.JSONObject

class WebReceiver(private val context: Context) {

    // Gson 라이브러리
    private val gson: Gson = Gson()

    // 토스트 출력 요청
    private val _requestShowToastLive = TransKeyListener<String>()
    /**
     * Exposed as LiveData so outside code can observe but not set the value; every request below
     * repeats this private/public pairing.
     */
    val requestShowToastLive: LiveData<String> = _requestShowToastLive

    // 어플리케이션 종료 요청
    private val _requestShutDownAppLive = TransKeyListener<Unit>()
    /**
     * Unit-typed streams carry no payload, so the emission itself is the whole message.
     */
    val requestShutDownAppLive: LiveData<Unit> = _requestShutDownAppLive

    // 최초 접근 여부 체크 요청
    private val _requestFirstEnterYnLive = TransKeyListener<Unit>()
    val requestFirstEnterYnLive: LiveData<Unit> = _requestFirstEnterYnLive

    // 필수 권한 안내 팝업 요청
    private val _requestPermissionAllLive = TransKeyListener<Unit>()
    val requestPermissionAllLive: LiveData<Unit> = _requestPermissionAllLive

    // 필수 권한 안내 팝업 불러오기 요청
    private val _requestLoadPermissionAllLive = TransKeyListener<Unit>()
    val requestLoadPermissionAllLive: LiveData<Unit> = _requestLoadPermissionAllLive

    // 전화걸기 권한 요청
    private val _requestPermissionCallLive = TransKeyListener<Unit>()
    val requestPermissionCallLive: LiveData<Unit> = _requestPermissionCallLive

    // 카메라 권한 요청
    private val _requestPermissionCameraLive = TransKeyListener<Unit>()
    val requestPermissionCameraLive: LiveData<Unit> = _requestPermissionCameraLive

    // 녹음 권한 요청
    private val _requestPermissionRecordLive = TransKeyListener<Unit>()
    val requestPermissionRecordLive: LiveData<Unit> = _requestPermissionRecordLive

    // 위치정보 권한 요청
    private val _requestPermissionLocationLive = TransKeyListener<Unit>()
    val requestPermissionLocationLive: LiveData<Unit> = _requestPermissionLocationLive

    // 저장소 권한 요청
    private val _requestPermissionStorageLive = TransKeyListener<Unit>()
    val requestPermissionStorageLive: LiveData<Unit> = _requestPermissionStorageLive

    // 전화걸기 요청
    private val _requestPhoneCallLive = TransKeyListener<String>()
    val requestPhoneCallLive: LiveData<String> = _requestPhoneCallLive

    // 텍스트 복사 요청
    private val _requestCopyTextLive = TransKeyListener<String>()
    val requestCopyTextLive: LiveData<String> = _requestCopyTextLive

    // 위치 정보 요청
    private val _requestLocationLive = TransKeyListener<Pair<Boolean, Boolean>>()
    /**
     * The first element is the device-location flag and the second the save-per-page flag, both
     * decoded from string fields in requestLocation.
     */
    val requestLocationLive: LiveData<Pair<Boolean, Boolean>> = _requestLocationLive

    // 모바일신고 데이터 저장
    private val _requestSaveMobileReportLive = TransKeyListener<String>()
    val requestSaveMobileReportLive: LiveData<String> = _requestSaveMobileReportLive

    // 모바일신고 데이터 로드
    private val _requestLoadMobileReportLive = TransKeyListener<Unit>()
    val requestLoadMobileReportLive: LiveData<Unit> = _requestLoadMobileReportLive

    // 영상회의 실행 요청
    private val _requestVideoCallLive = TransKeyListener<String>()
    val requestVideoCallLive: LiveData<String> = _requestVideoCallLive

    // 키패드 실행 요청
    private val _requestTransKeyLive = TransKeyListener<String>()
    val requestTransKeyLive: LiveData<String> = _requestTransKeyLive

    // 필수 개인정보 취급방침 요청
    private val _requestPrivacyAllLive = TransKeyListener<Unit>()
    val requestPrivacyAllLive: LiveData<Unit> = _requestPrivacyAllLive

    // 로그인 화면 진입 직전 요청
    private val _requestLoginBeforeLive = TransKeyListener<Unit>()
    val requestLoginBeforeLive: LiveData<Unit> = _requestLoginBeforeLive

    // 로그인 정보 저장 요청
    private val _requestSaveLoginInfoLive = TransKeyListener<String>()
    /**
     * Carries the raw JSON argument of requestSaveLoginInfo, not a parsed field.
     */
    val requestSaveLoginInfoLive: LiveData<String> = _requestSaveLoginInfoLive

    // 로그인 정보 제거 요청
    private val _requestClearLoginInfoLive = TransKeyListener<Unit>()
    val requestClearLoginInfoLive: LiveData<Unit> = _requestClearLoginInfoLive

    // 자동 로그인 정보 저장 요청
    private val _requestSaveAutoLoginLive = TransKeyListener<Boolean>()
    /**
     * True only when the page sent the exact string "true"; see requestSaveAutoLogin.
     */
    val requestSaveAutoLoginLive: LiveData<Boolean> = _requestSaveAutoLoginLive

    // 생체 로그인 정보 저장 요청
    private val _requestSaveBioLoginLive = TransKeyListener<Boolean>()
    val requestSaveBioLoginLive: LiveData<Boolean> = _requestSaveBioLoginLive

    private val TAG = "WebReceiver"

    /**
     * Error-level entries for requests whose JSON could not be parsed or lacked the expected key.
     */
    private fun showErrorLog(string: String) {
        Log.e(TAG, "자바스크립트 요청 오류 발생 - $string")
    }

    /**
     * Info-level trace of each incoming call; every method with an argument except
     * requestSaveLoginInfo passes its full argument text here.
     */
    private fun showLog(string: String) {
        Log.i(TAG, "자바스크립트 요청 - $string")
    }

    /**
     * 토스트 출력 요청
     */
    @JavascriptInterface
    fun requestShowToast(request : String) {
        try {
            showLog("requestShowToast : $request")
            // The JSONObject constructor throws JSONException when the text is not a JSON object;
            // the catch below logs it and no value is emitted.
            val jsonObject = JSONObject(request)
            // get throws JSONException when the key is absent, and the value must be a JSON string
            // for the cast, so an object whose message key holds "Saved" emits "Saved".
            val message = jsonObject.get(context.getString(R.string.string_key_message)) as String
            _requestShowToastLive.value = message
        } catch (e: JSONException) {
            showErrorLog("requestShowToast : ${e.message}")
        }
    }

    /**
     * 어플리케이션 종료 요청
     */
    @JavascriptInterface
    fun requestShutDownApp() {
        showLog("requestShutDownApp")
        // With no argument to parse, every call emits.
        _requestShutDownAppLive.value = Unit
    }

    /**
     * 최초 접근 여부 체크 요청
     */
    @JavascriptInterface
    fun requestFirstEnterYn() {
        showLog("requestFirstEnterYn")
        // Emits only a signal; the page's first-visit state is not read or changed here.
        _requestFirstEnterYnLive.value = Unit
    }

    /**
     * 필수 권한 안내 팝업 요청
     */
    @JavascriptInterface
    fun requestPermissionAll() {
        showLog("requestPermissionAll")
        _requestPermissionAllLive.value = Unit
    }

    /**
     * 필수 권한 안내 팝업 불러오기 요청
     */
    @JavascriptInterface
    fun requestLoadPermissionAll() {
        showLog("requestPermissionAll")
        // Emits on its own stream, separate from requestPermissionAll, even though both log the
        // same text.
        _requestLoadPermissionAllLive.value = Unit
    }

    /**
     * 전화 걸기 권한 요청
     */
    @JavascriptInterface
    fun requestPermissionCall() {
        showLog("requestPermissionCall")
        _requestPermissionCallLive.value = Unit
    }

    /**
     * 카메라 권한 요청
     */
    @JavascriptInterface
    fun requestPermissionCamera() {
        showLog("requestPermissionCamera")
        _requestPermissionCameraLive.value = Unit
    }

    /**
     * 녹음 권한 요청
     */
    @JavascriptInterface
    fun requestPermissionRecord() {
        showLog("requestPermissionRecording")
        _requestPermissionRecordLive.value = Unit
    }

    /**
     * 위치정보 권한 요청
     */
    @JavascriptInterface
    fun requestPermissionLocation() {
        showLog("requestPermissionLocation")
        _requestPermissionLocationLive.value = Unit
    }

    /**
     * 저장소 권한 요청
     */
    @JavascriptInterface
    fun requestPermissionStorage() {
        showLog("requestPermissionStorage")
        _requestPermissionStorageLive.value = Unit
    }

    /**
     * 전화걸기 요청
     */
    @JavascriptInterface
    fun requestPhoneCall(request: String) {
        try {
            showLog("requestPhoneCall : $request")
            val jsonObject = JSONObject(request)
            // The number is forwarded exactly as sent, with no format check or trimming.
            val phoneNumber = jsonObject.get(context.getString(R.string.phone_number)) as String
            _requestPhoneCallLive.value = phoneNumber
        } catch (e: JSONException) {
            showErrorLog("requestPhoneCall : ${e.message}")
        }
    }

    /**
     * 텍스트 내용 복사 요청
     */
    @JavascriptInterface
    fun requestCopyText(request: String) {
        try {
            showLog("requestCopyText : $request")
            val jsonObject = JSONObject(request)
            // The text is forwarded unchanged, including an empty string.
            val textData = jsonObject.get(context.getString(R.string.text_data)) as String
            _requestCopyTextLive.value = textData
        } catch (e: JSONException) {
            showErrorLog("requestCopyText : ${e.message}")
        }
    }


    /**
     * 위치 정보 요청
     */
    @JavascriptInterface
    fun requestLocation(request: String) {
        try {
            showLog("requestLocation : $request")
            val jsonObject = JSONObject(request)
            // Both flags must arrive as JSON strings, not JSON booleans, for the casts to succeed.
            val flagDeviceLocation = jsonObject.get(context.getString(R.string.flag_device_location)) as String
            val isSaveEachPage = jsonObject.get(context.getString(R.string.isSaveEachPage)) as String
            // Each flag is true only for the exact string "true": sending "true" and "false" emits
            // Pair(true, false), while "TRUE" or "1" counts as false.
            _requestLocationLive.value = Pair(
                flagDeviceLocation == "true",
                isSaveEachPage == "true",
            )
        } catch (e: JSONException) {
            showErrorLog("requestLocation : ${e.message}")
        }
    }

    /**
     * 저장된 모바일 신고 데이터 불러오기 요청
     */
    @JavascriptInterface
    fun requestLoadMobileReport() {
        showLog("requestLoadMobileReport")
        // Signals only; the stored report is supplied by whatever observes this stream.
        _requestLoadMobileReportLive.value = Unit
    }

    /**
     * 모바일 신고 서비스 데이터 저장 요청
     */
    @JavascriptInterface
    fun requestSaveMobileReport(request: String) {
        try {
            showLog(" : $request")
            val jsonObject = JSONObject(request)
            // The report must arrive as a string value, so structured data has to be serialized
            // into that string by the page; a nested JSON object under this key would not pass the
            // String cast.
            val reportData =
                jsonObject.get(context.getString(R.string.siren)) as String
            _requestSaveMobileReportLive.value = reportData
        } catch (e: JSONException) {
            showErrorLog("requestSaveMobileReport : ${e.message}")
        }
    }

    /**
     * 영상 회의 호출 요청
     */
    @JavascriptInterface
    fun requestVideoCall(request: String) {
        showLog("requestVideoCall")
        try {
            showLog("requestVideoCall : $request")
            val jsonObject = JSONObject(request)
            // The token is forwarded as sent; it is neither checked nor logged apart from the full
            // request text above.
            val callToken =
                jsonObject.get(context.getString(R.string.callToken)) as String
            _requestVideoCallLive.value = callToken
        } catch (e: JSONException) {
            showErrorLog("requestVideoCall : ${e.message}")
        }
    }

    /**
     * 키패드 실행 요청
     */
    @JavascriptInterface
    fun requestTransKey(request: String) {
        try {
            showLog("requestKeypad : $request")
            val jsonObject = JSONObject(request)
            // The collection string read here is the only value emitted; any other fields in the
            // request are ignored.
            val callection =
                jsonObject.get(context.getString(R.string.string_key_collection)) as String
            _requestTransKeyLive.value = callection
        } catch (e: JSONException) {
            showErrorLog("requestVideoCall : ${e.message}")
        }
    }

    /**
     * 개인 및 필수 개인 정보 안내 실행 요청
     */
    @JavascriptInterface
    fun requestPrivacyAll() {
        showLog("requestPrivacyAll")
        // Emits only a signal; which notices are shown is left to the observer.
        _requestPrivacyAllLive.value = Unit
    }

    /**
     * 로그인 화면 진입 직전 요청
     */
    @JavascriptInterface
    fun requestLoginBefore() {
        showLog("requestLoginBefore")
        // Signals the observer ahead of the login screen; no data travels with it.
        _requestLoginBeforeLive.value = Unit
    }

    /**
     * 로그인 정보 저장 요청
     */
    @JavascriptInterface
    fun requestSaveLoginInfo(request: String) {
        try {
            // 로그인 정보는 로그에 남기지 않음
            showLog("requestSaveLoginInfo")
            // The whole argument is forwarded without parsing, so checking its structure is left
            // to the observer.
            _requestSaveLoginInfoLive.value = request
        } catch (e: JSONException) {
            showErrorLog("requestSaveLoginInfo : ${e.message}")
        }
    }

    /**
     * 로그인 정보 제거 요청
     */
    @JavascriptInterface
    fun requestClearLoginInfo() {
        showLog("requestClearLoginInfo")
        // Emits with no payload; what is removed is decided by the observer.
        _requestClearLoginInfoLive.value = Unit
    }

    /**
     * 자동 로그인 데이터 저장 요청
     */
    @JavascriptInterface
    fun requestSaveAutoLogin(request: String) {
        try {
            showLog("requestSaveAutoLogin : $request")
            val jsonObject = JSONObject(request)
            val autoLogin =
                jsonObject.get(context.getString(R.string.auto_login)) as String
            // Only the exact lowercase string "true" yields true; "TRUE", "1", "yes" or "false"
            // all store false, and a missing key emits nothing.
            _requestSaveAutoLoginLive.value = autoLogin == "true"
        } catch (e: JSONException) {
            showErrorLog("requestSaveAutoLogin : ${e.message}")
        }
    }

    /**
     * 생체 로그인 데이터 저장 요청
     */
    @JavascriptInterface
    fun requestSaveBioLogin(request: String) {
        try {
            showLog("requestSaveBioLogin : $request")
            val jsonObject = JSONObject(request)
            val bioLogin =
                jsonObject.get(context.getString(R.string.bio_login)) as String
            // Decoded the same way as the auto-login flag: only the exact lowercase string "true"
            // gives true.
            _requestSaveBioLoginLive.value = bioLogin == "true"
        } catch (e: JSONException) {
            showErrorLog("requestSaveBioLogin : ${e.message}")
        }
    }
}
