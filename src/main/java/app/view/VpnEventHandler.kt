/*
 * Reacts to certificate results and VPN state changes for the main activity. Certificate results
 * are switched on a type code. Codes 1 and 2 set the saved biometric-login flag on or off, and
 * code 3 passes the stored login data to the page, or blanks on failure, through the view model.
 * The VPN callbacks choose between user login, guest connection, opening the web view, running a
 * deep link, or a delayed exit. That choice depends on LoginPrefs, AppHelper.userName and flags on
 * the activity. Exits are launched on the main dispatcher through the delayed-exit coroutines.
 */
package app.view

import android.util.Log
import android.widget.Toast
import callbacks.BytesEncoder
import databinding.ActivityMainBinding
import app.settings2.LoginPrefs
import app.util4.AppHelper
import com.nl.emergency.R
import com.nl.emergency.view.MainActivity
import ralrilix.RalriLixListener
import state.VpnStateListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VpnEventHandler(
    @JvmField val activity: MainActivity
) : RalriLixListener, VpnStateListener, BytesEncoder {

    /**
     * Per the messages, code 1 registers biometrics and code 2 removes them. Any other code does
     * nothing.
     */
    override fun onCertSuccess(certType: Int) {
        val activity = activity
        when (certType) {
            1 -> {
                LoginPrefs.setBioLogin(true)
                activity.mainViewModel.sendBioLoginSave()
                activity.showMessage("생체인증을 정상적으로 등록하였습니다.")
            }
            2 -> {
                LoginPrefs.setBioLogin(false)
                activity.mainViewModel.sendBioLoginSave()
                activity.showMessage("생체인증을 정상적으로 해지하였습니다.")
            }
            3 -> {
                val jsBridge = activity.mainViewModel
                val loginPrefs = LoginPrefs
                // All seven values are read from LoginPrefs at call time and forwarded unchanged,
                // in the order sendLoginInfo takes them.
                val userId = loginPrefs.getLoginId()
                val userKey = loginPrefs.getLoginPassword()
                val isAutoLogin = loginPrefs.isAutoLogin()
                val isBioLogin = loginPrefs.isBioLogin()
                val userName = loginPrefs.getKeypadCipher()
                val userInfo = loginPrefs.getKeypadSecure()
                val userType = loginPrefs.getRealDataLength()
                val webView = (activity.binding as ActivityMainBinding).wvMainA
                val url = webView.url
                if (url != null) {
                    c3.f.T(url, "https://m.portal.example:21443")
                }
                jsBridge.sendLoginInfo(
                    userId,
                    userKey,
                    isAutoLogin,
                    isBioLogin,
                    userName,
                    userInfo,
                    userType
                )
            }
        }
    }

    /**
     * On failure for codes 1 and 2, the stored flag is left as it was but sendBioLoginSave still
     * runs. Code 3 answers the page with empty strings, false flags and 0.
     */
    override fun onCertFailure(certType: Int) {
        val activity = activity
        when (certType) {
            1 -> {
                activity.showMessage("생체인증 등록하는 과정에서 문제가 발생하였습니다.")
                activity.mainViewModel.sendBioLoginSave()
            }
            2 -> {
                activity.showMessage("생체인증 해지하는 과정에서 문제가 발생하였습니다.")
                activity.mainViewModel.sendBioLoginSave()
            }
            3 -> {
                activity.showMessage("생체인증하는데 실패하였습니다.")
                val jsBridge = activity.mainViewModel
                val webView = (activity.binding as ActivityMainBinding).wvMainA
                val url = webView.url
                if (url != null) {
                    c3.f.T(url, "https://m.portal.example:21443")
                }
                jsBridge.sendLoginInfo(
                    "",
                    "",
                    false,
                    false,
                    "",
                    "",
                    0
                )
            }
        }
    }

    override fun onVpnInit() {
        val activity = activity
        Log.d(activity.logTag, "VPN init")
        // The auto-login setting decides the first connection: the saved user login if it is set,
        // otherwise a guest session.
        if (LoginPrefs.isAutoLogin()) {
            MainActivity.loginVpn(activity)
        } else {
            AppHelper.connectAsGuest(activity)
        }
    }

    override fun onVpnRejected() {
        val activity = activity
        // The literal 1 is Toast.LENGTH_LONG. The activity stack closes three seconds after this
        // toast is shown.
        Toast.makeText(activity, "VPN 연결 요청이 거부되었습니다. 다시 앱을 실행하여 VPN 연결 요청을 허용해주세요.", 1).show()
        // The scope is created here and held by nothing, so nothing cancels the pending exit.
        CoroutineScope(Dispatchers.Main).launch {
            MainDelayedExitCoroutine(activity)()
        }
    }

    override fun onVpnConnected(isReconnect: Boolean, isLoggedIn: Boolean) {
        val activity = activity
        val message = "VPN 연결됨 - " + AppHelper.userName
        val activityTag = activity.logTag
        Log.d(activityTag, message)
        activity.loggedIn = AppHelper.userName == activity.getString(R.string.username_guest)
        activity.updateLoginState()
        // Branches are checked in order. A confirmed login, or permissionAuto being off, opens the
        // web view. With permissionAuto on and isLoggedIn false, a guest user name saves login
        // info and then runs pendingDeepLink. Any other name makes the page clear its login data.
        if (isLoggedIn) {
            Log.d(activityTag, "VPN 연결 확인 - 연결됨")
            MainActivity.setupWebView(activity)
        } else if (!activity.permissionAuto) {
            Log.d(activityTag, "VPN 연결됨 - 웹뷰 실행")
            MainActivity.setupWebView(activity)
        } else if (AppHelper.userName == activity.getString(R.string.username_guest)) {
            Log.d(activityTag, "딥링크 실행 VPN 사용자 로그인 - ${activity.pendingDeepLink}")
            activity.mainViewModel.sendSaveLoginInfo()
            activity.executeDeepLink(activity.pendingDeepLink)
        } else {
            Log.d(activityTag, "VPN 연결됨 - 게스트")
            val jsBridge = activity.mainViewModel
            // Calls the page's responseClearLoginInfo function through a javascript: URL, then
            // logs that response name.
            jsBridge.webView.loadUrl("javascript:responseClearLoginInfo()")
            jsBridge.logResponse("responseClearLoginInfo")
        }
    }

    override fun onVpnDisconnected(hasVpnIp: Boolean) {
        val activity = activity
        // Login state is cleared before any branch runs.
        activity.loggedIn = false
        val activityName = activity.logTag
        if (hasVpnIp) {
            Log.d(activityName, "VPN 연결 확인 - 연결안됨XXXXXX")
            // With hasVpnIp set, an IPv4 address reported by AppHelper is treated as another VPN
            // in use and the app exits after the toast. Otherwise it reconnects as user or guest
            // according to auto-login.
            if (AppHelper.hasIpv4Address()) {
                Log.d(activityName, "다른 VPN 작동중이므로 종료")
                CoroutineScope(Dispatchers.Main).launch {
                    MainToastExitCoroutine(activity)()
                }
            } else {
                if (LoginPrefs.isAutoLogin()) {
                    Log.d(activityName, "VPN 사용자 로그인 시도")
                    MainActivity.loginVpn(activity)
                } else {
                    Log.d(activityName, "VPN 게스트 로그인 시도")
                    AppHelper.connectAsGuest(activity)
                }
            }
        } else if (activity.permissionDenied) {
            // With no VPN IP and permissionDenied set, the stack closes at once with no message.
            activity.finishAffinity()
        } else {
            Log.d(activityName, "VPN 로그아웃 성공 - " + AppHelper.userName)
            // After logout, a user name equal to username_user logs in again as that user. Any
            // other name, including the guest name, reconnects as guest.
            if (AppHelper.userName == activity.getString(R.string.username_user)) {
                MainActivity.loginVpn(activity)
            } else {
                AppHelper.connectAsGuest(activity)
            }
        }
    }
}
