/*
 * Passes each throwable given to v straight to the inherited q; the constructor hands its context
 * and suspend lambda to the base.
 */
package coroutine;

import M2.i;

import O2.g_2;

import i3.CatchingBase;

public final class ThrowableHandler extends CatchingBase {
    public ThrowableHandler(final i coroutineContext, final g_2 suspendLambda) {
        super(coroutineContext, suspendLambda);
    }

    @Override // i3.CatchingBase
    public final boolean v(final Throwable th) {
        return q(th);
    }
}
