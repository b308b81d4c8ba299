/*
 * Wraps ObjectPool so that acquire and release each run the inherited operation while holding one
 * shared lock object, serializing them across threads.
 */
package pool;

import V2.h;

public final class SynchronizedPool extends ObjectPool {

    /**
     * The lock is public, so outside code that synchronizes on it is serialized with pool calls.
     */
    public final Object lock = new Object();

    public SynchronizedPool(int sz) {
        super(sz);
    }

    @Override
    public final Object acquire() {
        Object a;
        synchronized (lock) {
            a = super.acquire();
        }
        return a;
    }

    @Override
    public final boolean release(Object instance) {
        h.f(instance, "instance");
        boolean r;
        synchronized (lock) {
            r = super.release(instance);
        }
        return r;
    }
}
