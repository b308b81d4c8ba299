/*
 * A coroutine body that sends an authentication result to the web page. It captures the bridge,
 * type, success flag and data. When run, it builds a JSON object under resource-string keys and
 * calls the page's responseAuthResult function through the JsBridge WebView. create makes a copy
 * bound to a new continuation, and invoke chains create and invokeSuspend, so each invocation runs
 * on its own instance.
 */
package app.webview;

import listener.BioRaonListener;

import function.SuspendFunction;

import coroutine.dispatch.Result;

import org.json.JSONException;
import org.json.JSONObject;

import suspend.SuspendLambda;

import app.coroutine.context.Continuation;

import logging.Logger2;

import runtime.Intrinsics;

public final class AuthResultSender extends SuspendLambda implements SuspendFunction {
    public final String data;
    public final String successYn;
    public final String type;
    public final AuthBridge authBridge;

    public AuthResultSender(AuthBridge authBridge, String type, String successYn, String data, Continuation continuation) {
        // Arity 2 matches invoke, which takes a result and a continuation.
        super(2, continuation);
        this.authBridge = authBridge;
        this.type = type;
        this.successYn = successYn;
        this.data = data;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        String successYn = this.successYn;
        String data = this.data;
        return new AuthResultSender(this.authBridge, this.type, successYn, data, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            Logger2.throwOnFailure(obj);
            // The target is the JsBridge held in authBridge.sender. The getClass call below throws
            // NullPointerException if it is null, before any JSON is built.
            JsBridge jsBridge = this.authBridge.sender;
            String type = this.type;
            String successYn = this.successYn;
            String data = this.data;
            jsBridge.getClass();
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(successYn, "successYn");
            Intrinsics.checkNotNullParameter(data, "data");
            JSONObject jSONObject = new JSONObject();
            // These are the same keys and payload as JsBridge.sendAuthResult, so the page receives
            // the same object whichever path sends it.
            jSONObject.put(jsBridge.context.getString(2131820766), type);
            jSONObject.put(jsBridge.context.getString(2131820765), successYn);
            jSONObject.put(jsBridge.context.getString(2131820727), data);
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:responseAuthResult(");
            sb.append(jSONObject);
            sb.append(")");
            jsBridge.webView.loadUrl(sb.toString());
            jsBridge.logResponse("responseAuthResult - " + jSONObject);
            return BioRaonListener.INSTANCE;
        } catch (JSONException e) {
            // org.json's JSONException is checked; sneakyThrow rethrows it unchanged without
            // wrapping or declaring it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Object invoke(Object result, Object continuation) {
        // The result argument must be a Result or the cast throws ClassCastException. The fresh
        // copy then runs with BioRaonListener.INSTANCE as its input.
        return ((AuthResultSender) create((Continuation) continuation, (Result) result)).invokeSuspend(BioRaonListener.INSTANCE);
    }

    // Lets a checked exception propagate without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
