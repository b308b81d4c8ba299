package jaltatix;

import I2.j_2;

import M2.d_2;

import O2.g_2;

import U2.SuspendFunction;

import V2.Intrinsics;

import android.util.Log;

import com.nl.emergency.util.solution.jaltatix.JaltaTix;
import com.eltenor.jaltatix.suite.result.JaltaTixSuiteResult;
import com.eltenor.jaltatix.suite.result.exception.JaltaTixSuiteResultException;

import coroutine.dispatch.s_2;

import t3.Logger2;

/**
 * Runs the local detection and, only if it passes, sends its token to the server for a second
 * verdict. Every outcome ends by reading the listener.
 */
public final class JaltaTixVerifyContinuation extends g_2 implements SuspendFunction {
    public final JaltaTix jaltaTix;

    public JaltaTixVerifyContinuation(final JaltaTix jaltaTix, final d_2 continuation) {
        super(2, continuation);
        this.jaltaTix = jaltaTix;
    }

    @Override
    public final d_2 b(final d_2 continuation, final Object obj) {
        // Builds a fresh instance for the given continuation around the same jaltaTix. obj is
        // ignored.
        final JaltaTixVerifyContinuation continuationVar = new JaltaTixVerifyContinuation(this.jaltaTix, continuation);
        return continuationVar;
    }

    @Override
    public final Object e(final Object obj) {
        Logger2.H(obj);
        final JaltaTix jaltaTix = this.jaltaTix;
        String str = jaltaTix.getJaltaTixSuite().detect();
        JaltaTixSuiteResult jaltaTixSuiteResult;
        try {
            // The raw detect string is parsed here. A malformed result takes the listener path
            // before any result code is looked at.
            jaltaTixSuiteResult = new JaltaTixSuiteResult(str);
            Log.i(jaltaTix.TAG, "local jaltaTixSuiteResult - " + jaltaTixSuiteResult.getResultCode());
            Log.i(jaltaTix.TAG, "local jaltaTixSuiteResult - " + jaltaTixSuiteResult.getDetectResult());
        } catch (JaltaTixSuiteResultException e) {
            JaltaTix.access$getListener$p(jaltaTix);
            throw null;
        }

        // Only result code 0 passes locally. Any other code stops before the token is sent.
        if (jaltaTixSuiteResult.getResultCode() != 0) {
            Log.e(jaltaTix.TAG, "1차 검증 실패");
            JaltaTix.access$getListener$p(jaltaTix);
            throw null;
        }
        final String token = jaltaTixSuiteResult.getToken();
        Intrinsics.e(token, "getToken(...)");
        // This is a network call. A reply of exactly "0" is the only passing verdict, and anything
        // else, null included, falls through to the failure path.
        final String verifyResult = jaltaTix.sendToken("https://server.example:21443/suiteResult.do", token);
        Log.i(jaltaTix.TAG, "2차 검증 결과 : " + verifyResult);
        if (Intrinsics.a(verifyResult, "0")) {
            Log.i(jaltaTix.TAG, "2차 검증 성공");
            JaltaTix.access$getListener$p(jaltaTix);
            throw null;
        }
        Log.e(jaltaTix.TAG, "2차 검증 실패");
        JaltaTix.access$getListener$p(jaltaTix);
        throw null;
    }

    @Override
    public final Object g(final Object obj, final Object obj2) {
        final s_2 scope = (s_2) obj;
        ((JaltaTixVerifyContinuation) b((d_2) obj2, scope)).e(j_2.a);
        throw null;
    }
}
