/*
 * Coroutine body that shows one toast on MainActivity; it has no suspension point, so a single
 * invokeSuspend step runs it to the end.
 */
package app.view;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import com.nl.emergency.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

// Shows the message as a toast.
public final class ToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String message;

    public ToastCoroutine(Continuation continuation, MainActivity mainActivity, String str) {
        super(2, continuation);
        this.activity = mainActivity;
        this.message = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Each start gets a fresh instance bound to the new completion, carrying the same activity
        // and message.
        return new ToastCoroutine(completion, this.activity, this.message);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ToastCoroutine toastCoroutine = (ToastCoroutine) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // Runs the body right away with Unit as the resumed value and returns Unit without waiting
        // on anything.
        toastCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown before anything is shown; a null message fails the
        // next check.
        ResultKt.throwOnFailure(obj);
        String str = this.message;
        Intrinsics.checkNotNull(str);
        int state = MainActivity.defaultState;
        this.activity.showToast(str);
        return Unit.INSTANCE;
    }
}
