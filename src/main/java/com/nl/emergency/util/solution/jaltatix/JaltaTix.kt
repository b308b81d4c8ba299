package com.nl.emergency.util.solution.jaltatix

import android.content.Context
import android.util.Log
import jaltatix.JaltaTixVerifyContinuation
import jaltatix.UpdateResultListener
import com.eltenor.jaltatix.suite.JaltaTixSuite
import com.eltenor.jaltatix.suite.result.JaltaTixSuiteResult
import com.eltenor.jaltatix.suite.result.exception.JaltaTixSuiteResultException
import com.eltenor.jaltatix.suite.service.exception.SuiteServiceException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner

/**
 * Registers itself as the JaltaTix update listener: a successful update (code 0) leads on to
 * checkRemoteAppSuit, and any other code throws.
 */
class JaltaTix(private val context: Context, listener: UpdateResultListener) : JaltaTixSuite.UpdateListener {
    // Never assigned from the constructor argument, so it stays null
    var listener: UpdateResultListener? = null
    @JvmField val TAG: String = "JaltaTix"

    /**
     * Lazy JaltaTix 객체생성
     * */
    val jaltaTixSuite: JaltaTixSuite
            by lazy(LazyThreadSafetyMode.NONE) {
                /**
                 * 간편점검 JaltaTixSuite 객체 생성
                 * */
                try {
                    JaltaTixSuite.getInstance(this@JaltaTix.context)
                } catch (e: SuiteServiceException) {
                    Log.e(TAG, "JaltaTix getInstance 실패 ${e.message}")
                    // The failure is rethrown, so first access to jaltaTixSuite throws. With
                    // LazyThreadSafetyMode.NONE a failed init is retried on the next access, and
                    // access from more than one thread is not synchronized.
                    throw RuntimeException(e)
                }
            }

    /** 2차검증 수행을 위한 토큰 전송 */
    fun sendToken(jaltaTixProviderServerURL: String, token: String): String? {
        // The token goes in as-is, not URL-encoded, so it must already be URL-safe. A '&' or '#'
        // in it would change the query.
        val jaltaTixSeverURL = String.format("resultToken=%s", token)
        val urlString = "${jaltaTixProviderServerURL}?${jaltaTixSeverURL}"
        return try {
            val url = URL(urlString)
            println(url)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 15000
            conn.readTimeout = 10000
            conn.doInput = true
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            val input = conn.inputStream
            val s = Scanner(input)
            val buffer = StringBuffer()
            // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
            while (s.hasNext()) {
                buffer.append(s.nextLine())
            }
            buffer.toString()
        } catch (e: Exception) {
            Log.e(TAG, "앱위변조 2차검증 실패 - ${e.message}")
            "fail"
        }
    }

    /**
     * 결과 Log
     * */
    private fun showResultLog(
        detectResult: JaltaTixSuiteResult
    ) {
        Log.i(
            TAG,
            "DETECT" +
                    "\nresultCode : ${detectResult.resultCode}" +
                    "\nisDetected : ${detectResult.isDetected}" +
                    "\nappIntegrity : ${detectResult.detectResult.appIntegrity}" +
                    "\nblackAppList : ${detectResult.detectResult.blackAppList}" +
                    "\nosList : ${detectResult.detectResult.osList}" +
                    "\nremoteList : ${detectResult.detectResult.remoteList}" +
                    "\nstubAppList : ${detectResult.detectResult.stubAppList}"
        )
    }

    /** SDK로컬진단 수행 및 결과반환 - 로컬진단 */
    fun checkLocalAppSuit() : JaltaTixSuiteResult {
        val detectResultString: String?
        var detectResult: JaltaTixSuiteResult? = null

        /**
         * 진단수행 후 결과 반환
         * */
        detectResultString = jaltaTixSuite.detect()
        Log.d("TEST", "detectResult :: $detectResultString")
        try {
            detectResult = JaltaTixSuiteResult(detectResultString)
        } catch (e: JaltaTixSuiteResultException) {
            Log.e(
                TAG,
                "APPIRONSUITERESULT_ERRORCODE :: ${e.message}"
            )
        }

        /**
         * resultCode가 0이 아닌경우 진단 실패 -> 0이 정상 진단 완료
         * */
        if (detectResult == null || detectResult.resultCode != 0) {
            throw NullPointerException()
        } else{
            if (detectResult.isDetected) {
                showResultLog(detectResult)
            } else {
                showResultLog(detectResult)
            }
        }

        return detectResult
    }

    /** 원격 진단 수행 */
    fun checkRemoteAppSuit() {
        // Runs on the IO dispatcher, with this instance handed to the continuation.
        @Suppress("UNCHECKED_CAST")
        CoroutineScope(Dispatchers.IO).launch(
            block = JaltaTixVerifyContinuation(this, null) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun onUpdateResult(resultCode: Int) {
        when (resultCode) {
            0 -> {
                Log.i(TAG, "UPDATE SUCCESS[$resultCode]")
                checkRemoteAppSuit()
            }
            else -> {
                Log.i(TAG, "UPDATE FAILED [$resultCode]")
                throw NullPointerException()
            }
        }
    }

    fun updateJaltatix() {
        // Registered before update() so that the result of this update reaches onUpdateResult.
        jaltaTixSuite.setUpdateCallBack(this)
        /**
         * jaltatix 업데이트시 콜백 실행
         * */
        jaltaTixSuite.update()
    }
}
