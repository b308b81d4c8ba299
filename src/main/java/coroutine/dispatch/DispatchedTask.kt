/*
 * Runs a dispatched coroutine resumption as a scheduler Task. run() installs the delegate's thread
 * context, takes the stored state and resumes the delegate with success, failure or cancellation.
 * Subclasses supply the continuation, the state and the cancellation hook. Any throwable escaping
 * run() goes through handleFatalException into handleCoroutineException.
 */
package coroutine.dispatch

import dispatch.DispatchedContinuation
import dispatch.NO_THREAD_ELEMENTS
import dispatch.restoreThreadContext
import dispatch.updateThreadContext
import errors.CoroutinesInternalError
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import scheduling.NonBlockingContext
import scheduling.Task

abstract class DispatchedTask<in T>(@JvmField var resumeMode: Int) : Task(0L, NonBlockingContext) {
    public abstract fun continuation(): Continuation<T>

    public abstract fun takeState(): Any?
    public open fun takeException(state: Any?): Throwable? = (state as? CompletedExceptionally)?.cause
    public abstract fun handleCancellation(state: Any?, cause: CancellationException)

    @Suppress("UNCHECKED_CAST")
    public open fun <T> getSuccessfulResult(state: Any?): T = state as T

    final override fun run() {
        val taskContext = this.taskContext
        var fatalException: Throwable? = null
        try {
            // If continuation() returns another type, this cast throws and the catch below reports
            // it as fatal.
            val cont = continuation() as DispatchedContinuation<T>
            val delegate = cont.continuation
            val countOrElement = cont.countOrElement
            val context = delegate.context
            val oldValue = updateThreadContext(context, countOrElement)
            if (oldValue !== NO_THREAD_ELEMENTS) {
                updateUndispatchedCompletion(delegate, context)
            }
            try {
                val state = takeState()
                val exception = takeException(state)
                // resume modes 1 and 2 are the cancellable ones
                val job = if (exception == null && (resumeMode == 1 || resumeMode == 2))
                    delegate.context[Job] else null

                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    handleCancellation(state, cause)
                    delegate.resumeWith(Result.failure(cause))
                } else {
                    if (exception != null) {
                        delegate.resumeWith(Result.failure(exception))
                    } else {
                        delegate.resumeWith(Result.success(getSuccessfulResult(state)))
                    }
                }
            } finally {
                // This restores the previous thread context even when resumeWith throws.
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // a failure of the task context is reported together with the task's own
            val result = runCatching { taskContext.javaClass }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }

    public fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        // A normal run passes two nulls and returns here.
        if (exception == null && finallyException == null) return
        if (exception !== null && finallyException !== null) {
            exception.addSuppressed(finallyException)
        }
        // At least one argument is non-null past the first check, so cause!! cannot throw.
        val cause = exception ?: finallyException
        val reason =
            "Fatal exception in coroutines machinery for $this. " +
                    "Please read KDoc to 'handleFatalException' method and report this incident to maintainers"
        handleCoroutineException(continuation().context, CoroutinesInternalError(reason, cause!!))
    }
}
