package app.exit

import android.app.Activity
import android.widget.Toast
import kotlinx.coroutines.delay

suspend fun finishAppCoroutine(activity: Activity, msg: String) {
    // An empty msg skips the toast, but the 3 s wait and finishAffinity still happen.
    if (msg != ""){
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
    delay(3000) /* 액티비티 종료 3초 지연 */
    activity.finishAffinity() /* 모든 스택에 쌓인 액티비티를 종료(tasks) */
}

/** finishAppCoroutine as a coroutine body that Java code can launch. */
class FinishAppCoroutine(
    completion: kotlin.coroutines.Continuation<*>?,
    private val activity: Activity,
    private val msg: String
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = finishAppCoroutine(activity, msg)
}
