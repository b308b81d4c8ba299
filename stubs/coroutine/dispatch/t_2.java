// Stand-in for kotlinx.coroutines' CoroutineScope(context) and launch(scope, block) under their
// shortened names, and handleCoroutineException(context, e); each hands on to kotlinx-coroutines.
package coroutine.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class t_2 {
    private t_2() {
    }

    public static CoroutineScope a(CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }

    @SuppressWarnings("unchecked")
    public static Job g(CoroutineScope scope, Object block) {
        return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (Function2) block);
    }

    /** handleCoroutineException(context, exception) */
    public static void e(CoroutineContext context, Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(context, exception);
    }
}
