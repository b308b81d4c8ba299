/*
 * e stores its argument in result, sets label's sign bit (label 2 becomes -2147483646), then calls
 * the target's d with null and itself.
 */
package coroutine;

import F.SuspensionTarget;

import O2.b_2;

public final class SuspendContinuation extends b_2 {
    public final SuspensionTarget target;
    public int label;
    public Object result;
    public SuspendContinuation(final SuspensionTarget suspensionTarget, final b_2 continuationImpl) {
        super(continuationImpl);
        this.target = suspensionTarget;
    }

    @Override
    public final Object e(final Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.target.d(null, this);
    }
}
