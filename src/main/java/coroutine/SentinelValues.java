/*
 * Holds two shared SentinelKind constants, each built once in the static initializer from a label
 * string and 5.
 */
package coroutine;

import O.SentinelKind;

public abstract class SentinelValues {
    public static final SentinelKind nullSentinel;
    public static final SentinelKind uninitializedSentinel;

    static {
        nullSentinel = new SentinelKind("NULL", 5);
        uninitializedSentinel = new SentinelKind("UNINITIALIZED", 5);
    }
}
