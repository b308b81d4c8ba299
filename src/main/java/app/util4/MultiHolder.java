/*
 * Holds two untyped slots, first and second, and each method casts them to the types it needs, so
 * which methods can be called depends on how the instance was built. The constructors set up
 * different pairings: a plain pair, preset lists or a sparse array, a state target with a result
 * holder, or a callback with a reusable flags object. The network callbacks e and f post results
 * to the executor in second. l decodes a response body with the JSON adapter in second. w and z
 * compare view extents against bounds through the shared flags object. x and y run database work
 * on the database in first, and b records an emulator check result in shared preferences.
 */
package app.util4;

import D3.U_2;

import O.u_2;

import R.I_2;

import Z.J_2;
import Z.j0_2;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.x_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import worker.t_2;
import worker.v_2;
import worker.w_2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.vpn.C_2;
import app.vpn.E_2;
import app.vpn.s_2;

public final class MultiHolder implements D3.h, D3.n_2, O.m_2, o1.a_2, w_2, g3.f, w2.b_2 {
    /**
     * Each method casts these to its own types, so calling a method that does not match the
     * constructor used fails with ClassCastException.
     */
    public Object first;
    public Object second;

    /**
     * The arguments are stored in reverse: the first parameter goes to second and the second
     * parameter goes to first.
     */
    public MultiHolder(Object second, Object first) {
        this.second = second;
        this.first = first;
    }

    /**
     * This overload keeps argument order, unlike the two-argument constructor; the boolean only
     * picks the overload and is not stored.
     */
    public MultiHolder(final Object el, final Object object, final boolean b) {
        this.first = el;
        this.second = object;
    }

    /**
     * Type 9 puts one shared empty list in both slots. Type 10 builds a pair and reports the
     * initial state through A. Type 11 creates two separate lists. Any other value pairs a new
     * SparseIntArray with the static field c of W0.d_2.
     */
    public MultiHolder(int type) {
        switch (type) {
            case 9:
                second = first = Collections.EMPTY_LIST;
                return;
            case 10:
                first = new x_2();
                second = new u0.k_2();
                // This call must come after both slots are assigned, because A casts and uses
                // first and second.
                A(w_2.W);
                return;
            case 11:
                first = new ArrayList<>();
                second = new ArrayList<>();
                return;
            default:
                {
                    W0.d_2 instance = W0.d_2.c;
                    first = new SparseIntArray();
                    second = instance;
                    return;
                }
        }
    }

    /**
     * One flags object is reused by every w and z call, so those calls must not overlap; its a
     * field starts at zero.
     */
    public MultiHolder(final J_2 callback) {
        this.first = callback;
        j0_2 flags = new j0_2();
        flags.a = 0;
        this.second = flags;
    }

    /**
     * Every state is forwarded to first. A v_2 state then goes to j on second, a t_2 state passes
     * its g field to k, and any other state leaves second untouched.
     */
    public void A(A2.n_2 state) {
        ((x_2) first).i(state);
        boolean isSuccess = state instanceof v_2;
        u0.k_2 future = (u0.k_2) second;
        if (isSuccess) {
            future.j((v_2) state);
            return;
        }
        if (state instanceof t_2) {
            future.k(((t_2) state).g);
        }
    }

    @Override
    public boolean a(final CharSequence charSequence, final int start, final int end, final O.t_2 metadata) {
        // When bit 4 of metadata.c is set, the method returns true without adding a span.
        if ((metadata.c & 4) > 0) {
            return true;
        }
        // The span target is created lazily on the first span: Spannable text is passed in
        // directly, and any other text is copied into a SpannableString.
        if ((O.v_2) this.first == null) {
            this.first = new O.v_2((charSequence instanceof Spannable) ? ((Spannable) charSequence) : new SpannableString(charSequence));
        }
        ((W0.g_2) this.second).getClass();
        u_2 span = new u_2(metadata);
        ((O.v_2) this.first).setSpan(span, start, end, 33);
        return true;
    }

    /**
     * Stores the emulator check result; only code -30 is passed on to the listener.
     */
    @Override
    public void b(int code, String message) {
        l3.j_2 listener = (l3.j_2) this.first;
        w2.a_2 checker = (w2.a_2) this.second;
        // Code -35 stores false without notifying the listener, -30 stores true and then notifies,
        // and any other code returns with no effect.
        if (code != -35) {
            if (code != -30) {
                return;
            }
            // Both branches write the same key in the PREF_EMULATOR file, so the most recent -30
            // or -35 decides the stored value.
            SharedPreferences.Editor editor = checker.a_3.getSharedPreferences("PREF_EMULATOR", 0).edit();
            editor.putBoolean("PREF_KEY_EMULATOR_STATUS", true);
            // commit writes synchronously, so the flag is saved before the listener is called.
            editor.commit();
            listener.b(-30, message);
            return;
        }
        SharedPreferences.Editor editor = checker.a_3.getSharedPreferences("PREF_EMULATOR", 0).edit();
        editor.putBoolean("PREF_KEY_EMULATOR_STATUS", false);
        editor.commit();
    }

    @Override
    public Object c() {
        // Returns the span target created lazily in a, or null if no span has been added yet.
        return (O.v_2) this.first;
    }

    @Override
    public Object d(Object value, O2.b_2 continuation) {
        o0.c_2 item = (o0.c_2) value;
        // The owner is read from second and passed to first's c together with the item.
        o_2 owner = (o_2) this.second;
        ((o0.e_2) this.first).c(owner, item);
        return I2.j_2.a;
    }

    /**
     * Failure and success both post to the executor in second. They differ only in the int passed,
     * 1 with the error here and 0 with the response in f.
     */
    @Override
    public void e(D3.e_2 call, Throwable error) {
        ((D3.p_2) second).a.execute(new D3.o_2(this, (D3.h) first, 1, error));
    }

    @Override
    public void f(D3.e_2 call, U_2 response) {
        ((D3.p_2) second).a.execute(new D3.o_2(this, (D3.h) first, 0, response));
    }

    public void g(boolean z) {
        // When the manager in second has a parent fragment, the call is forwarded to the parent
        // first, always with true rather than z.
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.g(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void h(boolean z) {
        I_2 manager = (I_2) this.second;
        FragmentActivity activity = manager.u.b;
        Fragment parent = manager.w;
        if (parent != null) {
            parent.l().m.h(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void i(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.i(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void j(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.j(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * The key held in first is removed from the map in second's c whatever the result carries.
     */
    @Override
    public void k(o1.b_2 result) {
        ((Map) ((r_2) second).c).remove((o1.c_2) first);
    }

    /**
     * Reads the body as JSON, taking the charset from the content type if it names one.
     */
    @Override
    public Object l(Object o) {
        E_2 body = (E_2) o;
        C_2 reader = body.a;
        // The decoder is built once and cached in body.a, so a second call reuses it instead of
        // re-reading the content type.
        if (reader == null) {
            y3.j_2 source = body.e();
            s_2 contentType = body.b();
            Charset charset;
            if (contentType != null) {
                charset = c3.a_2.a;
                String[] params = contentType.c;
                // Parameters are stored as alternating name and value entries, so only even
                // indexes are checked and the value is read at index + 1; for example, [charset,
                // utf-8] yields utf-8.
                int lastIndex = params.length - 1;
                int index = 0;
                int end = f.t(0, lastIndex, 2);
                String charsetName;
                search: {
                    if (end >= 0) {
                        while (true) {
                            if (c3.n_2.N(params[index], "charset", true)) {
                                charsetName = params[index + 1];
                                break search;
                            }
                            if (index == end) {
                                break;
                            }
                            index += 2;
                        }
                    }
                    // This is reached when no name matches or end is negative.
                    charsetName = null;
                }
                if (charsetName != null) {
                    try {
                        // An unsupported or malformed name throws an IllegalArgumentException
                        // subtype, which leaves the default c3.a_2.a in place.
                        charset = Charset.forName(charsetName);
                    } catch (IllegalArgumentException ignored) {}
                }
                if (charset == null) {
                    charset = c3.a_2.a;
                }
            } else {
                charset = c3.a_2.a;
            }
            reader = new C_2(source, charset);
            body.a = reader;
        }
        com.google.gson.i gson = (com.google.gson.i) this.first;
        gson.getClass();
        T1.a_2 jsonReader = new T1.a_2(reader);
        jsonReader.b = gson.j;
        Object result;
        try {
            result = ((com.google.gson.u_2) second).b(jsonReader);
            // Any result other than 10 after the value is read is treated as leftover input and
            // rejected, as the exception message states.
            if (jsonReader.P() != 10) {
                throw new com.google.gson.l_2("JSON document was not fully consumed.");
            }
        } finally {
            // The body is closed whether parsing succeeds or throws.
            body.close();
        }
        return result;
    }

    /**
     * This follows the same pattern as g, calling m with true on the parent's l().m.
     */
    public void m(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.m(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void n(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.n(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * This follows the same pattern as h, calling o with true on the parent's l().m.
     */
    public void o(boolean z) {
        I_2 manager = (I_2) this.second;
        FragmentActivity activity = manager.u.b;
        Fragment parent = manager.w;
        if (parent != null) {
            parent.l().m.o(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void p(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.p(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void q(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.q(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void r(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.r(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void s(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.s(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void t(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.t(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void u(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.u(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void v(boolean z) {
        Fragment parent = ((I_2) second).w;
        if (parent != null) {
            parent.l().m.v(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Walks the children from start towards end; returns the first view matching firstFlags,
     * else the last view matching fallbackFlags.
     */
    public View w(int start, int end, int firstFlags, int fallbackFlags) {
        J_2 callback = (J_2) this.first;
        int boundsStart = callback.d();
        int boundsEnd = callback.c();
        // The step follows the direction of travel, and end itself is never visited; for example,
        // start 5 and end 0 visit 5, 4, 3, 2, 1.
        int step = end > start ? 1 : -1;
        View view = null;
        for (; start != end; start += step) {
            View child;
            // Both branches fetch the child the same way, so callback.a does not change the
            // lookup.
            switch (callback.a) {
                case 0:
                    child = callback.b.u(start);
                    break;
                default:
                    child = callback.b.u(start);
                    break;
            }
            int childStart = callback.b(child);
            int childEnd = callback.a(child);
            j0_2 flags = (j0_2) this.second;
            // The bounds and the child's extents are written into the shared flags before each
            // test, and only the a field changes between the two tests.
            flags.b = boundsStart;
            flags.c = boundsEnd;
            flags.d = childStart;
            flags.e = childEnd;
            // A zero flag set skips its test, so a firstFlags of 0 means only a fallback match can
            // be returned.
            if (firstFlags != 0) {
                flags.a = firstFlags;
                if (flags.a()) {
                    return child;
                }
            }
            if (fallbackFlags != 0) {
                flags.a = fallbackFlags;
                if (flags.a()) {
                    // Later matches overwrite earlier ones, so the fallback is the last match in
                    // walk order.
                    view = child;
                }
            }
        }
        return view;
    }

    public Long x(String key) {
        // The key is bound to the single placeholder at index 1. The method returns null when no
        // row exists or long_value is NULL.
        androidx.room.n_2 statement = androidx.room.n_2.a(1, "SELECT long_value FROM Preference where `key`=?");
        statement.i(1, key);
        WorkDatabase database = (WorkDatabase_Impl) this.first;
        database.b();
        Cursor cursor = database.m(statement);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            // The cursor and statement are released even if reading throws.
            cursor.close();
            statement.f();
        }
    }

    public void y(d_2 item) {
        WorkDatabase database = (WorkDatabase_Impl) this.first;
        database.b();
        database.c();
        try {
            ((b_2) second).q(item);
            // o sits after q inside the try and k runs in finally, so o is skipped when q throws
            // while k always runs.
            database.o();
        } finally {
            database.k();
        }
    }

    public boolean z(View view) {
        J_2 callback = (J_2) this.first;
        int boundsStart = callback.d();
        int boundsEnd = callback.c();
        int viewStart = callback.b(view);
        int viewEnd = callback.a(view);
        j0_2 flags = (j0_2) this.second;
        flags.b = boundsStart;
        flags.c = boundsEnd;
        flags.d = viewStart;
        flags.e = viewEnd;
        // One view is tested with the fixed flag set 24579, against the same bounds that w uses.
        flags.a = 24579;
        return flags.a();
    }

    /**
     * Both slots start null and must be filled before calling any method that casts them; only a
     * tolerates a null first.
     */
    public MultiHolder() {}
}
