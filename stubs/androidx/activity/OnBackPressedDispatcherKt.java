// Stand-in for AndroidX's OnBackPressedDispatcher.addCallback(owner, enabled) { } extension.
package androidx.activity;

import kotlin.jvm.functions.Function1;

public final class OnBackPressedDispatcherKt {
    private OnBackPressedDispatcherKt() {
    }

    public static OnBackPressedCallback addCallback(OnBackPressedDispatcher dispatcher, Object owner,
            boolean enabled, Function1 onBackPressed) {
        OnBackPressedCallback callback = new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed.invoke(this);
            }
        };
        // Ignores owner; AndroidX ties the callback to its lifecycle.
        dispatcher.addCallback(callback);
        return callback;
    }
}
