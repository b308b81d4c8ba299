/*
 * Routes numbered actions for the main activity's web page bridge. Each ActionHandler is built
 * with a fixed actionId, and when it is invoked it runs the matching branch. Most branches read or
 * write LoginPrefs, check permissions or launch an activity, then call a javascript:response…
 * function on the bridge WebView. Some branches create further ActionHandler instances with ids 23
 * to 27 and give them to the permission manager or the location client, so a request and its
 * result are handled by two instances over the same activity. All shared state lives in the
 * activity, its view model and LoginPrefs, and the handler keeps only those two constructor
 * values.
 */
package app.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.WorkSource
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.action.RequestResultAction
import app.callback.ActionCallback
import app.content.DbOpenHelperFactory
import databinding.ActivityMainBinding
import app.device.LocationHelper
import app.device.LocationSuccessAction
import app.scan.ScanDataSource
import app.settings.PatternMatcher
import app.settings2.LoginPrefs
import app.util4.AppHelper
import app.webview.AuthBridge
import com.welvovio.sslvpncservice.AxMainActivity
import com.nl.emergency.util.solution.bio.RalriLixUtil
import com.nl.emergency.view.MainActivity
import com.quarira.transkey.TransKeyActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One callback per actionId. The id is fixed at construction, so the same class acts as both the
 * request side and the result side of a flow. For example, id 20 asks for camera permissions, and
 * the ActionHandler(activity, 26) it passes along later reports the Boolean grant to the page.
 */
internal class ActionHandler(
    private val activity: MainActivity,
    private val actionId: Int,
) : ActionCallback {

    /**
     * The type of param depends on actionId: String for 2, 3, 5, 7, 10 and 15, a Pair of Booleans
     * for 4, Boolean for 12, 13, 23, 26, 27 and the fallback branch, and Location? for 24 and 25.
     * A param of the wrong type fails the cast with a ClassCastException.
     */
    override fun invoke(param: Any?): Any? {
        when (actionId) {
            0 -> handleBackAction()
            1 -> {
                // The grant result arrives later at ActionHandler id 23, which reports it to the
                // page as the storage permission.
                activity.permissionManager.request(activity.permissionManager.storagePermissions, ActionHandler(activity, 23))
            }
            2 -> {
                val phone = param as String
                // The number is dialled before the page is told, so responsePhoneCall runs once
                // the dial call has returned.
                activity.dialNumber(phone)
                val bridge = activity.mainViewModel
                bridge.webView.loadUrl("javascript:responsePhoneCall()")
                bridge.logResponse("responsePhoneCall")
            }
            3 -> {
                val text = param as String
                val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                // The label of the clip comes from a string resource, and only the text is copied.
                clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(2131820579), text))
                // From API 33 the system shows its own confirmation when something is copied, so
                // the toast is limited to API 32 and lower to avoid a double message.
                if (Build.VERSION.SDK_INT <= 32) {
                    activity.showToast("클립보드에 저장하였습니다.")
                }
                val bridge = activity.mainViewModel
                bridge.webView.loadUrl("javascript:responseCopyText()")
                bridge.logResponse("responseCopyText")
            }
            4 -> {
                // The pair is (needGps, isFine). needGps decides whether missing location
                // permission is requested. isFine picks the fresh-request path with toasts (result
                // to id 24) or the last-known path with no toasts (result to id 25).
                val pair = param as Pair<*, *>
                val needGps = pair.first as Boolean
                val isFine = pair.second as Boolean
                // The flag starts false. It is true at the check below only when permissions are
                // already granted, or if RequestResultAction sets it before request returns.
                // Otherwise the page receives 0.0, 0.0.
                val emergencyFlag = Ref.BooleanRef()
                if (activity.permissionManager.isGranted(activity.permissionManager.locationPermissions)) {
                    emergencyFlag.element = true
                } else if (needGps) {
                    activity.permissionManager.request(activity.permissionManager.locationPermissions, RequestResultAction(3, emergencyFlag))
                } else {
                    emergencyFlag.element = false
                }
                if (emergencyFlag.element) {
                    val helper = activity.locationHelperLazy.value as LocationHelper
                    val ctx = helper.context
                    if (isFine) {
                        val cb = ActionHandler(activity, 24)
                        // A result of 0 means PERMISSION_GRANTED, and either fine or coarse
                        // permission is enough to go on.
                        val fineOk = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") == 0
                        val coarseOk = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION") == 0
                        if (!fineOk && !coarseOk) {
                            // Shows a short toast from a string resource and sends nothing to the
                            // page on this path.
                            Toast.makeText(ctx, ctx.getString(2131820821), 0).show()
                        } else {
                            val settings: X0.f = helper.client.value as j1.a_2
                            l1.h.a(100)
                            val repeatingRequest = l1.a_2(10000L, 0, 100, Long.MAX_VALUE, false, 0, WorkSource(null), null)
                            // one-shot location request, results delivered on the main thread
                            val builder = Y0.k_2()
                            builder.c = true
                            builder.e = PatternMatcher(25, repeatingRequest)
                            builder.d = 2415
                            val clientTask = settings.b(0, builder.a())
                            // The success path wraps cb, so the Location (or null) reaches case
                            // 24, which toasts and forwards the coordinates.
                            val successAction = LocationSuccessAction(cb, 0, helper)
                            val successListener = DbOpenHelperFactory(2, successAction)
                            val executor = o1.d_2.a
                            val taskWrapper1 = o1.e_2(executor, successListener, 0.toByte())
                            val firstTask = clientTask.b
                            firstTask.i(taskWrapper1)
                            clientTask.e()
                            // The failure listener also wraps cb, so a failed task still ends in
                            // case 24 rather than leaving the page without an answer.
                            val failureListener = DbOpenHelperFactory(3, cb)
                            val taskWrapper2 = o1.e_2(executor, failureListener)
                            firstTask.i(taskWrapper2)
                            clientTask.e()
                        }
                    } else {
                        // Silent variant: the result reaches case 25, which forwards the
                        // coordinates or 0.0, 0.0 with no toast.
                        val cb = ActionHandler(activity, 25)
                        val fineOk = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") == 0
                        val coarseOk = ContextCompat.checkSelfPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION") == 0
                        if (!fineOk && !coarseOk) {
                            Toast.makeText(ctx, ctx.getString(2131820821), 0).show()
                        } else {
                            val settings: X0.f = helper.client.value as j1.a_2
                            // request for the last known location
                            val builder = Y0.k_2()
                            builder.c = true
                            builder.e = ScanDataSource.remoteCall
                            builder.d = 2414
                            val clientTask = settings.b(0, builder.a())
                            // The last-known location, which may be null, is handed to cb through
                            // RequestResultAction.
                            val successAction = RequestResultAction(cb, helper)
                            val successListener = DbOpenHelperFactory(4, successAction)
                            val executor = o1.d_2.a
                            val taskWrapper1 = o1.e_2(executor, successListener, 0.toByte())
                            val firstTask = clientTask.b
                            firstTask.i(taskWrapper1)
                            clientTask.e()
                            // On failure cb is still called, so case 25 can answer with 0.0, 0.0.
                            val failureListener = DbOpenHelperFactory(5, cb)
                            val taskWrapper2 = o1.e_2(executor, failureListener)
                            firstTask.i(taskWrapper2)
                            clientTask.e()
                        }
                    }
                } else {
                    // Only the fine path tells the user about the failure, but both paths send
                    // 0.0, 0.0 so the page always gets a reply.
                    if (isFine) {
                        Toast.makeText(activity, "위치정보를 불러오는데 실패하였습니다.", 0).show()
                    }
                    activity.mainViewModel.sendLocation(0.0, 0.0)
                }
            }
            5 -> {
                val data = param as String
                // stored under the delegated property's name
                val key = LoginPrefs.propertyNames[8]
                Log.d("domain", "key : $key, value : $data")
                // apply() writes to disk in the background, so the page is answered before the
                // save is known to be on disk.
                LoginPrefs.reportAppContentPref.preferences.edit().putString(key, data).apply()
                val bridge = activity.mainViewModel
                bridge.webView.loadUrl("javascript:responseSaveMobileReport()")
                bridge.logResponse("responseSaveMobileReport")
            }
            6 -> {
                val bridge = activity.mainViewModel
                val key = LoginPrefs.propertyNames[8]
                // An absent report reads as "", so the page receives an empty string under the
                // resource-named key rather than a missing field.
                val result = LoginPrefs.reportAppContentPref.preferences.getString(key, "") as String
                Log.d("domain", "key : $key, get : $result")
                val resultObj = JSONObject()
                resultObj.put(bridge.context.getString(2131820755), result)
                bridge.webView.loadUrl("javascript:responseLoadMobileReport($resultObj)")
                bridge.logResponse("responseLoadMobileReport - $resultObj")
            }
            7 -> {
                // The URL is kept on the activity so that the keypad result can be tied back to
                // the page that asked for it.
                activity.currentUrl = param as String
                val launcher = activity.keyPadLauncher
                val intent = Intent(activity, TransKeyActivity::class.java)
                intent.putExtra("mTK_keypadType", 5)
                intent.putExtra("mTK_inputType", 3)
                intent.putExtra("mTK_label", "암호입력 32자")
                intent.putExtra("mTK_setHint", "텍스트입력 32자 입력하세요")
                intent.putExtra("mTK_cryptType", 1)
                // The result comes back through keyPadLauncher's registered result callback, not
                // through this handler.
                launcher.launch(intent)
            }
            8 -> {
                val bridge = activity.mainViewModel
                val resultObj = JSONObject()
                // Both flags are sent as the strings "true" or "false", not as JSON booleans.
                resultObj.put(bridge.context.getString(2131820725), LoginPrefs.isBioLogin().toString())
                resultObj.put(bridge.context.getString(2131820721), LoginPrefs.isAutoLogin().toString())
                bridge.webView.loadUrl("javascript:responsePrivacyAll($resultObj)")
                bridge.logResponse("responsePrivacyAll - $resultObj")
            }
            9 -> {
                // The biometric prompt is used only when auto-login is off, biometric login is on
                // and the device supports it. In every other case the stored credentials are sent
                // straight to the page.
                if (!LoginPrefs.isAutoLogin() && LoginPrefs.isBioLogin() &&
                    (activity.bioUtilLazy.value as RalriLixUtil).checkBiometricSupport(activity)
                ) {
                    (activity.bioUtilLazy.value as RalriLixUtil).checkBio()
                } else {
                    val bridge = activity.mainViewModel
                    val id = LoginPrefs.getLoginId()
                    val pwdKey = LoginPrefs.propertyNames[1]
                    val pwd = LoginPrefs.loginPasswordPref.preferences.getString(pwdKey, "") as String
                    // The password value is masked in the log, while the key name is still logged.
                    Log.d("domain", "key : $pwdKey, get : ***")
                    val autoLogin = LoginPrefs.isAutoLogin()
                    val bio = LoginPrefs.isBioLogin()
                    val cipher = LoginPrefs.getKeypadCipher()
                    val secure = LoginPrefs.getKeypadSecure()
                    val length = LoginPrefs.getRealDataLength()
                    (activity.binding as ActivityMainBinding).wvMainA.url?.let { c3.f.T(it, "https://m.portal.example:21443") }
                    // The password and keypad cipher values come from preferences as they were
                    // stored by case 10.
                    bridge.sendLoginBefore(id, pwd, autoLogin, bio, cipher, secure, length)
                }
            }
            10 -> {
                val json = param as String
                // JSONObject.get throws JSONException when a key is absent, and the String casts
                // fail if a value is not a string. Any missing or mistyped field therefore stops
                // the branch before anything is saved.
                val resultObj = JSONObject(json)
                val id = resultObj.get(activity.getString(2131820768)) as String
                val pwd = resultObj.get(activity.getString(2131820769)) as String
                val autoLogin = resultObj.get(activity.getString(2131820720)) as String
                val cipher = resultObj.get(activity.getString(2131820731)) as String
                val secure = resultObj.get(activity.getString(2131820733)) as String
                val length = resultObj.get(activity.getString(2131820732)) as String
                // The location service is bound only when every service permission is already
                // granted, and nothing is requested here.
                if (activity.permissionManager.isGranted(activity.permissionManager.servicePermissions)) {
                    activity.bindLocationService()
                }
                // This reads the auto-login value stored before this call, because the new
                // autoLogin field is written only further down.
                if (LoginPrefs.isAutoLogin()) {
                    activity.mainViewModel.sendSaveLoginInfo()
                    Log.d(activity.logTag, "딥링크 실행 requestSaveLoginInfoLive - ${activity.pendingDeepLink}")
                    activity.executeDeepLink(activity.pendingDeepLink)
                } else {
                    activity.showMessage("VPN 연결 중 입니다. 잠시만 기다려주세요.")
                    Log.d(activity.logTag, "게스트 VPN 로그아웃")
                    Log.d("VpnInApp", "VPN 로그아웃 요청 - ${AppHelper.userName}")
                    // The VPN activity is started with action "disconnect". Its own code handles
                    // the request.
                    val vpnIntent = Intent(activity, AxMainActivity::class.java)
                    vpnIntent.putExtra("action", "disconnect")
                    activity.startActivity(vpnIntent)
                }
                // The comparison is exact: "true" gives true, while "True", "1" or "" give false.
                val boolValue = autoLogin.equals("true")
                val name = LoginPrefs.propertyNames[2]
                Log.d("domain", "key : $name, value : $boolValue")
                LoginPrefs.autoLoginPref.preferences.edit().putBoolean(name, boolValue).apply()
                val name2 = LoginPrefs.propertyNames[0]
                Log.d("domain", "key : $name2, value : $id")
                LoginPrefs.loginIdPref.preferences.edit().putString(name2, id).apply()
                val name3 = LoginPrefs.propertyNames[1]
                Log.d("domain", "key : $name3, value : ***")
                LoginPrefs.loginPasswordPref.preferences.edit().putString(name3, pwd).apply()
                val name4 = LoginPrefs.propertyNames[4]
                Log.d("domain", "key : $name4, value : ***")
                LoginPrefs.keypadCipherPref.preferences.edit().putString(name4, cipher).apply()
                val name5 = LoginPrefs.propertyNames[5]
                Log.d("domain", "key : $name5, value : ***")
                LoginPrefs.keypadSecurePref.preferences.edit().putString(name5, secure).apply()
                // A length that is not an integer, for example "abc" or "", is stored as 0.
                val intLength = length.toIntOrNull() ?: 0
                val name6 = LoginPrefs.propertyNames[6]
                Log.d("domain", "key : $name6, value : $intLength")
                LoginPrefs.realDataLengthPref.preferences.edit().putInt(name6, intLength).apply()
            }
            11 -> {
                val name = LoginPrefs.propertyNames[1]
                Log.d("domain", "key : $name, value : ")
                // Logout clears the id, password, auto-login flag, biometric flag, keypad cipher
                // and keypad secure value before the service is unbound and the VPN is
                // disconnected.
                LoginPrefs.loginPasswordPref.preferences.edit().putString(name, "").apply()
                val name2 = LoginPrefs.propertyNames[0]
                Log.d("domain", "key : $name2, value : ")
                LoginPrefs.loginIdPref.preferences.edit().putString(name2, "").apply()
                val boolVal = false
                val name3 = LoginPrefs.propertyNames[2]
                Log.d("domain", "key : $name3, value : $boolVal")
                LoginPrefs.autoLoginPref.preferences.edit().putBoolean(name3, boolVal).apply()
                LoginPrefs.setBioLogin(false)
                val name4 = LoginPrefs.propertyNames[4]
                Log.d("domain", "key : $name4, value : ")
                LoginPrefs.keypadCipherPref.preferences.edit().putString(name4, "").apply()
                val name5 = LoginPrefs.propertyNames[5]
                Log.d("domain", "key : $name5, value : ")
                LoginPrefs.keypadSecurePref.preferences.edit().putString(name5, "").apply()
                // The flag guards unbindService, which throws IllegalArgumentException for a
                // connection that is not bound. Resetting it keeps a second logout from unbinding
                // twice.
                if (activity.locationBound) {
                    activity.unbindService(activity.locationConnection)
                    activity.locationBound = false
                }
                activity.showMessage("로그아웃 중 입니다. 잠시만 기다려주세요.")
                Log.d("VpnInApp", "VPN 로그아웃 요청 - ${AppHelper.userName}")
                val logoutIntent = Intent(activity, AxMainActivity::class.java)
                logoutIntent.putExtra("action", "disconnect")
                activity.startActivity(logoutIntent)
                // The disconnect intent is started first, then the activity's own VPN logout runs.
                activity.logoutVpn()
            }
            12 -> {
                val bool = param as Boolean
                val name = LoginPrefs.propertyNames[2]
                Log.d("domain", "key : $name, value : $bool")
                // The page is answered with the value read back through LoginPrefs after the save,
                // not with the raw param.
                LoginPrefs.autoLoginPref.preferences.edit().putBoolean(name, bool).apply()
                val bridge = activity.mainViewModel
                val resultObj = JSONObject()
                resultObj.put(bridge.context.getString(2131820762), LoginPrefs.isAutoLogin().toString())
                bridge.webView.loadUrl("javascript:responseSaveAutoLogin($resultObj)")
                bridge.logResponse("responseSaveAutoLogin : $resultObj")
            }
            13 -> {
                val bool = param as Boolean
                // Unchanged setting: the page is simply told the current state. Turning it on with
                // biometric support starts checkAllowedAAID, which reports elsewhere. Turning it
                // off, or asking for it without support, forces false and reports.
                if (bool == LoginPrefs.isBioLogin()) {
                    activity.mainViewModel.sendBioLoginSave()
                } else if (bool && (activity.bioUtilLazy.value as RalriLixUtil).checkBiometricSupport(activity)) {
                    (activity.bioUtilLazy.value as RalriLixUtil).checkAllowedAAID()
                } else {
                    LoginPrefs.setBioLogin(false)
                    activity.mainViewModel.sendBioLoginSave()
                }
            }
            14 -> {
                // Does nothing when no child WebView exists. Otherwise the view is removed from
                // the container before destroy(), and the field is cleared so that the back
                // handling no longer sees it.
                activity.childWebView?.let { wv ->
                    (activity.binding as ActivityMainBinding).container.removeView(wv)
                    wv.destroy()
                    activity.childWebView = null
                }
            }
            15 -> {
                val message = param as String
                // Dispatchers.Main puts the toast on the main thread whatever thread invoke is
                // called on.
                CoroutineScope(Dispatchers.Main).launch(block = ToastCoroutine(null, activity, message) as suspend CoroutineScope.() -> Unit)
            }
            16 -> {
                // The flag is set before the disconnect starts, so any code that checks it sees
                // the denial once the VPN activity is launched.
                activity.permissionDenied = true
                activity.showMessage("VPN 연결 해제 중 입니다. 잠시만 기다려주세요.")
                Log.d("VpnInApp", "VPN 로그아웃 요청 - ${AppHelper.userName}")
                val logoutIntent = Intent(activity, AxMainActivity::class.java)
                logoutIntent.putExtra("action", "disconnect")
                activity.startActivity(logoutIntent)
            }
            17 -> {
                activity.permissionAuto = true
                val bridge = activity.mainViewModel
                val firstEnter = LoginPrefs.isFirstEnter()
                // A null main WebView URL counts as false, so the extra field is then left out.
                val inUrl = (activity.binding as ActivityMainBinding).wvMainA.url?.let { c3.f.T(it, "https://portal.example:21443") } ?: false
                val resultObj = JSONObject()
                resultObj.put(bridge.context.getString(2131820730), firstEnter.toString())
                if (inUrl) {
                    resultObj.put(bridge.context.getString(2131820718), "2.0.6")
                }
                // evaluateJavascript is used here with no result callback, unlike the loadUrl
                // calls in the other branches.
                bridge.webView.evaluateJavascript("javascript:responseFirstEnterYn($resultObj)", null)
                bridge.logResponse("responseFirstEnterYn - $resultObj")
            }
            18 -> {
                // The first-enter flag is reset before the permission dialog appears, so it is
                // cleared even if the user denies everything.
                LoginPrefs.resetFirstEnter()
                val permissions = activity.permissionManager
                permissions.request(permissions.firstRunPermissions, BackgroundPermissionAction(activity, permissions))
            }
            19 -> {
                val perm = activity.permissionManager
                val bridge = activity.mainViewModel
                // Each check covers a whole permission group, so one missing permission in a group
                // reports that group as "false".
                val cameraOk = perm.isGranted(perm.cameraPermissions)
                val voiceOk = perm.isGranted(perm.recordPermissions)
                val extraOk = perm.isGranted(perm.extraPermissions)
                val storageOk = perm.isGranted(perm.storagePermissions)
                val resultObj = JSONObject()
                resultObj.put(bridge.context.getString(2131820746), cameraOk.toString())
                resultObj.put(bridge.context.getString(2131820749), voiceOk.toString())
                resultObj.put(bridge.context.getString(2131820747), extraOk.toString())
                resultObj.put(bridge.context.getString(2131820750), storageOk.toString())
                bridge.webView.loadUrl("javascript:responseLoadPermissionAll($resultObj)")
                bridge.logResponse("responseLoadPermissionAll - $resultObj")
            }
            20 -> {
                // Camera and record requests report through ids 26 and 27, which send
                // responsePermissionCamera and responsePermissionRecord to the page.
                activity.permissionManager.request(activity.permissionManager.cameraPermissions, ActionHandler(activity, 26))
            }
            21 -> {
                activity.permissionManager.request(activity.permissionManager.recordPermissions, ActionHandler(activity, 27))
            }
            22 -> {
                val permissions = activity.permissionManager
                permissions.request(permissions.locationPermissions, BackgroundPermissionAction(permissions, activity))
            }
            23 -> {
                val granted = param as Boolean
                val bridge = activity.mainViewModel
                val resultObj = JSONObject()
                // granted arrives from the storage request in case 1 and is sent as the string
                // "true" or "false".
                resultObj.put(bridge.context.getString(2131820750), granted.toString())
                bridge.webView.loadUrl("javascript:responsePermissionStorage($resultObj)")
                bridge.logResponse("responsePermissionStorage - $resultObj")
            }
            24 -> {
                // A null location, for example when case 4's listener reports a failure, gives a
                // failure toast and coordinates 0.0, 0.0.
                val location = param as Location?
                if (location == null) {
                    Toast.makeText(activity, "위치정보를 불러오는데 실패하였습니다.", 0).show()
                    activity.mainViewModel.sendLocation(0.0, 0.0)
                } else {
                    Toast.makeText(activity, "정상적으로 위치정보를 전송하였습니다.", 0).show()
                    // sendLocation takes longitude first, then latitude. Swapping them would put
                    // the point in the wrong place.
                    activity.mainViewModel.sendLocation(location.longitude, location.latitude)
                }
            }
            25 -> {
                // Same as case 24 but silent, for the last-known path chosen when isFine is false.
                val location = param as Location?
                if (location == null) {
                    activity.mainViewModel.sendLocation(0.0, 0.0)
                } else {
                    activity.mainViewModel.sendLocation(location.longitude, location.latitude)
                }
            }
            26 -> {
                val granted = param as Boolean
                val bridge = activity.mainViewModel
                val resultObj = JSONObject()
                // The camera result is sent under the same resource key as the camera field of
                // case 19, so the page reads both the same way.
                resultObj.put(bridge.context.getString(2131820746), granted.toString())
                bridge.webView.loadUrl("javascript:responsePermissionCamera($resultObj)")
                bridge.logResponse("responsePermissionCamera - $resultObj")
            }
            27 -> {
                val granted = param as Boolean
                val bridge = activity.mainViewModel
                val resultObj = JSONObject()
                resultObj.put(bridge.context.getString(2131820749), granted.toString())
                bridge.webView.loadUrl("javascript:responsePermissionRecord($resultObj)")
                bridge.logResponse("responsePermissionRecord - $resultObj")
            }
            else -> {
                // Any id not listed above ends up here, and param must be a Boolean. true opens
                // the attachment chooser, and false cancels the pending file request.
                val cameraOnly = param as Boolean
                if (cameraOnly) {
                    // The timestamp keeps each capture in its own cache file, and the file is
                    // created by the camera app, not here.
                    val cameraFile = File(activity.externalCacheDir, "emergency_reporter_${System.currentTimeMillis()}.jpg")
                    // The authority must match the FileProvider declared for the package, or
                    // getUriForFile throws IllegalArgumentException.
                    val authority = "${activity.packageName}.provider"
                    val fileUri = FileProvider.getUriForFile(activity, authority, cameraFile)
                    // The URI is stored on the activity before launching, so the result handler
                    // can find the captured photo, because the camera returns no data for
                    // EXTRA_OUTPUT captures.
                    activity.cameraImageUri = fileUri
                    val pickIntent = Intent("android.intent.action.PICK")
                    pickIntent.type = "image/*"
                    val captureIntent = Intent("android.media.action.IMAGE_CAPTURE")
                    captureIntent.putExtra("output", activity.cameraImageUri)
                    val chooser = Intent.createChooser(pickIntent, "첨부방식을 선택하세요.")
                    // Gallery pick is the main intent and camera capture is offered as an extra
                    // initial choice in the same chooser.
                    chooser.putExtra("android.intent.extra.INITIAL_INTENTS", arrayOf(captureIntent))
                    val attachLauncher = activity.attachmentResultLauncher
                    attachLauncher.launch(chooser)
                } else {
                    // The WebView file callback must always receive a value, even null. Otherwise
                    // later file chooser requests from the page are not delivered. Clearing it
                    // stops the same callback from being answered twice.
                    activity.filePathCallback?.onReceiveValue(null)
                    activity.filePathCallback = null
                }
            }
        }
        // Every branch returns Unit. Results reach the page through the WebView, not through the
        // return value.
        return Unit
    }

    /**
     * Priority order: an open child WebView first, then the video call popup, and only then the
     * page's own back handling.
     */
    private fun handleBackAction() {
        when {
            activity.childWebView != null -> {
                (activity.sharedViewModelLazy.value as AuthBridge).mutableAuthResult.i(Unit)
            }
            activity.videoCallWebView != null -> {
                // a second press within the interval closes the popup
                if (System.currentTimeMillis() - activity.backPressedTime < activity.backPressInterval) {
                    activity.videoCallWebView?.let { popup ->
                        (activity.binding as ActivityMainBinding).container.removeView(popup)
                        popup.destroy()
                        activity.videoCallWebView = null
                    }
                }
                // The timestamp and hint run on every press, including the press that closes the
                // popup, so the next window always starts from the latest press.
                activity.backPressedTime = System.currentTimeMillis()
                activity.showToast("한 번 더 누르면 영상의료지도가 종료됩니다.")
            }
            else -> {
                val bridge = activity.mainViewModel
                // With no popup open, back handling is left entirely to the page through
                // responseBackKey.
                bridge.webView.loadUrl("javascript:responseBackKey()")
                bridge.logResponse("responseBackKey")
            }
        }
    }
}
