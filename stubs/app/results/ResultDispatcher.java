// Stand-in for AndroidX's ActivityResultRegistry under the name the code calls: the keys by
// request code, the registered callbacks by key, the launched keys waiting for a result, and the
// results that came without a callback (pendingResults). dispatchResult(code, resultCode, data)
// delivers an activity result to the key's callback, or keeps it.
package app.results;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callbacks.CallbackEntry;

public class ResultDispatcher {
    public final Map<Integer, String> keysByCode = new HashMap<>();
    public final Map<String, CallbackEntry> callbacks = new HashMap<>();
    public final List<String> activeKeys = new ArrayList<>();
    public final Map<String, Object> cachedResults = new HashMap<>();
    public final Map<String, Object> pendingResults = new HashMap<>();

    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = keysByCode.get(requestCode);
        if (key == null) {
            return false;
        }
        Object result = new Object[] {resultCode, data};
        CallbackEntry entry = callbacks.get(key);
        if (entry != null && activeKeys.remove(key)) {
            entry.callback.onResult(result);
        } else {
            cachedResults.remove(key);
            pendingResults.put(key, result);
        }
        return true;
    }
}
