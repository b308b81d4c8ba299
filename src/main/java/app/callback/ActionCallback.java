package app.callback;

import kotlin.jvm.functions.Function1;

/** A one-argument callback; Kotlin sees it as a (Any?) -> Any? function. */
public interface ActionCallback extends Function1<Object, Object> {
    default Object apply(Object value) {
        return invoke(value);
    }
}
