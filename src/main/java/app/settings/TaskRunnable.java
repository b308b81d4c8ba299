/*
 * Bundles many small deferred actions into one Runnable: each constructor fixes an integer kind
 * and stores two untyped operands, and run() switches on kind, casts target and payload to the
 * types that case expects and performs one action. Because the operands are untyped, building a
 * kind with the wrong operand order fails only at run time with a ClassCastException. Some cases
 * change the instance's own state: the host-lookup case writes its result into target, the
 * queue-draining case replaces payload with the next task, and the swipe case reposts the same
 * object to its view. Kinds with no explicit case fall to the default foreground-notification
 * update.
 */
package app.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.p_2;
import androidx.work.impl.foreground.SystemForegroundDispatcher;

import com.welvovio.sslvpncservice.AxMainActivity;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import D3.y_2;
import Y0.q_2;
import Y0.z_2;
import Z0.v_2;
import coroutine.dispatch.H_2;
import coroutine.dispatch.Q_2;
import coroutine.dispatch.t_2;
import k0.r_2;
import app.util4.o_2;
import t0.s_2;
import crypto2.CryptoUtils;
import logging.Logger2;
import vpn.ui.AxBroadcastReceiver;

// Runnable whose work is selected by "kind"; target and payload hold that work's operands.
public final class TaskRunnable implements Runnable {
    /**
     * Mutable: the host-lookup case stores the resolved InetAddress here, so with the String
     * constructor it stays null until resolution succeeds.
     */
    public Object target;

    public final int kind;
    /**
     * Mutable: the queue-draining case overwrites it with each task pulled from the queue, so
     * there it always holds the next task to run.
     */
    public Object payload;

    /**
     * Fixes kind 19 for the swipe-settle loop; the boolean is not read.
     */
    public TaskRunnable(SwipeDismissBehavior behavior, View view, boolean unused) {
        this.kind = 19;
        this.target = behavior;
        this.payload = view;
    }

    /**
     * The boolean is not read; the first object becomes target and the second payload.
     */
    public TaskRunnable(final Object o, final Object o2, final int n, final boolean b) {
        this.kind = n;
        this.target = o;
        this.payload = o2;
    }

    /**
     * The order is reversed here: the first object becomes payload and the trailing object becomes
     * target.
     */
    public TaskRunnable(final Object o, final int n, final Object o2) {
        this.kind = n;
        this.payload = o;
        this.target = o2;
    }

    /**
     * Creates a kind-0 host lookup; payload is the host name and target stays unset until run
     * resolves it.
     */
    public TaskRunnable(final String s) {
        this.kind = 0;
        CryptoUtils.unscramble("");
        this.payload = s;
    }

    /**
     * Looks up the worker entry for the ID string in payload while holding n.k. Only when that
     * entry's spec exists and its b() returns true is the spec recorded in f_2 and a job from
     * o0.i.a stored in g; both maps use the generational ID as key and are updated together under
     * dispatcher.c.
     */
    private final void updateForegroundWork() {
        final SystemForegroundDispatcher dispatcher = (SystemForegroundDispatcher) this.target;
        final k0.f n = dispatcher.a.n;
        final String b1 = (String) this.payload;
        o_2 c2;
        synchronized (n.k) {
            final r_2 c = n.c(b1);
            if (c != null) {
                c2 = c.c;
            } else {
                c2 = null;
            }
        }
        if (c2 != null && c2.b()) {
            synchronized (dispatcher.c) {
                dispatcher.f_2.put(o_2.generationalId(c2), c2);
                final Q_2 job = o0.i.a(dispatcher.h_2, c2, (H_2) dispatcher.b.b, dispatcher);
                dispatcher.g.put(o_2.generationalId(c2), job);
            }
        }
    }

    // Runs the wrapped task and always releases the owning executor afterwards.
    private final void runThenRelease() {
        try {
            ((Runnable) this.target).run();
        }
        finally {
            // Because release runs in finally, the executor is released even when the task throws,
            // and the exception still propagates afterwards; the release call is made under the
            // p_2's own d lock.
            synchronized (((p_2) this.payload).d) {
                ((p_2) this.payload).a();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                try {
                    // getByName may block on a DNS lookup, so this case takes as long as name
                    // resolution does.
                    final InetAddress byName = InetAddress.getByName((String) this.payload);
                    V2.h.b(byName, CryptoUtils.unscramble(""));
                    // The write is made under this object's monitor so that a thread reading
                    // target while synchronized on the same TaskRunnable sees the resolved
                    // address.
                    synchronized (this) {
                        CryptoUtils.deobfuscate("");
                        this.target = byName;
                    }
                }
                catch (UnknownHostException ex) {
                    // An unknown host is only logged; target keeps its previous value.
                    CryptoUtils.deobfuscate("");
                    String str = CryptoUtils.unscramble("");
                    Logger2.error("", str + ex.getMessage());
                }
                return;
            }
            case 1: {
                // Passes a failure built from the Throwable in target to l on the object that
                // t3.l_2.C returns for payload.
                t3.l_2.C((y_2) this.payload).l(Logger2.createFailure((Throwable) this.target));
                return;
            }
            case 2: {
                final y.b_2 fontCallback = (y.b_2) ((l3.j_2) this.payload).a;
                // The Typeface in target is delivered only if a callback is still set in payload's
                // field a.
                if (fontCallback != null) {
                    fontCallback.h((Typeface) this.target);
                }
                return;
            }
            case 3: {
                ((F.d_2) this.payload).accept(this.target);
                return;
            }
            case 4: {
                final AxBroadcastReceiver callback = (AxBroadcastReceiver) this.target;
                final String msg = (String) this.payload;
                // A toast is shown only for a non-empty message, but the owning AxMainActivity is
                // finished with finishAffinity either way.
                if (msg != null && msg.length() > 0) {
                    final AxMainActivity ctx = (AxMainActivity) callback.owner;
                    ctx.showToast(msg);
                }
                final AxMainActivity axMainActivity = (AxMainActivity) callback.owner;
                axMainActivity.finishAffinity();
                return;
            }
            case 5: {
                final q_2 connection = (q_2) this.target;
                // Nothing happens unless a client for connection.b is still present in the map at
                // connection.f.j.
                final Y0.o_2 apiClient = (Y0.o_2) connection.f.j.get(connection.b);
                if (apiClient != null) {
                    final W0.a_2 connectionResult = (W0.a_2) this.payload;
                    // A result code of 0 takes the connect path; any other code is passed straight
                    // to apiClient.o.
                    if (connectionResult.b == 0) {
                        // Setting e here pairs with the sign-in case below: whichever of the two
                        // runs second finds both e set and an accessor in c with scopes in d, and
                        // makes the l call.
                        connection.e = true;
                        final X0.c_2 client = connection.a;
                        if (client.k()) {
                            if (connection.e) {
                                final Z0.g_2 accessor = connection.c;
                                if (accessor != null) {
                                    client.l(accessor, connection.d);
                                }
                            }
                        }
                        else {
                            // If h() throws SecurityException, the client receives the failure
                            // text through j and apiClient.o is given result code 10.
                            try {
                                client.l(null, client.h());
                            }
                            catch (SecurityException ex2) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", ex2);
                                client.j("Failed to get service from broker.");
                                apiClient.o(new W0.a_2(10), null);
                            }
                        }
                    }
                    else {
                        apiClient.o(connectionResult, null);
                    }
                }
                return;
            }
            case 6: {
                final O.e_2 holder = (O.e_2) this.payload;
                final Y0.g_2 listener = (Y0.g_2) this.target;
                final Object value = holder.b;
                // Nothing is delivered while holder.b is still null.
                if (value != null) {
                    listener.a(value);
                }
                return;
            }
            case 7: {
                final n1.f response = (n1.f) this.payload;
                final W0.a_2 signInResult = response.b;
                final z_2 coordinator = (z_2) this.target;
                // Code 0 on the sign-in result proceeds to the resolve response; otherwise that
                // result goes to coordinator.j.b, and coordinator.i.i() still runs at the end.
                if (signInResult.b == 0) {
                    final Z0.r_2 resolveResponse = response.c;
                    v_2.d(resolveResponse);
                    final W0.a_2 resolveResult = resolveResponse.c;
                    // A failed resolve is reported and coordinator.i.i() is called before the
                    // early return, matching the call made at the end of the other paths.
                    if (resolveResult.b != 0) {
                        final String value = String.valueOf(resolveResult);
                        final Exception ex3 = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(value), ex3);
                        coordinator.j.b(resolveResult);
                        coordinator.i.i();
                        return;
                    }
                    final q_2 callbacks = coordinator.j;
                    final IBinder binder = resolveResponse.b;
                    Z0.g_2 accessor = null;
                    // queryLocalInterface returns the in-process implementation when the binder
                    // lives in this process; otherwise the binder is wrapped in a Z0.H_2 proxy
                    // with the same descriptor.
                    if (binder != null) {
                        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (queryLocalInterface instanceof Z0.g_2) {
                            accessor = (Z0.g_2) queryLocalInterface;
                        }
                        else {
                            accessor = new Z0.H_2(binder, "com.google.android.gms.common.internal.IAccountAccessor");
                        }
                    }
                    final Set scopes;
                    // An accessor and scopes are both required, and a missing one reports result
                    // code 4. When present they are stored on callbacks, and l is called now only
                    // if the connection case has already set e.
                    if (accessor != null && (scopes = coordinator.g) != null) {
                        callbacks.c = accessor;
                        callbacks.d = scopes;
                        if (callbacks.e) {
                            callbacks.a.l(accessor, scopes);
                        }
                    }
                    else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        callbacks.b(new W0.a_2(4));
                    }
                }
                else {
                    coordinator.j.b(signInResult);
                }
                coordinator.i.i();
                return;
            }
            case 8: {
                // Kinds 8 and 9 make the same z call with I2.j_2.a but take the d3.f receiver from
                // opposite fields: target for kind 8, payload for kind 9.
                final I2.j_2 instance = I2.j_2.a;
                ((d3.f) this.target).z((H_2) this.payload, instance);
                return;
            }
            case 9: {
                final I2.j_2 instance2 = I2.j_2.a;
                ((d3.f) this.payload).z((e3.d_2) this.target, instance2);
                return;
            }
            case 10: {
                // Run up to 16 queued tasks inline, then hand the rest back to the dispatcher.
                int runCount = 0;
                // Example with a long queue: each pass runs payload, fetches the next task and
                // stores it, and after the sixteenth fetch runCount reaches 16, so the fetched
                // seventeenth task has not run yet and stays in payload when this runnable goes to
                // dispatcher.B. A throwing task is reported through t_2.e without stopping the
                // loop, and an empty queue ends it at once.
                i3.i queue;
                do {
                    try {
                        ((Runnable) this.payload).run();
                    }
                    catch (Throwable t) {
                        t_2.e(M2.j_2.a, t);
                    }
                    queue = (i3.i) this.target;
                    final Runnable next = queue.E();
                    if (next == null) {
                        return;
                    }
                    this.payload = next;
                } while (++runCount < 16);
                final k3.l_2 dispatcher = queue.c;
                dispatcher.B(queue, this);
                return;
            }
            case 11: {
                // The exception is thrown and caught on the spot only to complete payload's future
                // exceptionally through k.
                try {
                    throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`");
                }
                catch (Throwable t) {
                    ((u0.k_2) this.payload).k(t);
                    return;
                }
            }
            case 12: {
                // Skipped when target.p.a is a u0.a_2. Otherwise get() waits for payload's future,
                // and only after it completes is work started and its result passed to p.l; any
                // failure, including one from get(), goes to p.k.
                if (!(((r_2) this.target).p.a instanceof u0.a_2)) {
                    try {
                        ((u0.k_2) this.payload).get();
                        j0.q_2.d().a(r_2.r, "Starting work for " + ((r_2) this.target).c.c);
                        final r_2 wrapper = (r_2) this.target;
                        wrapper.p.l(wrapper.d.d());
                    }
                    catch (Throwable t) {
                        ((r_2) this.target).p.k(t);
                    }
                }
                return;
            }
            case 13: {
                final String b6 = (String) this.payload;
                final r_2 r_3 = (r_2) this.target;
                try {
                    // get() waits on the future p. A null result is only logged as a failure and
                    // leaves f unset; a non-null result is stored in f.
                    final j0.o_2 o_4 = (j0.o_2) r_3.p.get();
                    if (o_4 == null) {
                        j0.q_2.d().b(r_2.r, r_3.c.c + " returned a null result. Treating it as a failure.");
                    }
                    else {
                        j0.q_2.d().a(r_2.r, r_3.c.c + " returned a " + o_4 + ".");
                        r_3.f = o_4;
                    }
                }
                catch (CancellationException ex4) {
                    final j0.q_2 logger = j0.q_2.d();
                    final String tag = r_2.r;
                    final String str2 = b6 + " was cancelled";
                    // Cancellation is logged at info only when the logger's level a is at most 4,
                    // the value of Log.INFO.
                    if (logger.a <= 4) {
                        Log.i(tag, str2, ex4);
                    }
                }
                catch (InterruptedException | ExecutionException ex5) {
                    j0.q_2.d().c(r_2.r, b6 + " failed because it threw an exception/error", ex5);
                }
                finally {
                    // r_3.b() runs in finally, so it follows success, a null result, cancellation
                    // and failure alike.
                    r_3.b();
                }
                return;
            }
            case 14: {
                final j0.q_2 logger = j0.q_2.d();
                final String str5 = l0.a_2.e;
                final o_2 workSpec = (o_2) this.payload;
                logger.a(str5, "Scheduling work " + workSpec.a);
                ((l0.a_2) this.target).a.b(workSpec);
                return;
            }
            case 15: {
                // Cases 15 to 17 each hold target's lock b while calling the listener stored in
                // its d, so deliveries for the same target do not overlap.
                synchronized (((o1.e_2) this.target).b) {
                    ((o1.a_2) ((o1.e_2) this.target).d).k((o1.b_2) this.payload);
                }
                return;
            }
            case 16: {
                synchronized (((o1.e_2) this.target).b) {
                    final M.b_2 listener = (M.b_2) ((o1.e_2) this.target).d;
                    final Exception failure = ((o1.b_2) this.payload).a();
                    v_2.d(failure);
                    listener.b(failure);
                }
                return;
            }
            case 17: {
                synchronized (((o1.e_2) this.target).b) {
                    final M.b_2 listener = (M.b_2) ((o1.e_2) this.target).d;
                    final Object taskResult = ((o1.b_2) this.payload).b();
                    // The listener's a field selects the receiver type: 2 casts its b to c2.a_2
                    // and any other value to J2.a_2, and either one receives the task result
                    // through i.
                    switch (listener.a) {
                        case 2: {
                            ((c2.a_2) listener.b).i(taskResult);
                            break;
                        }
                        default: {
                            ((J2.a_2) listener.b).i(taskResult);
                            break;
                        }
                    }
                }
                return;
            }
            case 18: {
                this.updateForegroundWork();
                return;
            }
            case 19: {
                final androidx.customview.widget.f dragHelper = ((SwipeDismissBehavior) this.target).a;
                // While the drag helper reports f() true, this same runnable reposts itself for
                // the view's next animation frame, so it runs frame by frame until f() returns
                // false or the helper is null.
                if (dragHelper != null && dragHelper.f()) {
                    ((View) this.payload).postOnAnimation(this);
                }
                return;
            }
            case 20: {
                this.runThenRelease();
                return;
            }
            default: {
                // Skipped when target.a.a is a u0.a_2. A null ForegroundInfo throws inside the
                // try, so it fails target.a through the same catch as any other error.
                if (!(((t0.r_2) this.target).a.a instanceof u0.a_2)) {
                    try {
                        final j0.h foregroundInfo = (j0.h) ((u0.k_2) this.payload).get();
                        if (foregroundInfo == null) {
                            final String s = "Worker was marked important (" + ((t0.r_2) this.target).c.c
                                    + ") but did not provide ForegroundInfo";
                            throw new IllegalStateException(s);
                        }
                        j0.q_2.d().a(t0.r_2.g, "Updating notification for " + ((t0.r_2) this.target).c.c);
                        final t0.r_2 foregroundRunnable = (t0.r_2) this.target;
                        final u0.k_2 future = foregroundRunnable.a;
                        final t0.t_2 updater = foregroundRunnable.e;
                        final Context context = foregroundRunnable.b;
                        final UUID id = foregroundRunnable.d.b.a;
                        // A fresh future is handed to the s_2 update task submitted to updater.a,
                        // and target's future a is then linked to it through l.
                        final u0.k_2 updateFuture = new u0.k_2();
                        final s_2 updateTask = new s_2(updater, updateFuture, id, foregroundInfo, context);
                        updater.a.c(updateTask);
                        future.l(updateFuture);
                    }
                    catch (Throwable t3) {
                        ((t0.r_2) this.target).a.k(t3);
                    }
                }
                return;
            }
        }
    }
}
