/*
 * An abstract list node bound to a job through the lateinit job field, which must be set before c
 * or toString runs. c detaches the node by reading the job's state. If that state is a J_2 whose
 * f() is non-null, the node unlinks itself from its neighbour. If the state is this node, it is
 * swapped for t_2.j by compare-and-set. Subclasses supply o.
 */
package coroutine.dispatch

import i3.r_2
import kotlinx.coroutines.internal.LockFreeLinkedListNode

abstract class S_2 : LockFreeLinkedListNode(), z_2, J_2, U2.l_2 {

    lateinit var job: W_2

    abstract fun o(cause: Throwable?)

    /**
     * As a J_2 this node always returns null from f and true from b.
     */
    final override fun f(): X_2? = null

    final override fun b(): Boolean = true

    final override fun c() {
        val owner = job
        while (true) {
            // Read again on every pass, so a failed compare-and-set below retries against the
            // job's new state.
            val state = owner.C()
            if (state !is S_2) {
                if (state is J_2 && state.f() != null) {
                    // unlink this node from the owner's list
                    while (true) {
                        // Stops when k() yields an r_2 or the node itself, because nothing is left
                        // to unlink in either case.
                        val next = k()
                        if (next is r_2) {
                            return
                        }
                        if (next === this) {
                            return
                        }
                        next as LockFreeLinkedListNode
                        // The r_2 wrapping next is cached in next's c field and created once with
                        // lazySet, so later passes reuse the same instance.
                        var removed = LockFreeLinkedListNode.c.get(next) as r_2?
                        if (removed == null) {
                            removed = r_2(next)
                            LockFreeLinkedListNode.c.lazySet(next, removed)
                        }
                        do {
                            // Retries only while this node's a field still points at next; once it
                            // changes, the loop reads k() again.
                            if (LockFreeLinkedListNode.a.compareAndSet(this, next, removed)) {
                                next.h()
                                return
                            }
                        } while (LockFreeLinkedListNode.a.get(this) === next)
                    }
                }
                return
            }
            // Another S_2 holds the state, so this node is not the job's state and nothing
            // changes.
            if (state !== this) {
                return
            }
            // this node is the owner's only state: swap it for the empty marker
            do {
                if (W_2.a_3.compareAndSet(owner, state, t_2.j)) {
                    return
                }
            } while (W_2.a_3.get(owner) === state)
        }
    }

    final override fun toString(): String =
        "${this::class.java.simpleName}@${t_2.c(this)}" +
                "[job@${t_2.c(job)}]"
}
