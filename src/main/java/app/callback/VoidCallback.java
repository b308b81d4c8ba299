package app.callback;

import kotlin.jvm.functions.Function0;

/** A callback with no argument, such as a lazy value's initializer. */
public interface VoidCallback extends Function0<Object> {
}
