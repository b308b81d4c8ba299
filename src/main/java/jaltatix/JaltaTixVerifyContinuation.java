/*
 * Coroutine body that runs the JaltaTix suite's detect check and, if it passes, verifies the
 * resulting token with a server. invokeSuspend parses the string from detect into a
 * JaltaTixSuiteResult and logs its code and detect result; a parse exception or a nonzero result
 * code ends the first stage. With a zero code, sendToken posts the token to the suiteResult.do
 * endpoint, and its reply decides the second stage. invoke builds a fresh instance through create
 * and runs its invokeSuspend directly with Unit.
 */
package jaltatix;

import android.util.Log;

import com.nl.emergency.util.solution.jaltatix.JaltaTix;
import com.eltenor.jaltatix.suite.result.JaltaTixSuiteResult;
import com.eltenor.jaltatix.suite.result.exception.JaltaTixSuiteResultException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class JaltaTixVerifyContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final JaltaTix jaltaTix;

    public JaltaTixVerifyContinuation(final JaltaTix jaltaTix, final Continuation continuation) {
        super(2, continuation);
        this.jaltaTix = jaltaTix;
    }

    @Override
    public final Continuation create(final Object obj, final Continuation continuation) {
        // Builds a fresh instance for the given continuation around the same jaltaTix. obj is
        // ignored.
        final JaltaTixVerifyContinuation continuationVar = new JaltaTixVerifyContinuation(this.jaltaTix, continuation);
        return continuationVar;
    }

    @Override
    public final Object invokeSuspend(final Object obj) {
        // throwOnFailure rethrows when obj holds a failed result, so the body goes on only after a
        // normal resume.
        ResultKt.throwOnFailure(obj);
        final JaltaTix jaltaTix = this.jaltaTix;
        String str = jaltaTix.getJaltaTixSuite().detect();
        JaltaTixSuiteResult jaltaTixSuiteResult;
        try {
            jaltaTixSuiteResult = new JaltaTixSuiteResult(str);
            Log.i(jaltaTix.TAG, "local jaltaTixSuiteResult - " + jaltaTixSuiteResult.getResultCode());
            Log.i(jaltaTix.TAG, "local jaltaTixSuiteResult - " + jaltaTixSuiteResult.getDetectResult());
        } catch (JaltaTixSuiteResultException e) {
            jaltaTix.getListener();
            throw null;
        }

        // Only result code 0 passes the first stage; any other value logs a failure and fetches
        // the listener.
        if (jaltaTixSuiteResult.getResultCode() != 0) {
            Log.e(jaltaTix.TAG, "1차 검증 실패");
            jaltaTix.getListener();
            throw null;
        }
        final String token = jaltaTixSuiteResult.getToken();
        // A null token makes this throw a NullPointerException naming getToken, before any network
        // call is made.
        Intrinsics.checkNotNullExpressionValue(token, "getToken(...)");
        // This is a network call. A reply of exactly "0" is the only passing verdict, and anything
        // else, null included, falls through to the failure path.
        // The server comes from the system property jaltatix.server (scheme, host and port).
        final String verifyResult = jaltaTix.sendToken(System.getProperty("jaltatix.server", "https://server.example:21443") + "/suiteResult.do", token);
        Log.i(jaltaTix.TAG, "2차 검증 결과 : " + verifyResult);
        if (Intrinsics.areEqual(verifyResult, "0")) {
            Log.i(jaltaTix.TAG, "2차 검증 성공");
            jaltaTix.getListener();
            throw null;
        }
        Log.e(jaltaTix.TAG, "2차 검증 실패");
        jaltaTix.getListener();
        throw null;
    }

    @Override
    public final Object invoke(final Object obj, final Object obj2) {
        // obj must be a CoroutineScope and obj2 a Continuation, or these casts throw
        // ClassCastException.
        final CoroutineScope scope = (CoroutineScope) obj;
        ((JaltaTixVerifyContinuation) create(scope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        throw null;
    }
}
