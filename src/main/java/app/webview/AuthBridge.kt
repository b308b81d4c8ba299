/*
 * Receives an authentication result as a JSON string from page JavaScript, shows its message field
 * as a toast when present, and passes the code, data and type fields to JsBridge.sendAuthResult.
 * Each field key is read from a string resource. Whether parsing succeeds or not, every call ends
 * by calling i(Unit) on mutableAuthResult, which is exposed read-only as the authResult LiveData.
 */
package app.webview

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.lifecycle.LiveData
import livedata.TransKeyListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * 인증결과 전달 브릿지 클래스
 * 자바스크립트 호출
 * @param context Context
 * @param sender JsBridge
 */
class AuthBridge(val context: Context, val sender: JsBridge) {
    val TAG = AuthBridge::class.java.simpleName
    val mutableAuthResult: TransKeyListener<Unit> = TransKeyListener()
    val authResult: LiveData<Unit> = mutableAuthResult

    /**
     * 자바스크립트 호출
     * 인증 서비스 결과 전달
     * @param request String
     */
    @JavascriptInterface
    fun requestAuthResult(request: String) {
        Log.i(TAG, "자바스크립트 요청 - requestAuthResult : $request")
        try {
            // A malformed request or a missing key throws JSONException, which skips the toast and
            // the send but not the final call on mutableAuthResult.
            val json = JSONObject(request)
            val message = json.get(context.getString(2131820737)) as String?
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            val resultCode = json.get(context.getString(2131820766)) as String
            val resultData = json.get(context.getString(2131820765)) as String
            val resultType = json.get(context.getString(2131820727)) as String
            // JavascriptInterface methods run on a WebView background thread, so the send is moved
            // to the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                sender.sendAuthResult(resultCode, resultData, resultType)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "자바스크립트 요청 오류 발생 - requestAuthResult : " + e.message)
        }

        mutableAuthResult.i(Unit)
    }

}
