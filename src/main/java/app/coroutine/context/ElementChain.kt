/*
 * Holds a coroutine context as a chain in which each node keeps one element plus the rest of the
 * context on its left. Lookup, key removal and folding walk from this node leftward until the end,
 * which is not a chain. equals first compares chain lengths and then looks up each element of this
 * chain in the other one.
 */
package app.coroutine.context

import app.util3.AppUtils
import java.io.Serializable

class ElementChain(
    @JvmField val element: Element,
    @JvmField val left: CoroutineContext
) : CoroutineContext, Serializable {

    override operator fun get(key: ImageNames): Element? {
        var cur: ElementChain = this
        while (true) {
            // A matching element in this node ends the search at once, so nodes further left are
            // never visited.
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is ElementChain) {
                cur = next
            } else {
                // The end of the chain is not an ElementChain, so it answers the lookup itself.
                return next[key]
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ElementChain) return false
        // Counting starts at 2 because even the shortest chain holds its own element plus a
        // non-chain left.
        var size = 2
        var cur: ElementChain = other
        while (true) {
            val next = cur.left
            if (next !is ElementChain) break
            size++
            cur = next
        }
        cur = this
        var count = 2
        while (true) {
            val next = cur.left
            if (next !is ElementChain) break
            count++
            cur = next
        }
        if (size != count) return false
        // Every element of this chain must be present in the other one
        cur = this
        while (true) {
            val el = cur.element
            if (other[el.key] != el) return false
            val left = cur.left
            if (left is ElementChain) {
                cur = left
            } else {
                val leftZ = left as Element
                return other[leftZ.key] == leftZ
            }
        }
    }

    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    override fun toString(): String =
        "[" + fold("",
            object : Function2<String, Element?, String> {
                override fun invoke(acc: String, element: Element?): String =
                    if (acc.isEmpty()) element.toString() else "$acc, $element"
            }
        ) + "]"

    override fun plus(context: CoroutineContext): CoroutineContext =
        AppUtils.plusContext(this, context)

    override fun minusKey(key: ImageNames): CoroutineContext {
        val el = element.get(key)
        // When this node's element matches, dropping it leaves exactly the left context.
        if (el != null) return left
        val newLeft = left.minusKey(key)
        return when {
            // Nothing was removed further left, so this same node is returned and not rebuilt.
            newLeft === left -> this
            // Only this element remains, so it is returned alone rather than wrapped in a chain.
            newLeft === EmptyContext -> element
            else -> ElementChain(element, newLeft)
        }
    }

    override fun <R> fold(initial: R, operation: (R, Element?) -> R): R =
        operation(left.fold(initial, operation), element)
}
