package app.view;

import app.callback.SuspendFunction;
import app.coroutine.SuspendLambda;
import app.coroutine.context.Continuation;
import app.listener.RalriLixListener;
import app.log.ResultHelper;
import coroutine.dispatch.Result;
import com.nl.emergency.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

// Shows the message as a toast.
public final class ToastCoroutine extends SuspendLambda implements SuspendFunction {
    public final MainActivity activity;
    public final String message;

    public ToastCoroutine(Continuation continuation, MainActivity mainActivity, String str) {
        super(2, continuation);
        this.activity = mainActivity;
        this.message = str;
    }

    @Override
    public final Continuation create(Continuation completion, Object obj) {
        // Returns a fresh copy bound to the given continuation, so one lambda object can be
        // started more than once.
        return new ToastCoroutine(completion, this.activity, this.message);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the new copy straight through; the body never suspends.
        ToastCoroutine toastCoroutine = (ToastCoroutine) create((Continuation) obj2, (Result) obj);
        RalriLixListener unit = RalriLixListener.INSTANCE;
        toastCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // If the incoming result holds a failure, it is rethrown here before the toast.
        ResultHelper.throwOnFailure(obj);
        String str = this.message;
        // A null message throws here instead of showing an empty toast.
        Intrinsics.checkNotNull(str);
        int state = MainActivity.defaultState;
        this.activity.showToast(str);
        return RalriLixListener.INSTANCE;
    }
}
