package worker

import androidx.work.CoroutineWorker

/**
 * [CoroutineWorker.f]를 실행하여 결과를 설정하고, 실패하면 예외를 설정한다.
 *
 * @receiver 실행할 [CoroutineWorker]
 */
private suspend fun CoroutineWorker.workerFailureCoroutine() {
    try {
        val result = f()
        f.j(result)
    } catch (e: Throwable) {
        // Any Throwable, including cancellation, is passed to f.k instead of propagating.
        f.k(e)
    }
}
