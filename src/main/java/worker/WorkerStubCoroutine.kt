package worker

import androidx.work.CoroutineWorker
import worker.k_2

/**
 * 작업 결과를 [completer]에 전달한다. 구현되어 있지 않으므로 항상 예외가 발생한다.
 * @param completer 결과를 전달받을 대상
 * @param worker 대상 워커
 */
private suspend fun workerStubCoroutine(
    completer: k_2,
    worker: CoroutineWorker
) {
    val result: Any = throw IllegalStateException("Not implemented")
    // Never reached: the throw above exits before completer receives any result.
    completer.a.j(result)
}
