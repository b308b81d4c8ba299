// Stand-in for the saved-state registry (shortened name P0_2): keeps the registered providers by
// key.
package androidx.appcompat.widget;

import java.util.HashMap;
import java.util.Map;

public final class P0_2 {
    private final Map<String, Object> providers = new HashMap<>();

    public void b(String key, Object provider) {
        providers.put(key, provider);
    }
}
